package app.braranor.panel.restoran

private class LazyContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * Same index-to-item lookup as LazyItemKey, applied to content type.
     */
    override fun invoke(p1: Int): Any? = contentType(items[p1])
}
