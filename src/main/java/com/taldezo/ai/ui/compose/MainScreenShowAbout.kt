/*
 * A callback that sets the shared showingAbout flag to true and never clears it.
 */
package com.taldezo.ai.ui.compose

import androidx.compose.runtime.MutableState

private class MainScreenShowAbout(private val showingAbout: MutableState<Boolean>) : () -> Unit {
    override fun invoke() { showingAbout.value = true }
}
