/*
 * Starts the restaurant panel: it turns on edge-to-edge drawing with transparent system bars, then
 * sets the Compose content to PanelRoot, whose content slot renders RestaurantApp with the api and
 * logout callback it is given.
 */
package app.braranor.panel

import android.graphics.Color
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import app.braranor.panel.core.PanelRoot
import app.braranor.panel.restoran.RestaurantApp

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // Both bar styles pass transparent for the light-mode and dark-mode scrims.
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.auto(Color.TRANSPARENT, Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.auto(Color.TRANSPARENT, Color.TRANSPARENT)
        )
        super.onCreate(savedInstanceState)
        setContent {
            PanelRoot(appName = "ivmo Restoran", content = { api, onLogout -> RestaurantApp(api, onLogout) })
        }
    }
}
