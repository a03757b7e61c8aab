/*
 * Acts as a bitmap callback that puts a chosen image into shared Compose state, switches the scan
 * animation and loading flags on, and points lastImageFile at a new path in the cache directory.
 */
package com.taldezo.ai.ui.compose.camera

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.runtime.MutableState
import java.io.File

internal class BitmapPicked(
    private val context: Context,
    private val originalBitmap: MutableState<Bitmap?>,
    private val showScanAnimation: MutableState<Boolean>,
    private val isLoading: MutableState<Boolean>,
    private val lastImageFile: MutableState<File?>,
) : (Bitmap) -> Unit {
    override fun invoke(bitmap: Bitmap) {
        originalBitmap.value = bitmap
        showScanAnimation.value = true
        isLoading.value = true
        // Only a path is built here, named by the current millisecond time; nothing is written to
        // that file in this method.
        lastImageFile.value = File(context.cacheDir, "temp_image_${System.currentTimeMillis()}.jpg")
    }
}
