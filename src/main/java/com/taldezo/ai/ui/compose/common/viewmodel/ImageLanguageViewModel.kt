/*
 * Holds the language choices for image translation as observable state for Compose screens.
 * loadLanguages runs a request in viewModelScope and publishes the server's list into languages.
 * When that list is empty, the response status fails or an exception is thrown, it publishes a
 * fixed local list instead. isLoading is true only while that request is in flight.
 */
package com.taldezo.ai.ui.compose.common.viewmodel

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.taldezo.ai.api.ApiClient
import com.taldezo.ai.api.models.LanguageItem
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class ImageLanguageViewModel : ViewModel() {
    /**
     * Starts empty, so collectors see an empty list until the first loadLanguages call completes.
     * Only this class writes it, and callers read the read-only languages view.
     */
    private val _languages = MutableStateFlow<List<LanguageItem>>(emptyList())
    val languages: StateFlow<List<LanguageItem>> = _languages.asStateFlow()
    
    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()
    
    /**
     * 加载图片翻译语言列表
     */
    fun loadLanguages() {
        // Each call launches a new coroutine tied to the ViewModel, so the request is cancelled if
        // the ViewModel is cleared.
        viewModelScope.launch {
            _isLoading.value = true
            try {
                val response = ApiClient.apiService.getImageLanguages()
                
                if (response.isSuccessful) {
                    // A null body, null data or null list all collapse to an empty list. For
                    // example, a successful response whose data is null reaches the fallback
                    // branch below.
                    val languageList = response.body()?.data?.list ?: emptyList()
                    
                    if (languageList.isNotEmpty()) {
                        _languages.value = languageList
                    } else {
                        Log.w("ImageLanguageViewModel", "图片翻译语言列表为空，使用默认列表")
                        _languages.value = getDefaultLanguages()
                    }
                } else {
                    // A non-success status such as 404 lands here. The code and message are
                    // logged, and the defaults replace whatever list was shown before.
                    Log.e("ImageLanguageViewModel", "图片翻译语言列表API失败: ${response.code()} - ${response.message()}")
                    _languages.value = getDefaultLanguages()
                }
            } catch (e: Exception) {
                Log.e("ImageLanguageViewModel", "获取图片翻译语言列表异常: ${e.message}", e)
                _languages.value = getDefaultLanguages()
            } finally {
                // Runs after success, failure and exception alike, so isLoading does not stay true
                // once this request ends.
                _isLoading.value = false
            }
        }
    }
    
    /**
     * 获取默认语言列表
     */
    private fun getDefaultLanguages(): List<LanguageItem> {
        // Builds a new fifteen-entry list on every call, with the auto entry first.
        return listOf(
            LanguageItem("auto", "自动检测", "Auto"),
            LanguageItem("zh", "中文", "Chinese"),
            LanguageItem("en", "英语", "English"),
            LanguageItem("ja", "日语", "Japanese"),
            LanguageItem("fr", "法语", "French"),
            LanguageItem("ru", "俄语", "Russian"),
            LanguageItem("ko", "韩语", "Korean"),
            LanguageItem("pt", "葡萄牙语", "Portuguese"),
            LanguageItem("th", "泰语", "Thai"),
            LanguageItem("es", "西班牙语", "Spanish"),
            LanguageItem("it", "意大利语", "Italian"),
            LanguageItem("hi", "印地语", "Hindi"),
            LanguageItem("pl", "波兰语", "Polish"),
            LanguageItem("vi", "越南语", "Vietnamese"),
            LanguageItem("id", "印尼语", "Indonesian")
        )
    }
}
