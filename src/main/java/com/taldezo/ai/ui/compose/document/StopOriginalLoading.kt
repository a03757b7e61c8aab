/*
 * Clears the shared original-PDF loading flag and leaves any stored file untouched.
 */
package com.taldezo.ai.ui.compose.document

import androidx.compose.runtime.MutableState

internal class StopOriginalLoading(
    private val isLoadingOriginal: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        isLoadingOriginal.value = false
    }
}
