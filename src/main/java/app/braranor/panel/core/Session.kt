package app.braranor.panel.core

/**
 * A signed-in user's session: the token sent on every call, and whether the server asks for a new
 * password before the panel opens.
 */
data class Session(
    val token: String,
    val mustChangePassword: Boolean,
)
