/*
 * Confirms a finished download with a short toast, then asks another app to display the PDF
 * through a FileProvider content URI and a view intent.
 */
package com.taldezo.ai.ui.compose.document

import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.core.content.FileProvider
import java.io.File

internal suspend fun notifyDownloadSucceeded(context: Context, pdfFile: File) {
    Toast.makeText(context, "下载成功: ${pdfFile.name}", Toast.LENGTH_SHORT).show()
    val intent = Intent(Intent.ACTION_VIEW).apply {
        // The authority string must match the app's declared FileProvider, or getUriForFile throws
        // IllegalArgumentException.
        val uri = FileProvider.getUriForFile(
            context,
            "${context.packageName}.fileprovider",
            pdfFile
        )
        setDataAndType(uri, "application/pdf")
        // Without this grant, the receiving viewer cannot open the content URI.
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
    context.startActivity(intent)
}
