package app.braranor.panel.restoran

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState

import app.braranor.panel.core.PanelCard

private class OrderListItemContent(
    private val items: List<Order>,
    private val selectedOrderState: MutableState<Order?>,
    private val locallyConfirmedReadyIdsState: MutableState<Set<String>>,
    private val nowMsState: MutableLongState,
    private val busyOrderIdState: MutableState<String?>,
    private val confirmReadyOrderState: MutableState<Order?>
) {
    @Composable
    fun LazyItemScope.Content(i: Int) {
        // The order is looked up by index, so items must be the same list the lazy list was built
        // from.
        val order = items[i]
        PanelCard(onClick = { selectedOrderState.value = order }) {
            // The state holders are passed rather than their current values, so the card reads
            // them itself.
            OrderCardContent(
                order = order,
                locallyConfirmedReadyIds = locallyConfirmedReadyIdsState,
                nowMsState = nowMsState,
                busyOrderId = busyOrderIdState,
                confirmReadyOrder = confirmReadyOrderState
            )
        }
    }
}
