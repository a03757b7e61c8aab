/*
 * Shows a short toast with the exception's message, which prints as "null" when absent.
 */
package com.taldezo.ai.ui.compose.document

import android.content.Context
import android.widget.Toast

internal suspend fun notifyDownloadFailed(context: Context, e: Exception) {
    Toast.makeText(context, "下载失败: ${e.message}", Toast.LENGTH_SHORT).show()
}
