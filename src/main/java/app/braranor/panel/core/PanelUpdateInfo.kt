package app.braranor.panel.core

/**
 * Top-level private, so this type is visible only inside this file.
 */
private data class PanelUpdateInfo(
    val versionCode: Int,
    val versionName: String,
    val downloadUrl: String,
)
