package app.braranor.panel.restoran

private class LazyItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * Maps a list index to its item's key; the index must be within items.
     */
    override fun invoke(p1: Int): Any? = key(items[p1])
}
