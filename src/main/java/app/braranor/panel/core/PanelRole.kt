package app.braranor.panel.core

/** The panel's user kinds; each has its own sound cues. */
enum class PanelRole {
    RESTORAN,
    YONETICI,
}
