/*
 * Receives the result of a CameraX capture written to photoFile. On success it decodes the saved
 * JPEG, puts it into the shared Compose state with scanning and loading switched on, records the
 * file and starts translation with the current languages. On failure it only shows a toast with
 * the exception message.
 */
package com.taldezo.ai.ui.compose.camera

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.widget.Toast
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.compose.runtime.MutableState
import java.io.File

internal class PhotoSaveCallback(
    private val photoFile: File,
    private val translateImage: (File, String, String) -> Unit,
    private val originalBitmap: MutableState<Bitmap?>,
    private val showScanAnimation: MutableState<Boolean>,
    private val isLoading: MutableState<Boolean>,
    private val lastImageFile: MutableState<File?>,
    private val sourceLang: MutableState<String>,
    private val targetLang: MutableState<String>,
    private val context: Context,
) : ImageCapture.OnImageSavedCallback {
    override fun onImageSaved(output: ImageCapture.OutputFileResults) {
        // decodeFile yields null if the file cannot be decoded, and that null is stored in
        // originalBitmap as is.
        val bitmap = BitmapFactory.decodeFile(photoFile.absolutePath)
        originalBitmap.value = bitmap
        showScanAnimation.value = true
        isLoading.value = true
        lastImageFile.value = photoFile
        // The languages are read when the save completes, so a change made while the capture was
        // in progress is the one used.
        translateImage(photoFile, sourceLang.value, targetLang.value)
    }

    /**
     * Neither flag is touched here because only onImageSaved turns them on.
     */
    override fun onError(exception: ImageCaptureException) {
        Toast.makeText(context, "拍照失败: ${exception.message}", Toast.LENGTH_SHORT).show()
    }
}
