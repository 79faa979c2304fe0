package app.braranor.panel.restoran

import android.content.Context
import android.content.SharedPreferences

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState

private suspend fun markOrderReady(
    repository: RestaurantRepository,
    target: Order,
    readyPrefs: SharedPreferences,
    todayKey: String,
    locallyConfirmedReadyIds: MutableState<Set<String>>,
    refreshing: MutableState<Boolean>,
    nowMs: MutableLongState,
    orders: MutableState<List<Order>>,
    todayStats: MutableState<RestaurantTodayStats>,
    selectedOrder: MutableState<Order?>,
    previousStatuses: MutableState<Map<String, String>>,
    context: Context,
    error: MutableState<String?>,
    busyOrderId: MutableState<String?>
) {
    val result = repository.markReady(target.id)
    if (result.ok) {
        // Recorded before refresh, so isReadyConfirmed already treats this order as ready when the
        // list reloads.
        recordLocalReady(readyPrefs, todayKey, locallyConfirmedReadyIds, target.id)
        refresh(
            repository = repository,
            refreshing = refreshing,
            nowMs = nowMs,
            orders = orders,
            todayStats = todayStats,
            selectedOrder = selectedOrder,
            previousStatuses = previousStatuses,
            context = context,
            error = error
        )
    } else {
        error.value = result.message()
    }
    // Reached on success and failure alike, and only after refresh has returned.
    busyOrderId.value = null
}
