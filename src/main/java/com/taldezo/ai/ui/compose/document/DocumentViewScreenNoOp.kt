/*
 * Supplies a shared zero-argument callback whose invocation has no effect.
 */
package com.taldezo.ai.ui.compose.document

internal object DocumentViewScreenNoOp : () -> Unit {
    override fun invoke() = Unit
}
