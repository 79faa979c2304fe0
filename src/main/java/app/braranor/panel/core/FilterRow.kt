package app.braranor.panel.core

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** One row of chips, (value, label) pairs keyed by value; tapping one reports its value. */
@Composable
fun FilterRow(
    items: List<Pair<String, String>>,
    selected: String,
    horizontalPadding: Dp,
    onSelect: (String) -> Unit,
) {
    LazyRow(
        contentPadding = PaddingValues(horizontal = horizontalPadding),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        items(
            count = items.size,
            key = FilterRowKeyFn({ it.first }, items),
            contentType = FilterRowTypeFn(FilterRowNullType, items),
        ) { index ->
            FilterRowItem(index, items, selected, onSelect)
        }
    }
}

/** Maps an item index to the key of that item. */
private class FilterRowKeyFn(
    private val key: (Pair<String, String>) -> Any,
    private val items: List<Pair<String, String>>,
) : (Int) -> Any {
    /**
     * The index must lie within items, and keys must be unique across items.
     */
    override fun invoke(index: Int): Any = key(items[index])
}

/** Maps an item index to the content type of that item. */
private class FilterRowTypeFn(
    private val contentType: (Pair<String, String>) -> Any?,
    private val items: List<Pair<String, String>>,
) : (Int) -> Any? {
    /**
     * The index must lie within items; items with equal content types can reuse compositions.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}

/** Default contentType lambda: every item has a null content type. */
private object FilterRowNullType : (Any?) -> Any? {
    /**
     * Returning null for every item puts all items in one shared content type.
     */
    override fun invoke(item: Any?): Any? = null
}
