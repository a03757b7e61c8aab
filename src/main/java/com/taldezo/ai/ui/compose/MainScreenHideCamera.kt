/*
 * A callback that closes the camera page by setting the shared Compose flag to false.
 */
package com.taldezo.ai.ui.compose

import androidx.compose.runtime.MutableState

/** 关闭相机页 */
private class MainScreenHideCamera(
    private val showingCamera: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showingCamera.value = false
    }
}
