package app.braranor.panel.core

/** Maps an item index to the content type of that item. */
private class FilterRowTypeFn(
    private val contentType: (Pair<String, String>) -> Any?,
    private val items: List<Pair<String, String>>,
) : (Int) -> Any? {
    /**
     * The index must lie within items; items with equal content types can reuse compositions.
     */
    override fun invoke(p1: Int): Any? = contentType(items[p1])
}
