package app.braranor.panel.core

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/** Calls [onRefresh] every 15 seconds for as long as the scope is active. */
suspend fun CoroutineScope.refreshLoop(
    onRefresh: suspend () -> Unit,
) {
    while (isActive) {
        // The first refresh runs at once, and each delay starts after the refresh finishes.
        onRefresh()
        delay(15_000L)
    }
}
