/*
 * Lets screens that keep their state only as setter lambdas call helpers that read and write
 * MutableState. Each entry point wraps its state setters in SetterState with a starting value,
 * then hands them to translateImage, ProcessImageTask, TakePhotoTask or BitmapPicked. The starting
 * value is held only here; the screen's setter is first called when a helper writes. Reads return
 * the last value written through the wrapper, not the screen's own state.
 */
package com.taldezo.ai.ui.compose.camera

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.camera.core.ImageCapture
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import java.io.File

/**
 * Joins CameraTranslateScreen's calls, which pass setter lambdas, to the helpers beside it, which
 * take MutableStates: each write to this state goes on to the screen's setter.
 */
private class SetterState<T>(private var current: T, private val write: (T) -> Unit) : MutableState<T> {
    /**
     * Setting stores v before calling write, so a read inside write already sees the new value;
     * e.g. SetterState(true, isLoading) reads true until set to false, which then calls
     * isLoading(false).
     */
    override var value: T
        get() = current
        set(v) { current = v; write(v) }
    override fun component1(): T = value
    /**
     * Routes through the value setter, so writes made by destructuring also reach the screen.
     */
    override fun component2(): (T) -> Unit = { value = it }
}

internal suspend fun runImageTranslation(
    getLanguageCode: (String) -> String, sourceLang: String, targetLang: String, imageFile: File,
    context: Context, isLoading: (Boolean) -> Unit, showScanAnimation: (Boolean) -> Unit,
    translatedBitmap: (Bitmap?) -> Unit, isShowingOriginal: (Boolean) -> Unit, isShowingResult: (Boolean) -> Unit
) = translateImage(
    getLanguageCode, sourceLang, targetLang, imageFile, context, SetterState(true, isLoading),
    SetterState(true, showScanAnimation), SetterState(null, translatedBitmap),
    SetterState(false, isShowingOriginal), SetterState(false, isShowingResult)
)

internal suspend fun processPickedImage(
    context: Context, onImageLoaded: (Bitmap) -> Unit, translateImage: (File, String, String) -> Unit,
    sourceLang: String, targetLang: String, imageUri: Uri, lastImageFile: (File?) -> Unit,
    isLoading: (Boolean) -> Unit, showScanAnimation: (Boolean) -> Unit
) = ProcessImageTask(
    context, onImageLoaded, translateImage, sourceLang, targetLang, imageUri,
    SetterState(null, lastImageFile), SetterState(false, isLoading), SetterState(false, showScanAnimation)
).invoke()

/**
 * sourceLang and targetLang go into plain mutableStateOf, so any write the task makes to them
 * stays local and is not passed back.
 */
internal suspend fun capturePhotoAndTranslate(
    context: Context, imageCapture: ImageCapture, translateImage: (File, String, String) -> Unit,
    originalBitmap: (Bitmap?) -> Unit, showScanAnimation: (Boolean) -> Unit, isLoading: (Boolean) -> Unit,
    lastImageFile: (File?) -> Unit, sourceLang: String, targetLang: String
) = TakePhotoTask(
    context, imageCapture, translateImage, SetterState(null, originalBitmap), SetterState(false, showScanAnimation),
    SetterState(false, isLoading), SetterState(null, lastImageFile), mutableStateOf(sourceLang), mutableStateOf(targetLang)
).invoke()

/**
 * originalBitmap arrives as the caller's own MutableState and is passed on unwrapped; only the
 * other three go through setters.
 */
internal fun imageLoadedCallback(
    context: Context, originalBitmap: MutableState<Bitmap?>, showScanAnimation: (Boolean) -> Unit,
    isLoading: (Boolean) -> Unit, lastImageFile: (File?) -> Unit
): (Bitmap) -> Unit = BitmapPicked(
    context, originalBitmap, SetterState(false, showScanAnimation), SetterState(false, isLoading),
    SetterState(null, lastImageFile)
)
