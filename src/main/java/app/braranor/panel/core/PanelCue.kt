/*
 * Defines the fixed set of notification cues: four for the RESTORAN role and four for YONETICI.
 * Each cue pairs a role with a raw sound resource, its own channel id and name, a short label and
 * vibration timings. forRole selects the cues of one role.
 */
package app.braranor.panel.core

import android.app.NotificationManager
import androidx.annotation.RawRes
import app.braranor.panel.R

/**
 * Every channelId is distinct, so each cue maps to its own channel; importance is high unless an
 * entry passes another value.
 */
enum class PanelCue(
    val role: PanelRole,
    @RawRes val rawRes: Int,
    val channelId: String,
    val channelName: String,
    val label: String,
    val vibrationMs: LongArray,
    val importance: Int = NotificationManager.IMPORTANCE_HIGH,
) {
    /**
     * vibrationMs holds millisecond timings; read as an Android vibration pattern, 0, 45, 55, 65
     * is no delay, 45 ms on, 55 ms off, 65 ms on.
     */
    REST_ASSIGNED(
        PanelRole.RESTORAN,
        R.raw.ivmo_rest_assigned,
        "ivmo_rest_assigned_v1",
        "Kurye atandı",
        "Kurye atandı",
        longArrayOf(0, 45, 55, 65),
    ),
    REST_ONWAY(
        PanelRole.RESTORAN,
        R.raw.ivmo_rest_onway,
        "ivmo_rest_onway_v1",
        "Kurye yolda",
        "Kurye yolda",
        longArrayOf(0, 35, 45, 35, 45, 55),
    ),
    /**
     * The only entry that overrides importance, lowering it to IMPORTANCE_DEFAULT.
     */
    REST_DELIVERED(
        PanelRole.RESTORAN,
        R.raw.ivmo_rest_delivered,
        "ivmo_rest_delivered_v1",
        "Teslim edildi",
        "Teslim edildi",
        longArrayOf(0, 50, 40, 80),
        NotificationManager.IMPORTANCE_DEFAULT,
    ),
    REST_CANCELLED(
        PanelRole.RESTORAN,
        R.raw.ivmo_rest_cancelled,
        "ivmo_rest_cancelled_v1",
        "Sipariş iptali",
        "İptal",
        longArrayOf(0, 90, 60, 90),
    ),
    MGR_APPLICATION(
        PanelRole.YONETICI,
        R.raw.ivmo_mgr_application,
        "ivmo_mgr_application_v1",
        "Yeni kurye başvurusu",
        "Yeni başvuru",
        longArrayOf(0, 55, 50, 75),
    ),
    MGR_DOCUMENT(
        PanelRole.YONETICI,
        R.raw.ivmo_mgr_document,
        "ivmo_mgr_document_v1",
        "Belge onayı bekliyor",
        "Belge bekliyor",
        longArrayOf(0, 40, 45, 40),
    ),
    MGR_DELAYED(
        PanelRole.YONETICI,
        R.raw.ivmo_mgr_delayed,
        "ivmo_mgr_delayed_v1",
        "Geciken paket uyarısı",
        "Geciken paket",
        longArrayOf(0, 75, 55, 75, 55, 110),
    ),
    MGR_CASH(
        PanelRole.YONETICI,
        R.raw.ivmo_mgr_cash,
        "ivmo_mgr_cash_v1",
        "Nakit onayı bekliyor",
        "Nakit onayı bekliyor",
        longArrayOf(0, 50, 45, 70),
    );

    companion object {
        /**
         * Keeps declaration order, so RESTORAN yields the four REST_ entries and YONETICI the four
         * MGR_ ones.
         */
        fun forRole(role: PanelRole): List<PanelCue> = entries.filter { it.role == role }
    }
}
