/*
 * Starts a CameraX capture into a time-named JPEG under the app's external files directory and
 * hands the rest to PhotoSaveCallback, which decodes the image, updates shared state and triggers
 * translation. invoke returns as soon as the capture is requested, and the callback runs later on
 * the main executor. Capture failures arrive through the callback's onError. The catch here covers
 * only exceptions thrown while the file and request are set up.
 */
package com.taldezo.ai.ui.compose.camera

import android.content.Context
import android.graphics.Bitmap
import android.widget.Toast
import androidx.camera.core.ImageCapture
import androidx.compose.runtime.MutableState
import androidx.core.content.ContextCompat
import java.io.File

internal class TakePhotoTask(
    private val context: Context,
    private val currentImageCapture: ImageCapture,
    private val translateImage: (File, String, String) -> Unit,
    private val originalBitmap: MutableState<Bitmap?>,
    private val showScanAnimation: MutableState<Boolean>,
    private val isLoading: MutableState<Boolean>,
    private val lastImageFile: MutableState<File?>,
    private val sourceLang: MutableState<String>,
    private val targetLang: MutableState<String>,
) {
    suspend operator fun invoke() {
        try {
            val photoFile = File(
                context.getExternalFilesDir(null),
                "camera_image_${System.currentTimeMillis()}.jpg",
            ).apply {
                // Creates the parent directory if needed before CameraX writes the file. An
                // existing directory is left as it is.
                parentFile?.mkdirs()
            }
            val outputOptions = ImageCapture.OutputFileOptions.Builder(photoFile).build()

            // The main executor delivers the callback on the main thread, so its Compose state
            // writes and toasts run there.
            currentImageCapture.takePicture(
                outputOptions,
                ContextCompat.getMainExecutor(context),
                PhotoSaveCallback(
                    photoFile = photoFile,
                    translateImage = translateImage,
                    originalBitmap = originalBitmap,
                    showScanAnimation = showScanAnimation,
                    isLoading = isLoading,
                    lastImageFile = lastImageFile,
                    sourceLang = sourceLang,
                    targetLang = targetLang,
                    context = context,
                )
            )
        } catch (e: Exception) {
            // No flags are reset here because none are set before a capture succeeds.
            Toast.makeText(context, "拍照失败: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }
}
