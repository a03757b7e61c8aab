/*
 * This acts the same as MainScreenShowLogin: it sets the shared login flag to true and has no
 * other effect.
 */
package com.taldezo.ai.ui.compose

import androidx.compose.runtime.MutableState

private class MainScreenShowLoginSecond(
    private val showingLogin: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showingLogin.value = true
    }
}
