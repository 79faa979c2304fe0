package app.braranor.panel.core

import androidx.lifecycle.compose.LifecycleStartStopEffectScope
import androidx.lifecycle.compose.LifecycleStopOrDisposeEffectResult
import kotlinx.coroutines.Job

/** Cancels the auto-refresh job when the lifecycle stops or the effect is disposed. */
internal class ScreenBodyStopEffect(
    private val scope: LifecycleStartStopEffectScope,
    private val job: Job,
) : LifecycleStopOrDisposeEffectResult {
    override fun runStopOrDisposeEffect() {
        // Cancellation takes effect at the job's next suspension point, and a cancelled job cannot
        // be restarted.
        job.cancel()
    }
}
