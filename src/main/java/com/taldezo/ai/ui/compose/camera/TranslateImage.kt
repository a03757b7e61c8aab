package com.taldezo.ai.ui.compose.camera

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.taldezo.ai.api.ApiClient
import java.io.File
import java.io.IOException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

// 调用API进行翻译的函数
suspend fun translateImage(
    getLanguageCode: (String) -> String,
    sourceLangName: String,
    targetLangName: String,
    imageFile: File,
    context: Context,
    isLoading: MutableState<Boolean>,
    showScanAnimation: MutableState<Boolean>,
    translatedBitmap: MutableState<Bitmap?>,
    isShowingOriginal: MutableState<Boolean>,
    isShowingResult: MutableState<Boolean>
) {
    // Any exception from the mapper, request building, network call or decoding, but not a
    // cancellation, lands in the catch below, which clears both flags and shows a toast.
    try {
        // 转换语言代码
        val sourceCode = getLanguageCode(sourceLangName)
        val targetCode = getLanguageCode(targetLangName)

        // 准备请求体
        val sourceLangBody = sourceCode.toRequestBody("text/plain".toMediaType())
        val targetLangBody = targetCode.toRequestBody("text/plain".toMediaType())
        // Always labelled image/jpeg whatever the file holds; the file is read when the request is
        // written, so it must still exist then.
        val imageFileBody = imageFile.asRequestBody("image/jpeg".toMediaType())

        // 创建多部分请求
        val multipartBody = MultipartBody.Part.createFormData(
            "image",
            imageFile.name,
            imageFileBody
        )

        // 发送请求
        val response = ApiClient.apiService.translateImage(
            sourceLangBody,
            targetLangBody,
            multipartBody
        )

        if (response.isSuccessful) {
            val responseBody = response.body()
            // A null body is a failure, thrown into the catch below.
            if (responseBody != null) {
                // 将响应转换为Bitmap
                val bitmapBytes = responseBody.bytes()
                // Bytes that are not a decodable image throw into the catch below; decoding runs
                // before the switch to Main.
                val bitmap =
                    BitmapFactory.decodeByteArray(
                        bitmapBytes,
                        0,
                        bitmapBytes.size
                    ) ?: throw IOException("undecodable image")

                // 更新UI状态
                withContext(Dispatchers.Main) {
                    // 隐藏加载图标并移除扫描动画
                    isLoading.value = false
                    showScanAnimation.value = false
                    // 设置翻译结果
                    translatedBitmap.value = bitmap
                    // 确保显示结果而不是原始图像
                    isShowingOriginal.value = false
                    // 标记有翻译结果
                    isShowingResult.value = true
                }
            } else throw IOException("empty body")
        } else {
            // 显示错误消息
            isLoading.value = false
            showScanAnimation.value = false
            // Same text as the exception path, so HTTP errors and thrown failures look alike to
            // the user.
            Toast.makeText(context, "服务异常翻译失败，请稍后重试", Toast.LENGTH_SHORT).show()
        }
    } catch (e: CancellationException) {
        // Cancelled (screen left, or a newer translation started): stop quietly.
        throw e
    } catch (e: Exception) {
        // 在异常情况下也要隐藏加载图标并移除扫描动画
        isLoading.value = false
        showScanAnimation.value = false
        Toast.makeText(context, "服务异常翻译失败，请稍后重试", Toast.LENGTH_SHORT).show()
    }
}
