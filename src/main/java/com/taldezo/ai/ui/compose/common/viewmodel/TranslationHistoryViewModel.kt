/*
 * Keeps translation history entries in memory, newest first and capped at 50, and mirrors them to
 * preferences as a JSON array string. loadHistory parses the stored string into the flow.
 * addHistory and deleteHistory edit the flow's current list and write it back, while clearHistory
 * empties both the list and storage. A mutation that runs before loadHistory has filled the flow
 * starts from an empty list, so its save replaces whatever was stored. Every failure is caught and
 * logged and leaves the flow's value as it was at that point.
 */
package com.taldezo.ai.ui.compose.common.viewmodel

import android.content.Context
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.taldezo.ai.utils.PreferencesManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID

class TranslationHistoryViewModel : ViewModel() {
    
    private val _historyItems = MutableStateFlow<List<TranslationHistoryItem>>(emptyList())
    val historyItems: StateFlow<List<TranslationHistoryItem>> = _historyItems.asStateFlow()
    
    /**
     * The cap holds because addHistory removes at most one entry per call, right after adding one.
     */
    private val maxHistorySize = 50 // 最大保存历史记录数量
    
    /**
     * 加载历史记录
     */
    fun loadHistory(context: Context) {
        viewModelScope.launch {
            try {
                val historyJson = PreferencesManager.getTranslationHistory(context)
                // An empty stored string leaves the current flow value untouched rather than
                // resetting it.
                if (historyJson.isNotEmpty()) {
                    val items = parseHistoryJson(historyJson)
                    // Sorting newest first matches the order addHistory keeps, where index 0 is
                    // the latest entry.
                    _historyItems.value = items.sortedByDescending { it.timestamp } // 按时间倒序排列
                }
            } catch (e: Exception) {
                Log.e("TranslationHistoryViewModel", "加载历史记录失败", e)
            }
        }
    }
    
    /**
     * 添加历史记录
     */
    fun addHistory(
        context: Context,
        sourceText: String,
        translatedText: String,
        sourceLang: String,
        targetLang: String,
        type: String = "text"
    ) {
        viewModelScope.launch {
            try {
                val newItem = TranslationHistoryItem(
                    id = UUID.randomUUID().toString(),
                    sourceText = sourceText,
                    translatedText = translatedText,
                    sourceLang = sourceLang,
                    targetLang = targetLang,
                    timestamp = System.currentTimeMillis(),
                    type = type
                )
                
                // Works on a copy, so the list the flow currently holds is never mutated in place.
                val currentItems = _historyItems.value.toMutableList()
                
                // 将新记录添加到列表开头（最新的在最前面）
                currentItems.add(0, newItem)
                
                // 限制历史记录数量，删除最旧的记录
                if (currentItems.size > maxHistorySize) {
                    // The last element is the oldest because new entries go to index 0. For
                    // example, 51 entries become 50 here.
                    currentItems.removeAt(currentItems.size - 1)
                }
                
                _historyItems.value = currentItems
                
                // 持久化保存
                saveHistory(context, currentItems)
                
            } catch (e: Exception) {
                Log.e("TranslationHistoryViewModel", "保存历史记录失败", e)
            }
        }
    }
    
    /**
     * 删除历史记录
     */
    fun deleteHistory(context: Context, itemId: String) {
        viewModelScope.launch {
            try {
                val currentItems = _historyItems.value.toMutableList()
                // Removes every entry with a matching id. An unknown id leaves the list unchanged,
                // but it is still saved.
                currentItems.removeAll { it.id == itemId }
                _historyItems.value = currentItems
                
                // 持久化保存
                saveHistory(context, currentItems)
                
            } catch (e: Exception) {
                Log.e("TranslationHistoryViewModel", "删除历史记录失败", e)
            }
        }
    }
    
    /**
     * 清空所有历史记录
     */
    fun clearHistory(context: Context) {
        viewModelScope.launch {
            try {
                // Memory is cleared before storage. If the storage call throws, the list stays
                // empty while old data may remain stored.
                _historyItems.value = emptyList()
                PreferencesManager.clearTranslationHistory(context)
            } catch (e: Exception) {
                Log.e("TranslationHistoryViewModel", "清空历史记录失败", e)
            }
        }
    }
    
    /**
     * 将历史记录序列化为JSON并保存
     */
    private fun saveHistory(context: Context, items: List<TranslationHistoryItem>) {
        try {
            val jsonArray = JSONArray()
            // Each entry is written under the same keys that parseHistoryJson reads back.
            items.forEach { item ->
                val jsonObject = JSONObject().apply {
                    put("id", item.id)
                    put("sourceText", item.sourceText)
                    put("translatedText", item.translatedText)
                    put("sourceLang", item.sourceLang)
                    put("targetLang", item.targetLang)
                    put("timestamp", item.timestamp)
                    put("type", item.type)
                }
                jsonArray.put(jsonObject)
            }
            
            val historyJson = jsonArray.toString()
            PreferencesManager.saveTranslationHistory(context, historyJson)
        } catch (e: Exception) {
            // Only logged. The flow was already updated, so memory and storage can differ after a
            // failure.
            Log.e("TranslationHistoryViewModel", "保存历史记录JSON失败", e)
        }
    }
    
    /**
     * 解析历史记录JSON
     */
    private fun parseHistoryJson(json: String): List<TranslationHistoryItem> {
        val items = mutableListOf<TranslationHistoryItem>()
        try {
            // Any malformed entry or missing key throws and ends the loop. Entries parsed before
            // it are still returned.
            val jsonArray = JSONArray(json)
            for (i in 0 until jsonArray.length()) {
                val jsonObject = jsonArray.getJSONObject(i)
                val item = TranslationHistoryItem(
                    id = jsonObject.getString("id"),
                    sourceText = jsonObject.getString("sourceText"),
                    translatedText = jsonObject.getString("translatedText"),
                    sourceLang = jsonObject.getString("sourceLang"),
                    targetLang = jsonObject.getString("targetLang"),
                    timestamp = jsonObject.getLong("timestamp"),
                    type = jsonObject.optString("type", "text")
                )
                items.add(item)
            }
        } catch (e: Exception) {
            Log.e("TranslationHistoryViewModel", "解析历史记录JSON失败", e)
        }
        return items
    }
}
