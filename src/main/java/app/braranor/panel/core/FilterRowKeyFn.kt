package app.braranor.panel.core

/** Maps an item index to the key of that item. */
private class FilterRowKeyFn(
    private val key: (Pair<String, String>) -> Any,
    private val items: List<Pair<String, String>>,
) : (Int) -> Any {
    /**
     * The index must lie within items, and keys must be unique across items.
     */
    override fun invoke(p1: Int): Any = key(items[p1])
}
