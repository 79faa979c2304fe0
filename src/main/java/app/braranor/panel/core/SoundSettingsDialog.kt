/*
 * Two composables that let the user turn panel sounds on or off and preview the sound cues for a
 * given role: an inline card and a dialog that also offers logout. Each keeps its own local on/off
 * state, seeded from PanelSound when it is first composed. A switch change updates that local
 * state and saves the setting through PanelSound.setEnabled. The role is resolved to a cue list
 * through PanelCue.forRole, and each preview button passes its cue to PanelSound.play.
 */
package app.braranor.panel.core

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

@Composable
fun SoundSettingsCard(role: PanelRole) {
    val context = LocalContext.current
    // The saved setting is read only once, because remember has no keys. After that, only this
    // switch changes the value, so a change saved somewhere else is not reflected here until the
    // composable leaves and re-enters composition.
    var enabled by remember { mutableStateOf(PanelSound.isEnabled(context)) }
    // Keyed on role, so the cue list is recomputed only when the role changes, not on every
    // recomposition triggered by the switch.
    val cues = remember(role) { PanelCue.forRole(role) }

    PanelCard {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(2.dp),
                ) {
                    Text("Bildirim ve uygulama içi sesler", style = MaterialTheme.typography.titleSmall)
                    Text(
                        if (enabled) {
                            "Özel ivmo sesleri ve titreşim açık"
                        } else {
                            "Tüm bildirim sesleri kapalı"
                        },
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                Switch(
                    checked = enabled,
                    onCheckedChange = { next ->
                        enabled = next
                        PanelSound.setEnabled(context, next)
                    },
                )
            }

            // Preview buttons exist only while sound is on, so a cue cannot be played from this
            // card when sound is switched off.
            if (enabled) {
                HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
                Text(
                    "Ses önizleme",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelMedium,
                )
                // Cues are laid out two per row. For example, five cues give rows of 2, 2 and 1.
                // Because each button has weight 1f, the lone button in the last row spans the
                // full width.
                cues.chunked(2).forEach { rowCues ->
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        rowCues.forEach { cue ->
                            SecondaryButton(
                                text = cue.label,
                                modifier = Modifier.weight(1f),
                                onClick = { PanelSound.play(context, cue, true) },
                            )
                        }
                    }
                }
            }
        }
    }
}

@Composable
fun SoundAndAccountDialog(
    role: PanelRole,
    onDismiss: () -> Unit,
    onLogout: () -> Unit,
) {
    val context = LocalContext.current
    // Same one-time seeding as the card. The dialog and the card each hold their own copy of the
    // flag and share it only through PanelSound.
    var enabled by remember { mutableStateOf(PanelSound.isEnabled(context)) }
    val cues = remember(role) { PanelCue.forRole(role) }

    // Dismissing the dialog by tapping outside it and pressing the close button both call
    // onDismiss. Closing the dialog does not undo any switch change, because each change is saved
    // as soon as it is made.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onDismiss) { Text("Kapat") }
        },
        title = { Text("Sesler ve hesap") },
        text = {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // The text column has weight 1f, so it takes the space left over after the switch
                // is measured. Long labels therefore wrap instead of pushing the switch off the
                // row.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Column(modifier = Modifier.weight(1f)) {
                        Text("Bildirim sesleri", style = MaterialTheme.typography.titleSmall)
                        Text(
                            if (enabled) "Açık" else "Kapalı",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                    Switch(
                        checked = enabled,
                        onCheckedChange = { next ->
                            enabled = next
                            PanelSound.setEnabled(context, next)
                        },
                    )
                }

                // Preview buttons are hidden while sound is off, matching the card.
                if (enabled) {
                    HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
                    // Unlike the card, the dialog shows one full-width button per cue, and each
                    // label gets the "Dinle: " prefix.
                    cues.forEach { cue ->
                        SecondaryButton(
                            text = "Dinle: ${cue.label}",
                            modifier = Modifier.fillMaxWidth(),
                            onClick = { PanelSound.play(context, cue, true) },
                        )
                    }
                }

                HorizontalDivider(
                    modifier = Modifier.padding(top = 4.dp),
                    color = MaterialTheme.colorScheme.outlineVariant,
                )
                // onDismiss runs before onLogout, so the dialog is asked to close first and the
                // logout callback runs after that.
                SecondaryButton(
                    text = "Oturumu kapat",
                    modifier = Modifier.fillMaxWidth(),
                    onClick = {
                        onDismiss()
                        onLogout()
                    },
                )
            }
        },
    )
}
