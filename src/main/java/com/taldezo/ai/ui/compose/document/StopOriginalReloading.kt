/*
 * Ends an original-PDF reload by setting the shared loading flag to false, without touching the
 * file.
 */
package com.taldezo.ai.ui.compose.document

import androidx.compose.runtime.MutableState

internal class StopOriginalReloading(
    private val isLoadingOriginal: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        isLoadingOriginal.value = false
    }
}
