package com.taldezo.ai.ui.compose.document

import kotlinx.coroutines.CoroutineScope
import java.io.File

// Hands the loaded PDF file to the callback from inside a coroutine
private class LoadTranslatedPdfLambda(
    private val onLoaded: (File) -> Unit,
    private val pdfFile: File,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Ignores the scope and runs onLoaded on the dispatcher of whichever coroutine invokes it.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        onLoaded(pdfFile)
    }
}
