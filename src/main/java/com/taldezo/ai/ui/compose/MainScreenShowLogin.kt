/*
 * A callback that opens the login page by setting the shared Compose flag to true.
 */
package com.taldezo.ai.ui.compose

import androidx.compose.runtime.MutableState

/** 打开登录页 */
private class MainScreenShowLogin(
    private val showingLogin: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showingLogin.value = true
    }
}
