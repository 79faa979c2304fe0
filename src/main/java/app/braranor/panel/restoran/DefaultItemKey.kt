package app.braranor.panel.restoran

/**
 * Yields null for every item, which leaves the lazy list to key items by position.
 */
private object DefaultItemKey : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
