/*
 * Provides a singleton no-argument callback that returns Unit and does nothing.
 */
package com.taldezo.ai.ui.compose.document

internal object EmptyPdfCallback : () -> Unit {
    override fun invoke() = Unit
}
