/*
 * At process start, creates notification channels, then builds the shared ApiClient over a
 * SessionStore.
 */
package app.braranor.panel.core

import android.app.Application

class PanelApplication : Application() {
    lateinit var api: ApiClient
        private set

    override fun onCreate() {
        super.onCreate()
        PanelSound.ensureChannels(this)
        api = ApiClient(SessionStore(this))
    }
}
