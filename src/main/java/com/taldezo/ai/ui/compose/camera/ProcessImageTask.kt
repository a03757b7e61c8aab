/*
 * Loads a picked image from a Uri, hands it to onImageLoaded, writes it as a JPEG into the cache
 * directory and asks translateImage to process that file. Decoding and saving run on
 * Dispatchers.IO. The callbacks, state writes and toasts run in the calling context. Cancellation
 * is rethrown. Any other exception clears the loading and animation flags and shows an error
 * toast.
 */
package com.taldezo.ai.ui.compose.camera

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.widget.Toast
import androidx.compose.runtime.MutableState
import java.io.File
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ProcessImageTask(
    private val context: Context,
    private val onImageLoaded: (Bitmap) -> Unit,
    private val translateImage: (File, String, String) -> Unit,
    private val sourceLangName: String,
    private val targetLangName: String,
    private val uri: Uri,
    private val lastImageFile: MutableState<File?>,
    private val isLoading: MutableState<Boolean>,
    private val showScanAnimation: MutableState<Boolean>,
) {
    suspend operator fun invoke() {
        try {
            val bitmap = withContext(Dispatchers.IO) {
                LoadBitmapFromUri(context, uri).invoke()
            }

            // Returns early with a toast. This path has not called onImageLoaded, so this code has
            // not changed any state.
            if (bitmap == null) {
                Toast.makeText(context, "无法读取图片", Toast.LENGTH_SHORT).show()
                return
            }

            // Called before the save so the image can show while the JPEG is still being written.
            onImageLoaded(bitmap)

            val tempFile = File(context.cacheDir, "temp_image_${System.currentTimeMillis()}.jpg")
            withContext(Dispatchers.IO) {
                SaveBitmapToFile(tempFile, bitmap).invoke()
            }
            // Set only after the write block returns, so translateImage and lastImageFile both
            // refer to the file that was just written.
            lastImageFile.value = tempFile
            translateImage(tempFile, sourceLangName, targetLangName)
        } catch (e: CancellationException) {
            // Cancelled (the screen was left): stop quietly.
            throw e
        } catch (e: Exception) {
            // This branch is reached when decoding, writing or a callback throws. It switches off
            // both flags so the screen does not stay in its loading state.
            isLoading.value = false
            showScanAnimation.value = false
            Toast.makeText(context, "服务异常翻译失败，请稍后重试", Toast.LENGTH_SHORT).show()
        }
    }
}
