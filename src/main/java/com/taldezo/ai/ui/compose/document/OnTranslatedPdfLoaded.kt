/*
 * Serves as the file callback for the translated PDF. It stores the file in Compose state and
 * clears the translated loading flag, so observing composables show the document.
 */
package com.taldezo.ai.ui.compose.document

import androidx.compose.runtime.MutableState
import java.io.File

internal class OnTranslatedPdfLoaded(
    private val translatedPdfFile: MutableState<File?>,
    private val isLoadingTranslated: MutableState<Boolean>
) : (File) -> Unit {
    override fun invoke(file: File) {
        translatedPdfFile.value = file
        isLoadingTranslated.value = false
    }
}
