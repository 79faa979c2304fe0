package app.braranor.panel.core

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.LifecycleStartEffect
import kotlinx.coroutines.launch

/**
 * A list screen that keeps itself fresh: [onRefresh] runs at once and then every 15 seconds while
 * the screen is started (from the start again when [refreshKey] changes), and on a pull down.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ScreenBody(
    padding: PaddingValues,
    refreshing: Boolean,
    refreshKey: Any?,
    onRefresh: suspend () -> Unit,
    content: LazyListScope.() -> Unit,
) {
    val scope = rememberCoroutineScope()
    val latestRefresh by rememberUpdatedState(onRefresh)
    LifecycleStartEffect(refreshKey) {
        val job = scope.launch { refreshLoop { latestRefresh() } }
        ScreenBodyStopEffect(this, job)
    }
    PullToRefreshBox(
        isRefreshing = refreshing,
        onRefresh = { scope.triggerRefreshBody { latestRefresh() } },
        modifier = Modifier.fillMaxSize().padding(padding),
    ) {
        LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(vertical = 6.dp), content = content)
    }
}
