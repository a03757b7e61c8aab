/*
 * Wraps a shared home-page flag as a Boolean callback that stores the opposite of its argument.
 */
package com.taldezo.ai.ui.compose

import androidx.compose.runtime.MutableState

private class MainScreenInvertHomePageInitial(
    private val isHomePageInitialState: MutableState<Boolean>,
) : (Boolean) -> Unit {
    /**
     * Passing true stores false, and passing false stores true.
     */
    override fun invoke(value: Boolean) { isHomePageInitialState.value = !value }
}
