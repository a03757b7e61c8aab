/*
 * Handles a reload of the original PDF. It writes the file into shared Compose state and resets
 * the loading flag to false, like the first-load handler.
 */
package com.taldezo.ai.ui.compose.document

import androidx.compose.runtime.MutableState
import java.io.File

internal class OnOriginalPdfReloaded(
    private val originalPdfFile: MutableState<File?>,
    private val isLoadingOriginal: MutableState<Boolean>
) : (File) -> Unit {
    override fun invoke(file: File) {
        originalPdfFile.value = file
        isLoadingOriginal.value = false
    }
}
