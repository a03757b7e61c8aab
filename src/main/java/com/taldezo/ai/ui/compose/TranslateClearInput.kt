/*
 * A clear-input callback that sends an empty string down the same text-change path that typing
 * uses.
 */
package com.taldezo.ai.ui.compose

internal class TranslateClearInput(
    private val onTextChange: (String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        onTextChange("")
    }
}
