/*
 * Carries a two-factor challenge; secret and otpauthUrl may be null.
 */
package app.braranor.panel.core

data class TwoFactorChallenge(
    val totpBound: Boolean,
    val twoFactorToken: String,
    val secret: String?,
    val otpauthUrl: String?,
)
