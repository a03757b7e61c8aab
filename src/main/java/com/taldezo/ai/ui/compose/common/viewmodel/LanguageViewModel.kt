/*
 * Exposes the general translation language list as observable state. loadLanguages fetches it
 * through getLanguages in viewModelScope and publishes a non-empty result. On an empty body, a
 * failed status or an exception, it substitutes a fixed seven-entry list. isLoading is toggled
 * around the request.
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

class LanguageViewModel : ViewModel() {
    /**
     * Empty until a load finishes, and written only inside this class.
     */
    private val _languages = MutableStateFlow<List<LanguageItem>>(emptyList())
    val languages: StateFlow<List<LanguageItem>> = _languages.asStateFlow()
    
    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()
    
    /**
     * 加载语言列表
     */
    fun loadLanguages() {
        viewModelScope.launch {
            _isLoading.value = true
            try {
                val response = ApiClient.apiService.getLanguages()
                
                if (response.isSuccessful) {
                    // A null body, null data or null list becomes an empty list and so takes the
                    // default branch.
                    val languageList = response.body()?.data?.list ?: emptyList()
                    
                    if (languageList.isNotEmpty()) {
                        _languages.value = languageList
                    } else {
                        Log.w("LanguageViewModel", "语言列表为空，使用默认列表")
                        _languages.value = getDefaultLanguages()
                    }
                } else {
                    Log.e("LanguageViewModel", "语言列表API失败: ${response.code()} - ${response.message()}")
                    _languages.value = getDefaultLanguages()
                }
            } catch (e: Exception) {
                // Any exception thrown by the call still ends with the defaults published, so the
                // screen has choices to show.
                Log.e("LanguageViewModel", "获取语言列表异常: ${e.message}", e)
                _languages.value = getDefaultLanguages()
            } finally {
                // Clears the flag on every exit path from the try.
                _isLoading.value = false
            }
        }
    }
    
    /**
     * 获取默认语言列表
     */
    private fun getDefaultLanguages(): List<LanguageItem> {
        // Seven entries, starting with the auto entry and ending with ms.
        return listOf(
            LanguageItem("auto", "自动检测", "Auto"),
            LanguageItem("zh", "中文", "Chinese"),
            LanguageItem("en", "英文", "English"),
            LanguageItem("th", "泰文", "Thai"),
            LanguageItem("vi", "越南文", "Vietnamese"),
            LanguageItem("id", "印尼文", "Indonesian"),
            LanguageItem("ms", "马来文", "Malay")
        )
    }
}
