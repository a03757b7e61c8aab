/*
 * Passes the loaded PDF file to the onLoaded callback without changing it.
 */
package com.taldezo.ai.ui.compose.document

import java.io.File

internal suspend fun notifyPdfLoaded(onLoaded: (File) -> Unit, pdfFile: File) {
    onLoaded(pdfFile)
}
