/*
 * Lets the user pick any file and uploads it with the chosen target language as a multipart
 * request. It then polls the task status once a second until the task completes or fails. At the
 * end it loads the translated preview page into the layout's WebView. upload drives this whole
 * path inside lifecycleScope. The upload button stays disabled until that coroutine ends, whether
 * it succeeds or fails.
 */
package com.taldezo.ai.ui.document

import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import android.view.View
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.taldezo.ai.R
import com.taldezo.ai.api.ApiClient
import com.taldezo.ai.databinding.ActivityDocumentBinding
import com.taldezo.ai.ui.camera.TARGET_LANGUAGES
import com.taldezo.ai.ui.camera.TARGET_LANGUAGE_CODES
import com.taldezo.ai.ui.camera.bindLanguageSpinner
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * 文档翻译：选择文档并上传，跟踪任务状态直到完成，在 web_view 中预览译文。
 */
class DocumentActivity : AppCompatActivity() {

    private lateinit var binding: ActivityDocumentBinding
    /**
     * Language code sent with each upload. It starts as "zh" and is replaced whenever the spinner
     * callback reports a choice.
     */
    private var targetLanguage = "zh"

    /**
     * Registered as a property initializer, before the activity starts, as
     * registerForActivityResult requires. A cancelled pick delivers null, so no upload happens.
     */
    private val documentPicker = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri?.let { upload(it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDocumentBinding.inflate(layoutInflater)
        setContentView(binding.root)

        bindLanguageSpinner(binding.spinnerTargetLang, TARGET_LANGUAGES, TARGET_LANGUAGE_CODES) { targetLanguage = it }
        binding.btnUploadDocument.setOnClickListener { documentPicker.launch("*/*") }
    }

    /**
     * Uses the provider's DISPLAY_NAME first, then the URI's last path segment, then "document". A
     * null cursor, an empty cursor or a null column value each fall through to the next choice.
     */
    private fun displayName(uri: Uri): String =
        contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
            if (it.moveToFirst()) it.getString(0) else null
        } ?: uri.lastPathSegment ?: "document"

    private fun upload(uri: Uri) {
        val name = displayName(uri)
        binding.tvDocumentName.text = name
        binding.llDocumentInfo.visibility = View.VISIBLE
        // Resets the screen for a new run. The loading view reappears and any earlier result is
        // hidden.
        binding.llLoading.visibility = View.VISIBLE
        binding.tvLoading.setText(R.string.translating)
        binding.tvResultLabel.visibility = View.GONE
        binding.webView.visibility = View.GONE
        // Prevents a second upload from starting while this one runs. The finally block turns the
        // button back on.
        binding.btnUploadDocument.isEnabled = false

        lifecycleScope.launch {
            try {
                val bytes = withContext(Dispatchers.IO) {
                    // Reads the whole file into memory on the IO dispatcher. If the stream cannot
                    // be opened, the null becomes an IOException, which the catch block reports.
                    contentResolver.openInputStream(uri)?.use { it.readBytes() } ?: throw IOException("no document")
                }
                // The form field is named "file" and carries the display name. If the provider
                // reports no MIME type, the part goes out without a content type.
                val part = MultipartBody.Part.createFormData(
                    "file", name, bytes.toRequestBody(contentResolver.getType(uri)?.toMediaTypeOrNull())
                )
                val uploaded = ApiClient.apiService.uploadDocument(targetLanguage.toRequestBody("text/plain".toMediaType()), part)
                // A non-2xx response, a null body, or ok == false all end in the same IOException.
                val taskId = uploaded.body()?.takeIf { uploaded.isSuccessful && it.ok }?.taskId
                    ?: throw IOException("upload failed")

                // 轮询任务状态直到完成
                while (true) {
                    // Each pass asks for the status once. Any status other than "completed" or
                    // "failed" counts as still running. For example, progress 40 shows the
                    // translating text followed by "40%", and a null progress shows "0%".
                    val task = ApiClient.apiService.getDocumentStatus(taskId).body()?.task
                        ?: throw IOException("no status")
                    if (task.status == "completed") break
                    if (task.status == "failed") throw IOException(task.error)
                    binding.tvLoading.text = "${getString(R.string.translating)} ${task.progress ?: 0}%"
                    // delay suspends without blocking the main thread, so the UI keeps updating
                    // between polls.
                    delay(1000)
                }

                binding.llLoading.visibility = View.GONE
                binding.tvResultLabel.visibility = View.VISIBLE
                binding.webView.visibility = View.VISIBLE
                // The path has no leading slash, so it depends on baseUrl ending with one. For
                // task 42 the URL is baseUrl + "api/docs/preview/42?type=translated".
                binding.webView.loadUrl(ApiClient.baseUrl + "api/docs/preview/$taskId?type=translated")
            } catch (e: Exception) {
                // A failure in reading, uploading or polling all land here with one fixed toast.
                // The result views stay hidden as set at the start.
                binding.llLoading.visibility = View.GONE
                Toast.makeText(this@DocumentActivity, "文档翻译失败，请稍后重试", Toast.LENGTH_SHORT).show()
            } finally {
                binding.btnUploadDocument.isEnabled = true
            }
        }
    }
}
