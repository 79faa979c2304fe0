/*
 * Plays short alert cues and posts per-cue status-bar notifications, and works out which cues new
 * data should raise. A master switch in private preferences, on by default, gates the chime unless
 * it is forced. notify always forces the chime, then registers one channel per cue before posting,
 * so each alert keeps its own sound and vibration. The two detect functions compare previous data
 * with current data and return the cues to raise, or nothing when there is no previous baseline.
 */
package app.braranor.panel.core

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import app.braranor.panel.R

/**
 * IVMO panel notifications: in-app chime + status-bar notification with per-alert sound.
 * Master toggle stored in SharedPreferences (default on).
 */
object PanelSound {
    private const val PREFS_NAME = "ivmo_panel_sound"
    private const val KEY_ENABLED = "sound_enabled"

    fun isEnabled(context: Context): Boolean =
        context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getBoolean(KEY_ENABLED, true)

    fun setEnabled(context: Context, enabled: Boolean) {
        context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putBoolean(KEY_ENABLED, enabled)
            .apply()
    }

    /**
     * Builds an android.resource URI from the package name and the cue's numeric raw resource id,
     * the form that channel and builder sounds take.
     */
    fun soundUri(context: Context, cue: PanelCue): Uri =
        Uri.parse("android.resource://${context.packageName}/${cue.rawRes}")

    /**
     * Creating a channel with an id that already exists does not reset its sound or vibration, so
     * repeated calls are harmless but later cue changes won't reach existing channels.
     */
    fun ensureChannels(context: Context) {
        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
            ?: return
        val audioAttrs = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_ALARM)
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .build()
        // One channel per cue, each with its own sound URI.
        for (cue in PanelCue.entries) {
            val channel = NotificationChannel(
                cue.channelId,
                cue.channelName,
                cue.importance,
            ).apply {
                setSound(soundUri(context, cue), audioAttrs)
                enableVibration(true)
                vibrationPattern = cue.vibrationMs
                setBypassDnd(true)
            }
            nm.createNotificationChannel(channel)
        }
    }

    /** Short in-app chime plus vibration (master toggle respected unless [force]). */
    fun play(context: Context, cue: PanelCue, force: Boolean = false) {
        // A forced call skips the preference read; otherwise a disabled switch suppresses both
        // sound and vibration.
        if (!force && !isEnabled(context)) return
        // Failures to load, prepare or start the player are swallowed, and the vibration below
        // still runs.
        runCatching {
            // Forced chimes use alarm usage and ordinary ones assistance sonification, so they
            // follow different volume streams.
            val attrs = AudioAttributes.Builder()
                .setUsage(if (force) AudioAttributes.USAGE_ALARM else AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build()
            val mp = MediaPlayer()
            mp.setAudioAttributes(attrs)
            // The descriptor is closed by use once the data source is set; if the resource yields
            // no descriptor, the chime is skipped.
            context.resources.openRawResourceFd(cue.rawRes)?.use { afd ->
                mp.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
            } ?: return@runCatching
            // The player releases itself on completion or error, so no reference is kept and
            // overlapping calls each get their own player.
            mp.setOnCompletionListener { it.release() }
            mp.setOnErrorListener { player, _, _ ->
                player.release()
                // Returning true marks the error as handled, so the completion listener is not
                // invoked after release.
                true
            }
            mp.prepare()
            mp.start()
        }
        vibrate(context, cue.vibrationMs)
    }

    /**
     * Plays a force-chime (audible even when the in-app master toggle is off) and, if
     * notifications are permitted, shows a status-bar notification.
     */
    fun notify(
        context: Context,
        cue: PanelCue,
        title: String,
        body: String,
        notificationId: Int,
    ) {
        // The chime plays before the permission check, so a user who denied notifications still
        // hears and feels the alert.
        play(context, cue, force = true)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) !=
                PackageManager.PERMISSION_GRANTED
            ) {
                return
            }
        }
        runCatching {
            // Channels are ensured on every post so the channel id given to the builder exists.
            ensureChannels(context)
            val builder = NotificationCompat.Builder(context, cue.channelId)
                .setSmallIcon(R.drawable.ivmo_mark)
                .setContentTitle(title)
                .setContentText(body)
                .setStyle(NotificationCompat.BigTextStyle().bigText(body))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true)
                .setSound(soundUri(context, cue))
                .setVibrate(cue.vibrationMs)
            // Reusing a notificationId replaces the earlier notification with that id.
            NotificationManagerCompat.from(context).notify(notificationId, builder.build())
        }
    }

    private fun vibrate(context: Context, pattern: LongArray) {
        runCatching {
            val vibrator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                val manager = context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE)
                    as? VibratorManager
                manager?.defaultVibrator
            } else {
                @Suppress("DEPRECATION")
                context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
            }
            // This return leaves vibrate itself, since runCatching is inline; devices without a
            // vibrator are skipped silently.
            if (vibrator == null || !vibrator.hasVibrator()) return
            // Repeat index -1 plays the pattern once; timings alternate off and on, starting with
            // an off delay.
            val effect = VibrationEffect.createWaveform(pattern, -1)
            vibrator.vibrate(effect)
        }
    }

    /** Detect restaurant order status transitions and emit matching cues. */
    fun detectRestaurantTransitions(
        previousStatuses: Map<String, String>,
        currentOrders: List<Pair<String, String>>,
    ): List<Pair<String, PanelCue>> {
        // With no baseline nothing fires, so a first load does not alert for every order.
        if (previousStatuses.isEmpty()) return emptyList()
        val out = mutableListOf<Pair<String, PanelCue>>()
        for ((id, status) in currentOrders) {
            val prev = previousStatuses[id]
            // For example, previous {A: ASSIGNED} and current [(A, PICKED_UP), (B, DELIVERED)]
            // give [(A, REST_ONWAY)], because B is new.
            if (prev == null || prev == status) continue
            val cue = when (status) {
                "DELIVERED" -> PanelCue.REST_DELIVERED
                "CANCELLED", "REJECTED" -> PanelCue.REST_CANCELLED
                "ASSIGNED" -> PanelCue.REST_ASSIGNED
                "PICKED_UP" -> PanelCue.REST_ONWAY
                else -> null
            }
            if (cue != null) out.add(id to cue)
        }
        return out
    }

    fun detectManagerTransitions(
        previous: ManagerAlertSnapshot?,
        current: ManagerAlertSnapshot,
    ): List<PanelCue> {
        // Only rising counters add cues, in fixed order; delayed 2→3 with cash 5→4 gives
        // [MGR_DELAYED].
        if (previous == null) return emptyList()
        val out = mutableListOf<PanelCue>()
        if (current.delayedOrders > previous.delayedOrders) out.add(PanelCue.MGR_DELAYED)
        if (current.newApplications > previous.newApplications) out.add(PanelCue.MGR_APPLICATION)
        if (current.pendingDocuments > previous.pendingDocuments) out.add(PanelCue.MGR_DOCUMENT)
        if (current.pendingCash > previous.pendingCash) out.add(PanelCue.MGR_CASH)
        return out
    }
}
