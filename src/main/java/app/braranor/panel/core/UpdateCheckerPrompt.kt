package app.braranor.panel.core

import android.content.Intent
import android.net.Uri
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.pm.PackageInfoCompat

/**
 * Top-level private, so this type is visible only inside this file.
 */
private data class PanelUpdateInfo(
    val versionCode: Int,
    val versionName: String,
    val downloadUrl: String,
)

/** Whether the update check has already run in this session. */
private object PanelUpdateSession {
    /**
     * Volatile makes writes visible across threads; not persisted, so a new process starts false.
     */
    @Volatile
    var checkedThisSession: Boolean = false
}

/** Asks the server once a process for the latest version and offers its download when it is newer. */
@Composable
fun UpdateCheckerPrompt(appName: String) {
    val context = LocalContext.current
    var update by remember { mutableStateOf<PanelUpdateInfo?>(null) }
    LaunchedEffect(Unit) {
        if (PanelUpdateSession.checkedThisSession) return@LaunchedEffect
        PanelUpdateSession.checkedThisSession = true
        val result = (context.applicationContext as PanelApplication).api.call("GET", "/app/latest-version")
        if (!result.ok) return@LaunchedEffect
        val o = result.obj()
        val info = PanelUpdateInfo(o.optInt("versionCode"), o.text("versionName"), o.text("downloadUrl"))
        val installed = PackageInfoCompat.getLongVersionCode(
            context.packageManager.getPackageInfo(context.packageName, 0),
        )
        if (info.versionCode > installed && info.downloadUrl.isNotBlank()) update = info
    }
    update?.let { info ->
        AlertDialog(
            onDismissRequest = { update = null },
            title = { Text("Yeni sürüm: ${info.versionName}") },
            text = { Text("$appName için yeni bir sürüm var. İndirip kurabilirsin.") },
            confirmButton = {
                TextButton(onClick = {
                    update = null
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(info.downloadUrl)))
                }) { Text("İndir") }
            },
            dismissButton = { TextButton(onClick = { update = null }) { Text("Sonra") } },
        )
    }
}
