/*
 * Serves as the file callback for the original PDF. It stores the file in shared Compose state and
 * then clears the original loading flag, so observers recompose with the document.
 */
package com.taldezo.ai.ui.compose.document

import androidx.compose.runtime.MutableState
import java.io.File

internal class OnOriginalPdfLoaded(
    private val originalPdfFile: MutableState<File?>,
    private val isLoadingOriginal: MutableState<Boolean>
) : (File) -> Unit {
    override fun invoke(file: File) {
        originalPdfFile.value = file
        isLoadingOriginal.value = false
    }
}
