/*
 * A callback that sets the shared selected-tab state to index 2.
 */
package com.taldezo.ai.ui.compose

import androidx.compose.runtime.MutableState

private class MainScreenSelectTabTwo(private val selectedTab: MutableState<Int>) : () -> Unit {
    override fun invoke() { selectedTab.value = 2 }
}
