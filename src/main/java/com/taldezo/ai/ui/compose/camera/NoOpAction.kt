/*
 * Shared singleton callback with no arguments that does nothing when invoked.
 */
package com.taldezo.ai.ui.compose.camera

internal object NoOpAction : () -> Unit {
    override fun invoke() = Unit
}
