/*
 * Handles a reload of the translated PDF. It writes the new file into shared Compose state and
 * then sets the translated loading flag back to false.
 */
package com.taldezo.ai.ui.compose.document

import androidx.compose.runtime.MutableState
import java.io.File

internal class OnTranslatedPdfReloaded(
    private val translatedPdfFile: MutableState<File?>,
    private val isLoadingTranslated: MutableState<Boolean>
) : (File) -> Unit {
    override fun invoke(file: File) {
        translatedPdfFile.value = file
        isLoadingTranslated.value = false
    }
}
