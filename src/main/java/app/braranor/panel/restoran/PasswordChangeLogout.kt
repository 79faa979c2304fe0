/*
 * Runs a password change through the repository and reports the outcome through Compose state:
 * success sets the flag and logs out, and failure stores the message.
 */
package app.braranor.panel.restoran

import androidx.compose.runtime.MutableState

import app.braranor.panel.core.ApiResult

/** Şifreyi değiştirir; başarılıysa başarı işaretlenir ve çıkış yapılır, değilse hata mesajı gösterilir. */
internal suspend fun changePasswordAndLogout(
    repository: RestaurantRepository,
    onLogout: () -> Unit,
    currentPassword: MutableState<String>,
    newPassword: MutableState<String>,
    changing: MutableState<Boolean>,
    success: MutableState<Boolean>,
    error: MutableState<String>,
) {
    val result: ApiResult = repository.changePassword(
        currentPassword.value,
        newPassword.value,
    )
    // Reset before branching so both outcomes end the in-progress state.
    changing.value = false
    if (result.ok) {
        success.value = true
        onLogout()
    } else {
        error.value = result.message()
    }
}
