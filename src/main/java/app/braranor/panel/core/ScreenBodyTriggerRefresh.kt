/*
 * Starts onRefresh in a new coroutine of the receiver scope without awaiting it.
 */
package app.braranor.panel.core

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

fun CoroutineScope.triggerRefreshBody(onRefresh: suspend () -> Unit) {
    launch { onRefresh() }
}
