package app.braranor.panel.core

/** Default contentType lambda: every item has a null content type. */
private object FilterRowNullType : (Any?) -> Any? {
    /**
     * Returning null for every item puts all items in one shared content type.
     */
    override fun invoke(p1: Any?): Any? = null
}
