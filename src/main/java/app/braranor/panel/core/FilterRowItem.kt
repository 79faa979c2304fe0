/*
 * Renders one option of a filter list as a pill-shaped Material 3 chip, taking the option at the
 * given index from a list of value/label pairs. The chip is highlighted when its value equals
 * selected, and a tap reports that value through onSelect. It keeps no selection state, so the
 * caller must update selected for the highlight to move.
 */
package app.braranor.panel.core

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
fun LazyItemScope.FilterRowItem(
    index: Int,
    items: List<Pair<String, String>>,
    selected: String,
    onSelect: (String) -> Unit,
) {
    // index must lie within items; the first element is matched against selected and the second is
    // the shown label.
    val (value, text) = items[index]
    val isSelected = selected == value
    // Keyed on onSelect and value, the handler stays the same instance across recompositions until
    // either changes.
    val onClick = remember(onSelect, value) { { onSelect(value) } }
    // The 999 dp corner radius exceeds any chip height, so both ends come out fully round.
    FilterChip(
        selected = isSelected,
        onClick = onClick,
        label = {
            Text(
                text,
                fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Medium,
                softWrap = false,
                maxLines = 1,
            )
        },
        shape = RoundedCornerShape(999.dp),
        colors = FilterChipDefaults.filterChipColors(
            containerColor = MaterialTheme.colorScheme.surface,
            labelColor = MaterialTheme.colorScheme.onSurface,
            selectedContainerColor = MaterialTheme.colorScheme.primary,
            selectedLabelColor = MaterialTheme.colorScheme.onPrimary,
            selectedLeadingIconColor = MaterialTheme.colorScheme.onPrimary,
        ),
        border = FilterChipDefaults.filterChipBorder(
            enabled = true,
            selected = isSelected,
            borderColor = MaterialTheme.colorScheme.outlineVariant,
            selectedBorderColor = MaterialTheme.colorScheme.primary,
            borderWidth = 1.dp,
            selectedBorderWidth = 1.dp,
        ),
    )
}
