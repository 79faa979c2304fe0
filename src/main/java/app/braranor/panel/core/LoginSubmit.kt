/*
 * Sends the entered credentials, then either opens a two-factor step, finishes via onLoggedIn when
 * no challenge is parsed, or shows the failure message; loading is cleared after either branch.
 */
package app.braranor.panel.core

import androidx.compose.runtime.MutableState

suspend fun loginSubmit(
    api: ApiClient,
    onLoggedIn: () -> Unit,
    login: MutableState<String>,
    password: MutableState<String>,
    twoFactor: MutableState<TwoFactorChallenge?>,
    totpCode: MutableState<String>,
    secretCopied: MutableState<Boolean>,
    error: MutableState<String>,
    loading: MutableState<Boolean>,
) {
    val result = api.login(login.value, password.value)
    if (result.ok) {
        // A successful login may still require a second factor before the session is usable.
        api.parseTwoFactor(result)?.let { required ->
            twoFactor.value = required
            // Reset the code and copied flag so the challenge step starts empty.
            totpCode.value = ""
            secretCopied.value = false
        } ?: onLoggedIn()
    } else {
        error.value = result.message()
    }
    loading.value = false
}
