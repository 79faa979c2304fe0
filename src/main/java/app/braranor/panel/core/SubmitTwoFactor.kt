/*
 * Checks the entered TOTP code against the challenge token, then calls onLoggedIn on success or
 * stores the server message, and finally clears loading.
 */
package app.braranor.panel.core

import androidx.compose.runtime.MutableState

suspend fun submitTwoFactor(
    api: ApiClient,
    challenge: TwoFactorChallenge,
    onLoggedIn: () -> Unit,
    totpCode: MutableState<String>,
    error: MutableState<String>,
    loading: MutableState<Boolean>,
) {
    val result = api.verifyTwoFactor(challenge.twoFactorToken, totpCode.value)
    if (result.ok) {
        onLoggedIn()
    } else {
        error.value = result.message()
    }
    loading.value = false
}
