/*
 * Shows a translation screen only after the user has accepted a privacy agreement, then sends text
 * to a backend for translation and displays the result. onCreate builds the Compose content. On
 * first composition it reads the stored agreement flag and loads the language list if it is empty.
 * The agreement dialog can open the privacy or terms page in a WebView. Once the user agrees,
 * MainScreen's translate callback calls translateText. That method resolves language codes, sends
 * the request and writes the outcome into the activity's state fields, which MainScreen reads
 * back. Successful results are also added to history.
 */
package com.taldezo.ai

import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewmodel.compose.viewModel
import com.taldezo.ai.api.ApiClient
import com.taldezo.ai.ui.compose.MainScreen
import com.taldezo.ai.ui.compose.common.PrivacyAgreementDialog
import com.taldezo.ai.ui.compose.common.viewmodel.LanguageViewModel
import com.taldezo.ai.ui.compose.common.viewmodel.TranslationHistoryViewModel
import com.taldezo.ai.ui.compose.webview.WebViewScreen
import com.taldezo.ai.ui.theme.AllInTransTheme
import com.taldezo.ai.utils.PreferencesManager
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

class MainActivity : AppCompatActivity() {
    // 在Activity层面管理UI状态
    private var isLoading by mutableStateOf(false)
    /**
     * A null value means no result is shown. It is reset when a request starts, when a request
     * fails and when the user clears the translation.
     */
    private var translatedText by mutableStateOf<String?>(null)
    private var currentSourceText by mutableStateOf("")
    private var currentSourceLang by mutableStateOf("自动检测")
    private var currentTargetLang by mutableStateOf("中文")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            AllInTransTheme {
                val languageViewModel: LanguageViewModel = viewModel()
                // These flags live only in the composition. If the activity is recreated they
                // start false again, and the LaunchedEffect below restores canEnterApp from the
                // stored preference.
                val showPrivacyDialog = remember { mutableStateOf(false) }
                val canEnterApp = remember { mutableStateOf(false) }
                val showPrivacyWebView = remember { mutableStateOf(false) }
                val showTermsWebView = remember { mutableStateOf(false) }

                // 屏幕初始化时加载语言列表和隐私弹窗状态
                LaunchedEffect(Unit) {
                    if (!PreferencesManager.hasAgreedPrivacy(this@MainActivity)) {
                        showPrivacyDialog.value = true
                    } else {
                        canEnterApp.value = true
                    }
                    // The list is loaded only when it is empty, so a language list the ViewModel
                    // already holds is not fetched again.
                    if (languageViewModel.languages.value.isEmpty()) {
                        languageViewModel.loadLanguages()
                    }
                }

                // 隐私弹窗展示与交互
                if (showPrivacyDialog.value && !showPrivacyWebView.value && !showTermsWebView.value) {
                    // The dialog is hidden while either WebView is open. showPrivacyDialog stays
                    // true meanwhile, so onBack from a WebView brings the dialog back.
                    PrivacyAgreementDialog(
                        onAgree = {
                            PreferencesManager.setPrivacyAgreed(this@MainActivity, true)
                            showPrivacyDialog.value = false
                            canEnterApp.value = true
                        },
                        onDisagree = {
                            finish()
                        },
                        onOpenPrivacy = { showPrivacyWebView.value = true },
                        onOpenTerms = { showTermsWebView.value = true }
                    )
                }

                // WebView 弹窗切换
                if (showPrivacyWebView.value) {
                    // The URL is built by plain string concatenation, so baseUrl must end with a
                    // slash for the path to be well formed.
                    WebViewScreen(
                        title = "隐私政策",
                        url = ApiClient.baseUrl + "static/privacy.html",
                        onBack = { showPrivacyWebView.value = false }
                    )
                }
                if (showTermsWebView.value) {
                    WebViewScreen(
                        title = "用户协议",
                        url = ApiClient.baseUrl + "static/terms.html",
                        onBack = { showTermsWebView.value = false }
                    )
                }

                // 只有同意隐私后才允许进入应用主界面
                if (canEnterApp.value) {
                    // The history ViewModel is obtained only after the user has agreed.
                    val translationHistoryViewModel: TranslationHistoryViewModel = viewModel()
                    MainScreen(
                        onTranslate = { sourceText, sourceLang, targetLang ->
                            // 保存当前输入参数
                            currentSourceText = sourceText
                            currentSourceLang = sourceLang
                            currentTargetLang = targetLang
                            // 执行实际的翻译逻辑
                            translateText(sourceText, sourceLang, targetLang, languageViewModel, translationHistoryViewModel)
                        },
                        isLoading = isLoading,
                        translatedText = translatedText,
                        onHistoryItemClick = { historyItem ->
                            // 点击历史记录的回调，设置翻译结果
                            translatedText = historyItem.translatedText
                        },
                        onClearTranslation = {
                            // 清空翻译结果
                            translatedText = null
                        },
                        onExitApp = {
                            // 退出应用
                            finish()
                        }
                    )
                }
            }
        }
    }

    /**
     * Validates the input, shows the loading state and runs the request in lifecycleScope. All
     * results reach the UI through isLoading and translatedText, not through a return value.
     */
    private fun translateText(
        sourceText: String,
        sourceLang: String,
        targetLang: String,
        languageViewModel: LanguageViewModel,
        translationHistoryViewModel: TranslationHistoryViewModel
    ) {
        // Blank or whitespace-only input shows a toast and returns before any state changes or a
        // request is made.
        if (sourceText.isBlank()) {
            Toast.makeText(this, "请输入要翻译的文本", Toast.LENGTH_SHORT).show()
            return
        }
        // Loading is set and the previous result cleared before the coroutine starts, so the
        // screen does not keep showing stale text while waiting.
        isLoading = true
        translatedText = null
        lifecycleScope.launch {
            try {
                val languages = languageViewModel.languages.value
                // Display names are matched against the loaded list, and the first entry with that
                // name wins. If the list has not loaded yet, both lookups are null and the
                // fallbacks below apply.
                val sourceLanguage = languages.find { it.name == sourceLang }
                val targetLanguage = languages.find { it.name == targetLang }
                // 确保语言代码正确传递
                val sourceLangCode = if (sourceLanguage?.code != null) {
                    sourceLanguage.code
                } else {
                    // 如果在数据中找不到对应语言，根据语言名称设置默认代码
                    when (sourceLang) {
                        "自动检测" -> "auto"
                        else -> "auto"
                    }
                }
                // 确保目标语言代码正确映射
                val targetLangCode = if (targetLanguage?.code != null) {
                    targetLanguage.code
                } else {
                    // 如果在数据中找不到对应语言，根据语言名称设置默认代码
                    when (targetLang) {
                        "中文" -> "zh"
                        "英语", "英文" -> "en"
                        "泰文", "泰语" -> "th"
                        "印尼文", "印尼语" -> "id"
                        "马来文", "马来语" -> "ms"
                        "越南文", "越南语" -> "vi"
                        else -> "zh"
                    }
                }
                Log.d("MainActivity", "翻译参数: sourceLang=$sourceLang($sourceLangCode) -> targetLang=$targetLang($targetLangCode)")
                // The two codes and the text are each sent as separate text/plain request bodies.
                val sourceLangBody = sourceLangCode.toRequestBody("text/plain".toMediaType())
                val targetLangBody = targetLangCode.toRequestBody("text/plain".toMediaType())
                val textBody = sourceText.toRequestBody("text/plain".toMediaType())
                val response = ApiClient.apiService.translateText(sourceLangBody, targetLangBody, textBody)
                if (response.isSuccessful) {
                    val responseBody = response.body()
                    // A successful HTTP status is not enough: the body must be present and its ok
                    // flag true. If output is missing or empty, the placeholder "翻译结果为空" is shown
                    // and also saved as the result.
                    if (responseBody != null && responseBody.ok) {
                        translatedText = responseBody.result?.output?.firstOrNull() ?: "翻译结果为空"
                        // 保存翻译历史记录，使用原始输入的语言
                        if (translatedText != null && sourceText.isNotBlank()) {
                            // History stores the display names the user picked, not the resolved
                            // codes, with type "text".
                            translationHistoryViewModel.addHistory(
                                context = this@MainActivity,
                                sourceText = sourceText,
                                translatedText = translatedText!!,
                                sourceLang = sourceLang, // 使用原始的源语言
                                targetLang = targetLang, // 使用原始的目标语言
                                type = "text"
                            )
                        }
                    } else {
                        // This covers an HTTP success where the body is null or ok is false.
                        Toast.makeText(this@MainActivity, "服务异常翻译失败，请稍后重试", Toast.LENGTH_SHORT).show()
                        translatedText = null
                    }
                } else {
                    // This covers a non-successful HTTP status.
                    Toast.makeText(this@MainActivity, "服务异常翻译失败，请稍后重试", Toast.LENGTH_SHORT).show()
                    translatedText = null
                }
            } catch (e: Exception) {
                // Any exception thrown while building or executing the request ends here, with the
                // same message as a service failure.
                Toast.makeText(this@MainActivity, "服务异常翻译失败，请稍后重试", Toast.LENGTH_SHORT).show()
                translatedText = null
            } finally {
                // Runs on every path, so the loading state is cleared whether the request
                // succeeds, fails or throws.
                isLoading = false
            }
        }
    }
}
