/*
 * A callback that selects tab 1 and sets the camera flag, the same writes the second navigation
 * item makes.
 */
package com.taldezo.ai.ui.compose

import androidx.compose.runtime.MutableState

private class MainScreenSelectCamera(
    private val selectedTab: MutableState<Int>,
    private val showingCamera: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        selectedTab.value = 1
        showingCamera.value = true
    }
}
