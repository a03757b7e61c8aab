/*
 * Stores one translation, with its languages and its creation time in epoch milliseconds, and
 * turns that time into a short relative label.
 */
package com.taldezo.ai.ui.compose.common.viewmodel

import android.content.Context
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// 通用数据类
data class TranslationHistoryItem(
    val id: String,
    val sourceText: String,
    val translatedText: String,
    val sourceLang: String,
    val targetLang: String,
    val timestamp: Long,
    val type: String = "text"
) {
    fun getTimeAgo(context: Context): String {
        val now = System.currentTimeMillis()
        // A timestamp in the future gives a negative diff, which lands in the first bucket.
        val diff = now - timestamp

        // Integer division against thresholds of one minute, hour, day and week: a diff of
        // 7,500,000 ms is under a day and gives 2 hours. Items a week old or more show month-day
        // in the default locale; context is unused.
        return when {
            diff < 60000 -> "刚刚"
            diff < 3600000 -> "${diff / 60000} 分钟前"
            diff < 86400000 -> "${diff / 3600000} 小时前"
            diff < 604800000 -> "${diff / 86400000} 天前"
            else -> SimpleDateFormat("MM-dd", Locale.getDefault()).format(Date(timestamp))
        }
    }
}
