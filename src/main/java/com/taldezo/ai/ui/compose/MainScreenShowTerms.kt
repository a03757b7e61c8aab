/*
 * A callback that sets the shared showingTerms flag to true and never clears it.
 */
package com.taldezo.ai.ui.compose

import androidx.compose.runtime.MutableState

private class MainScreenShowTerms(private val showingTerms: MutableState<Boolean>) : () -> Unit {
    override fun invoke() { showingTerms.value = true }
}
