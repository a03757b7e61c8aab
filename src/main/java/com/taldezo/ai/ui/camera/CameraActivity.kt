/*
 * Lets the user shoot or pick a photo, uploads its bytes with the chosen language codes as a
 * multipart request, and shows the image the server returns. The spinners only store codes in
 * sourceLanguage and targetLanguage, and translate reads them when it builds the request. The
 * camera path needs the permission first, and takePhoto must set photoFile before launching so the
 * result callback can find the file. Gallery picks, saved photos and an "image_uri" extra on first
 * creation all end in translate, which runs in lifecycleScope and hides the loading views in
 * finally.
 */
package com.taldezo.ai.ui.camera

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import com.taldezo.ai.R
import com.taldezo.ai.api.ApiClient
import com.taldezo.ai.databinding.ActivityCameraBinding
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

// 与 TextTranslateFragment 相同的语言列表与代码（按下标对应）
internal val SOURCE_LANGUAGES = arrayOf("自动检测", "中文", "英文", "泰文", "越南文", "印尼文", "马来文")
/**
 * Must stay index-aligned with SOURCE_LANGUAGES, because the spinner sends codes[position]:
 * position 0 yields "auto", and a name added without a code at the same index sends the wrong
 * code.
 */
internal val SOURCE_LANGUAGE_CODES = arrayOf("auto", "zh", "en", "th", "vi", "id", "ms")
internal val TARGET_LANGUAGES = arrayOf("中文", "英文", "泰文", "越南文", "印尼文", "马来文")
/**
 * The target list has no auto entry, so position 0 here means "zh", not "auto".
 */
internal val TARGET_LANGUAGE_CODES = arrayOf("zh", "en", "th", "vi", "id", "ms")

internal const val TRANSLATE_FAILED = "服务异常翻译失败，请稍后重试"

/** 填充语言下拉框，选中项的代码交给 [onPick]。 */
internal fun bindLanguageSpinner(spinner: Spinner, names: Array<String>, codes: Array<String>, onPick: (String) -> Unit) {
    val adapter = ArrayAdapter(spinner.context, android.R.layout.simple_spinner_item, names)
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
    spinner.adapter = adapter
    spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            // codes is indexed by the spinner position, so it must be at least as long as names.
            onPick(codes[position])
        }

        override fun onNothingSelected(parent: AdapterView<*>?) {}
    }
}

/**
 * 拍照/图片翻译：拍照或从相册选图，调用 translateImage 显示翻译后的图片。
 * 以 extra "image_uri" 启动时直接翻译该图片。
 */
class CameraActivity : AppCompatActivity() {

    private lateinit var binding: ActivityCameraBinding
    private var sourceLanguage = "auto"
    private var targetLanguage = "zh"
    /**
     * Target of the latest capture. It is null until takePhoto runs, and takePhoto sets it before
     * the camera starts.
     */
    private var photoFile: File? = null

    private val galleryLauncher = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri?.let { translate(it) }
    }

    /**
     * TakePicture reports false when the camera did not save, and then the file is not read.
     */
    private val cameraLauncher = registerForActivityResult(ActivityResultContracts.TakePicture()) { saved ->
        // 照片已写入自己的文件，直接读取该文件
        if (saved) photoFile?.let { translate(Uri.fromFile(it)) }
    }

    /**
     * Only a granted request goes on to takePhoto. After a denial the user must tap the button
     * again.
     */
    private val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) takePhoto()
        else Toast.makeText(this, R.string.camera_permission_required, Toast.LENGTH_SHORT).show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCameraBinding.inflate(layoutInflater)
        setContentView(binding.root)

        bindLanguageSpinner(binding.spinnerSourceLang, SOURCE_LANGUAGES, SOURCE_LANGUAGE_CODES) { sourceLanguage = it }
        bindLanguageSpinner(binding.spinnerTargetLang, TARGET_LANGUAGES, TARGET_LANGUAGE_CODES) { targetLanguage = it }

        binding.btnTakePhoto.setOnClickListener {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                takePhoto()
            } else {
                permissionLauncher.launch(Manifest.permission.CAMERA)
            }
        }
        binding.btnSelectFromGallery.setOnClickListener { galleryLauncher.launch("image/*") }

        // This runs only on first creation, so a recreated activity does not upload the extra
        // image again.
        if (savedInstanceState == null) {
            intent.getStringExtra("image_uri")?.let { translate(Uri.parse(it)) }
        }
    }

    /** 系统相机拍照，照片经 FileProvider 写入应用的外部文件目录。 */
    private fun takePhoto() {
        // Falls back to cacheDir when external storage is unavailable, and the timestamp gives
        // each capture its own file.
        val file = File(getExternalFilesDir(null) ?: cacheDir, "camera_image_${System.currentTimeMillis()}.jpg")
        photoFile = file
        cameraLauncher.launch(FileProvider.getUriForFile(this, "$packageName.fileprovider", file))
    }

    private fun translate(uri: Uri) {
        // Hides the previous result before the request, and it stays hidden if this request fails.
        binding.tvScanning.visibility = View.VISIBLE
        binding.progressBar.visibility = View.VISIBLE
        binding.tvResultLabel.visibility = View.GONE
        binding.imageViewResult.visibility = View.GONE

        lifecycleScope.launch {
            try {
                val bytes = withContext(Dispatchers.IO) {
                    // A null stream becomes an IOException, so it ends in the same catch as
                    // network errors.
                    contentResolver.openInputStream(uri)?.use { it.readBytes() } ?: throw IOException("no image")
                }
                binding.imageViewOriginal.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.size))

                // The image part is always named image.jpg and typed image/jpeg, whatever format
                // the picked bytes have.
                val response = ApiClient.apiService.translateImage(
                    sourceLanguage.toRequestBody("text/plain".toMediaType()),
                    targetLanguage.toRequestBody("text/plain".toMediaType()),
                    MultipartBody.Part.createFormData("image", "image.jpg", bytes.toRequestBody("image/jpeg".toMediaType()))
                )
                val body = response.body()
                if (!response.isSuccessful || body == null) throw IOException("HTTP ${response.code()}")
                // The ?: applies to the decoded bitmap, so a body that is not an image is turned
                // into an exception.
                val result = withContext(Dispatchers.IO) { body.bytes() }
                    .let { BitmapFactory.decodeByteArray(it, 0, it.size) } ?: throw IOException("not an image")

                binding.imageViewResult.setImageBitmap(result)
                binding.imageViewResult.visibility = View.VISIBLE
                binding.tvResultLabel.visibility = View.VISIBLE
            } catch (e: Exception) {
                Toast.makeText(this@CameraActivity, TRANSLATE_FAILED, Toast.LENGTH_SHORT).show()
            } finally {
                // Runs after success and failure alike, so the loading views do not stay up.
                binding.tvScanning.visibility = View.GONE
                binding.progressBar.visibility = View.GONE
            }
        }
    }
}
