/*
 * Checks that TranslationHistoryViewModel keeps only the newest fifty entries, newest first, and
 * that what it saves reads back equal into a fresh instance. The main looper is idled after each
 * step so posted state updates have landed before the list is read.
 */
package com.taldezo.ai.home

import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.taldezo.ai.ui.compose.common.viewmodel.TranslationHistoryViewModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class HistoryRulesTest {
    @Test
    fun keepsNewestFiftyAndRoundTripsThroughPreferences() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val history = TranslationHistoryViewModel()
        // Adds s0 to s50. After trimming, s50 leads and s0 is gone, so s1 is last.
        repeat(51) { history.addHistory(context, "s$it", "t$it", "英文", "中文", if (it == 50) "image" else "text") }
        shadowOf(Looper.getMainLooper()).idle()
        val items = history.historyItems.value
        assertEquals(50, items.size)
        assertEquals(listOf("s50", "s1"), listOf(items.first().sourceText, items.last().sourceText))
        val reloaded = TranslationHistoryViewModel().apply { loadHistory(context) }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(items, reloaded.historyItems.value)
    }
}
