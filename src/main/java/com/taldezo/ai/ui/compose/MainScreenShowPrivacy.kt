/*
 * A callback that sets the shared showingPrivacy flag to true and never clears it.
 */
package com.taldezo.ai.ui.compose

import androidx.compose.runtime.MutableState

private class MainScreenShowPrivacy(private val showingPrivacy: MutableState<Boolean>) : () -> Unit {
    override fun invoke() { showingPrivacy.value = true }
}
