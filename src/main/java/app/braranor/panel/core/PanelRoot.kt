/*
 * Gates a panel's content behind a session check. On Android 13+ it asks once for notification
 * permission, and on first composition it revalidates any stored session. It then shows the login
 * screen, the forced password-change screen, or the supplied content with an update prompt.
 * Session state is collected from the application's shared api client, so signing in or out
 * recomposes into the matching branch.
 */
package app.braranor.panel.core

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch

@Composable
fun PanelRoot(appName: String, content: @Composable (api: ApiClient, onLogout: () -> Unit) -> Unit) {
    val context = LocalContext.current
    val app = context.applicationContext as PanelApplication

    // On Android 13+ POST_NOTIFICATIONS must be granted before any
    // notifications show up. Shared across all panels via this root.
    val notifyPermLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { /* grant or deny — no follow-up state needed */ }
    LaunchedEffect(Unit) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(
                context, Manifest.permission.POST_NOTIFICATIONS
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            notifyPermLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }
    val api = app.api
    val session by api.session.collectAsStateWithLifecycle()
    // Starts true only when a stored session already exists, so the login screen does not flash
    // before validation finishes.
    var validating by remember { mutableStateOf(session != null) }
    val scope = rememberCoroutineScope()

    LaunchedEffect(Unit) {
        if (session != null) {
            val result = api.validateSession()
            // Logs out only when the failure carries a status; a failed result with a null status
            // keeps the stored session.
            if (!result.ok && result.status != null) {
                api.logout()
            }
            validating = false
        } else {
            validating = false
        }
    }

    if (validating) {
        // An empty themed screen stays up while validation runs.
        IvmoTheme { }
        return
    }

    if (session == null) {
        // onSuccess only clears validating; the switch to content comes from the session flow
        // updating.
        LoginScreen(appName = appName, api = api, onSuccess = { validating = false })
        return
    }

    if (session?.mustChangePassword == true) {
        ForcePasswordChangeScreen(appName = appName, api = api)
        return
    }

    IvmoTheme {
        // Update prompt shown alongside the panel content.
        UpdateCheckerPrompt(appName = appName)
        content(api) {
            // Logout runs in the composition's scope, which is cancelled if PanelRoot leaves
            // composition.
            scope.launch { api.logout() }
        }
    }
}
