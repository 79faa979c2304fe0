package app.braranor.panel.core

import android.content.Context
import app.braranor.panel.R

/** Keeps the session in SharedPreferences, so it outlives the process. */
class SessionStore(context: Context) {
    private val context = context.applicationContext
    private val prefs = context.getSharedPreferences("ivmo_panel_session", Context.MODE_PRIVATE)

    /** The server's address: the stored setting when there is one, else R.string.server_url. */
    fun serverUrl(): String = prefs.getString(KEY_SERVER_URL, null) ?: context.getString(R.string.server_url)

    fun load(): Session? = prefs.getString(KEY_TOKEN, null)?.let {
        Session(it, prefs.getBoolean(KEY_MUST_CHANGE_PASSWORD, false))
    }

    fun save(session: Session?) {
        prefs.edit().apply {
            if (session == null) {
                remove(KEY_TOKEN).remove(KEY_MUST_CHANGE_PASSWORD)
            } else {
                putString(KEY_TOKEN, session.token).putBoolean(KEY_MUST_CHANGE_PASSWORD, session.mustChangePassword)
            }
        }.apply()
    }

    companion object {
        const val KEY_SERVER_URL = "server_url"
        private const val KEY_TOKEN = "token"
        private const val KEY_MUST_CHANGE_PASSWORD = "must_change_password"
    }
}
