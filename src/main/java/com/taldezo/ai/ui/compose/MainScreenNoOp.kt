/*
 * A shared singleton callback with no arguments that does nothing when invoked.
 */
package com.taldezo.ai.ui.compose

private object MainScreenNoOp : () -> Unit {
    override fun invoke() = Unit
}
