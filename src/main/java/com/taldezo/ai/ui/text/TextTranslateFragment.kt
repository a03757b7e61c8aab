/*
 * Lets the user type text, pick source and target languages from two spinners, and send the text
 * to the translation API, showing the first output string. Spinner positions are mapped through
 * parallel code arrays into sourceLanguage and targetLanguage, which translateText reads when the
 * button starts a request. The view binding exists only between onCreateView and onDestroyView.
 * The request runs in the view lifecycle scope, and its cleanup reaches views only through the
 * nullable backing field. Three banners open the camera screen, a system image picker whose chosen
 * URI is forwarded to the camera screen, and the document screen.
 */
package com.taldezo.ai.ui.text

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.taldezo.ai.api.ApiClient
import com.taldezo.ai.databinding.FragmentTextTranslateBinding
import com.taldezo.ai.ui.camera.CameraActivity
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * 文本翻译Fragment
 *
 * 功能：
 * - 输入源语言和目标语言
 * - 输入要翻译的文本
 * - 调用API进行翻译
 * - 显示翻译结果
 * - 提供图片、文档翻译入口横幅
 */
class TextTranslateFragment : Fragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView, so it is non-null only while the view
     * exists.
     */
    private var _binding: FragmentTextTranslateBinding? = null
    /**
     * Throws if read outside that window, for example from a callback that outlives the view.
     */
    private val binding get() = _binding!!

    /**
     * 源语言代码（默认自动检测）
     */
    private var sourceLanguage: String = "auto"

    /**
     * 目标语言代码（默认中文）
     */
    private var targetLanguage: String = "zh"

    /**
     * 图片选择器
     */
    private val imagePickerLauncher = registerForActivityResult(
        ActivityResultContracts.GetContent()
    ) { uri: Uri? ->
        uri?.let {
            // 跳转到 CameraActivity 并传递图片 URI
            val intent = Intent(requireContext(), CameraActivity::class.java)
            // Only reached for a non-null URI, because the picker returns null when the user
            // cancels, so nothing is started then.
            intent.putExtra("image_uri", uri.toString())
            startActivity(intent)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Passes false for attaching because the fragment manager adds the returned root to the
        // container itself.
        _binding = FragmentTextTranslateBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupLanguageSpinners()
        setupTranslateButton()
        setupBannerClicks()
    }

    /**
     * 初始化语言选择器
     */
    private fun setupLanguageSpinners() {
        // 源语言选项
        val sourceLanguages = arrayOf("自动检测", "中文", "英文", "泰文", "越南文", "印尼文", "马来文")
        // Indexed by spinner position, so it must keep the same length and order as
        // sourceLanguages.
        val sourceLanguageCodes = arrayOf("auto", "zh", "en", "th", "vi", "id", "ms")

        val sourceAdapter = ArrayAdapter(
            requireContext(),
            android.R.layout.simple_spinner_item,
            sourceLanguages
        )
        sourceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        binding.spinnerSourceLang.adapter = sourceAdapter
        // Index 0 is auto, which matches the field's default, so the state agrees with the spinner
        // before any selection event.
        binding.spinnerSourceLang.setSelection(0)

        // 目标语言选项（不包含自动检测）
        val targetLanguages = arrayOf("中文", "英文", "泰文", "越南文", "印尼文", "马来文")
        // Leaves out auto because a target must be a concrete language. Index 0 is zh, which
        // matches targetLanguage's default.
        val targetLanguageCodes = arrayOf("zh", "en", "th", "vi", "id", "ms")

        val targetAdapter = ArrayAdapter(
            requireContext(),
            android.R.layout.simple_spinner_item,
            targetLanguages
        )
        targetAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        binding.spinnerTargetLang.adapter = targetAdapter
        binding.spinnerTargetLang.setSelection(0) // 默认中文

        // 监听源语言变化
        binding.spinnerSourceLang.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                sourceLanguage = sourceLanguageCodes[position]
            }

            // Keeps the last chosen code when nothing is selected.
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        // 监听目标语言变化
        binding.spinnerTargetLang.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                targetLanguage = targetLanguageCodes[position]
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    /**
     * 设置翻译按钮点击事件
     */
    private fun setupTranslateButton() {
        binding.btnTranslate.setOnClickListener {
            // Trimming makes whitespace-only input count as empty. For example, "   " becomes ""
            // and triggers the toast.
            val text = binding.etInputText.text.toString().trim()
            if (text.isEmpty()) {
                Toast.makeText(requireContext(), "请输入要翻译的文本", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            translateText(text)
        }
    }

    /**
     * 设置Banner横幅点击事件
     */
    private fun setupBannerClicks() {
        // 拍照翻译
        binding.bannerCamera.setOnClickListener {
            // Starts the camera screen with no extra, unlike the image picker path, which adds
            // image_uri.
            startActivity(Intent(requireContext(), CameraActivity::class.java))
        }

        // 图片翻译
        binding.bannerImage.setOnClickListener {
            // The MIME filter limits the picker to images of any subtype.
            imagePickerLauncher.launch("image/*")
        }

        // 文档翻译
        binding.bannerDocument.setOnClickListener {
            startActivity(Intent(requireContext(), com.taldezo.ai.ui.document.DocumentActivity::class.java))
        }
    }

    /**
     * 调用API翻译文本
     */
    private fun translateText(text: String) {
        // 显示进度条
        binding.progressBar.visibility = View.VISIBLE
        // Disabled until the finally block runs, so a second tap cannot start an overlapping
        // request.
        binding.btnTranslate.isEnabled = false
        // Clears the previous result so that stale text is not shown while the new request is
        // pending.
        binding.tvResult.text = ""

        // Tied to the view, so leaving the screen cancels the request before the binding is released.
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                // 构建请求参数
                val sourceLangBody = sourceLanguage.toRequestBody("text/plain".toMediaType())
                val targetLangBody = targetLanguage.toRequestBody("text/plain".toMediaType())
                val textBody = text.toRequestBody("text/plain".toMediaType())

                // 调用API
                val response = ApiClient.apiService.translateText(
                    sourceLangBody,
                    targetLangBody,
                    textBody
                )

                // Both checks must pass: an HTTP success whose body lacks ok == true still counts
                // as a failure.
                if (response.isSuccessful && response.body()?.ok == true) {
                    // Only the first output entry is shown. A missing result or an empty output
                    // list falls back to the placeholder text.
                    val result = response.body()?.result?.output?.firstOrNull()
                    binding.tvResult.text = result ?: "翻译结果为空"
                } else {
                    Toast.makeText(requireContext(), "服务异常翻译失败，请稍后重试", Toast.LENGTH_SHORT).show()
                }
            } catch (e: CancellationException) {
                // Rethrown so that cancellation propagates. Otherwise the generic catch below
                // would show a failure toast for a request abandoned on leaving the screen.
                throw e
            } catch (e: Exception) {
                // Network and parsing errors end with the same message as an unsuccessful
                // response.
                Toast.makeText(requireContext(), "服务异常翻译失败，请稍后重试", Toast.LENGTH_SHORT).show()
            } finally {
                // 隐藏进度条
                _binding?.progressBar?.visibility = View.GONE
                // Runs after success, failure, exception or cancellation, so the progress bar is
                // always hidden again while the view still exists.
                _binding?.btnTranslate?.isEnabled = true
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the view hierarchy, because the fragment instance can outlive its view, for
        // example on the back stack.
        _binding = null
    }
}
