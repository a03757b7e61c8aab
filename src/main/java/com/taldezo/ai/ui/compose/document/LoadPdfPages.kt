/*
 * Suspends while handing rendering to renderPdfPages and returns its bitmap list unchanged.
 */
package com.taldezo.ai.ui.compose.document

import android.graphics.Bitmap
import java.io.File

internal suspend fun loadPdfPages(pdfFile: File): List<Bitmap> {
    return renderPdfPages(pdfFile)
}
