/*
 * Writes bitmap into tempFile as a JPEG at quality 90, closes the stream, and returns the result
 * of compress. The write blocks despite the suspend modifier.
 */
package com.taldezo.ai.ui.compose.camera

import android.graphics.Bitmap
import java.io.File
import java.io.FileOutputStream

internal class SaveBitmapToFile(
    private val tempFile: File,
    private val bitmap: Bitmap,
) {
    suspend operator fun invoke(): Boolean =
        FileOutputStream(tempFile).use { out ->
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)
        }
}
