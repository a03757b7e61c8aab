/*
 * Turns a tab-change callback into a no-argument action that always selects index 1.
 */
package com.taldezo.ai.ui.compose.document

internal class SelectSecondTab(
    private val onTabChange: (Int) -> Unit
) : () -> Unit {
    override fun invoke() = onTabChange(1)
}
