package app.braranor.panel.core

/** Whether the update check has already run in this session. */
private object PanelUpdateSession {
    /**
     * Volatile makes writes visible across threads; not persisted, so a new process starts false.
     */
    @Volatile
    var checkedThisSession: Boolean = false
}
