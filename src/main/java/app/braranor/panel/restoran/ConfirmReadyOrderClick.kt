package app.braranor.panel.restoran

import androidx.compose.runtime.MutableState

/**
 * Only records which order awaits confirmation; nothing is marked ready here.
 */
private class ConfirmReadyOrderClick(
    private val order: Order,
    private val confirmReadyOrderState: MutableState<Order?>
) : () -> Unit {
    override fun invoke() {
        confirmReadyOrderState.value = order
    }
}
