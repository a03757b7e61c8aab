/*
 * Decodes the image behind a content Uri into a Bitmap, or returns null when no stream opens or
 * decoding fails. The read blocks, so the caller runs it on Dispatchers.IO.
 */
package com.taldezo.ai.ui.compose.camera

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri

internal class LoadBitmapFromUri(
    private val context: Context,
    private val uri: Uri,
) {
    suspend operator fun invoke(): Bitmap? =
        context.contentResolver.openInputStream(uri)?.use { input ->
            BitmapFactory.decodeStream(input)
        }
}
