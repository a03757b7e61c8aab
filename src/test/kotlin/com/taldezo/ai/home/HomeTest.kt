/*
 * Drives MainActivity's home screen through Compose test rules on a tall 400x1200dp screen:
 * swapping and picking languages, translating through the service stub, tapping, deleting and
 * clearing history, toasts for blank input or a failed call, and back navigation. The service rule
 * is at order 0, outside the compose rule, so it is in place before the activity launches. The
 * private helpers wrap the repeated steps: finding the translate button, typing input, picking a
 * language through the search field, pressing back and waiting for a toast.
 */
package com.taldezo.ai.home

import android.os.Looper
import androidx.compose.ui.test.assertHasNoClickAction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.taldezo.ai.ConsentedStandIn
import com.taldezo.ai.MainActivity
import com.taldezo.ai.awaitText
import com.taldezo.ai.ui.compose.common.viewmodel.TranslationHistoryViewModel
import com.taldezo.ai.utils.PreferencesManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import stubs.TranslationServiceStub

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w400dp-h1200dp")
class HomeTest {
    @get:Rule(order = 0)
    val service = ConsentedStandIn()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Polls for up to ten seconds and idles the main looper on each pass, so a toast posted from
     * the call's callback gets shown.
     */
    private fun awaitToast(text: String) = rule.waitUntil(10_000) {
        shadowOf(Looper.getMainLooper()).idle()
        ShadowToast.getTextOfLatestToast() == text
    }

    /**
     * Needs a click action and no selectable state, so a selectable node with the same text 翻译 is
     * not matched.
     */
    private val translateButton get() = rule.onNode(hasText("翻译") and hasClickAction() and !isSelectable())

    private fun input(text: String) = rule.onNodeWithText("输入要翻译的文本").performTextInput(text)

    /**
     * Opens the picker by tapping the side's current name, filters by the query, taps the row,
     * then waits until the chosen name shows on the home screen.
     */
    private fun pick(button: String, query: String, row: String) {
        rule.onNodeWithText(button).performClick()
        rule.onNodeWithText("搜索语言").performTextInput(query)
        rule.onNodeWithText(row).performClick()
        rule.awaitText(row)
    }

    private fun back() {
        rule.waitForIdle()
        // Back is dispatched on the UI thread after idling, so the screen has settled before it
        // handles the press.
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
    }

    @Test
    fun pickedLanguagesTranslateAndGoToHistory() {
        rule.awaitText("自动检测")
        // Auto-detect can't become the target: with it as the source, swap leaves both sides.
        rule.onNodeWithContentDescription("交换语言").performClick()
        assertTrue(rule.onNodeWithText("自动检测").fetchSemanticsNode().boundsInRoot.left <
            rule.onNodeWithText("中文").fetchSemanticsNode().boundsInRoot.left)
        pick("自动检测", "english", "英文")
        pick("中文", "thai", "泰文")
        input("hello")
        translateButton.performClick()
        rule.awaitText("英文 → 泰文 · 刚刚")
        // The stub's reply shows twice, as the result and in the new history entry.
        assertEquals(2, rule.onAllNodesWithText("[th] hello").fetchSemanticsNodes().size)
    }

    @Test
    fun pickerGroupsByPinyinAndSearches() {
        rule.awaitText("自动检测")
        rule.onNodeWithText("自动检测").performClick()
        rule.onNodeWithText("自动识别").assertExists()
        rule.onNodeWithText("常用语言").assertExists()
        // The target side holds 中文, so its hot chip can't be chosen on the source side.
        rule.onAllNodesWithText("中文")[1].assertHasNoClickAction()
        // The letter headers and the names under them must run top to bottom in this order: M,
        // then T, then Y with three names.
        val tops = listOf("M", "马来文", "T", "泰文", "Y", "印尼文", "英文", "越南文").map {
            rule.onNodeWithText(it).fetchSemanticsNode().boundsInRoot.top
        }
        assertEquals(tops.sorted(), tops)
        rule.onNodeWithText("搜索语言").performTextInput("viet")
        rule.onNodeWithText("越南文").assertExists()
        // The search hides the headers and names that don't match, here Y and 英文.
        rule.onNodeWithText("Y").assertDoesNotExist()
        rule.onNodeWithText("英文").assertDoesNotExist()
        rule.onNodeWithContentDescription("关闭").performClick()
        rule.onNodeWithText("中文").performClick()
        rule.onNodeWithText("常用语言").assertExists()
        // The target picker keeps the common languages but offers no auto option.
        rule.onNodeWithText("自动识别").assertDoesNotExist()
    }

    @Test
    fun historyTapDeleteClearAndNameFallbacks() {
        // This is the activity's own view model instance, so entries added here show on screen.
        val history = ViewModelProvider(rule.activity)[TranslationHistoryViewModel::class.java]
        rule.runOnUiThread {
            history.addHistory(rule.activity, "jp", "old-jp", "英语", "日语")
            history.addHistory(rule.activity, "th", "old-th", "英语", "泰语")
        }
        rule.awaitText("old-th")
        // Names the language list lacks fall back: 泰语 -> th, anything unknown -> zh.
        rule.onNodeWithText("old-th").performClick()
        // Tapping the entry brings its text back onto the page, which gives a second node.
        assertEquals(2, rule.onAllNodesWithText("old-th").fetchSemanticsNodes().size)
        translateButton.performClick()
        rule.awaitText("[th] th")
        rule.onNodeWithText("old-jp").performClick()
        translateButton.performClick()
        rule.awaitText("[zh] jp")
        rule.onAllNodesWithContentDescription("删除").onFirst().performClick()
        // Deleting the top row leaves a single 英语 → 日语 row.
        rule.onAllNodesWithText("英语 → 日语", substring = true).fetchSemanticsNodes().size.let { assertEquals(1, it) }
        rule.onNodeWithText("清空").performClick()
        rule.onNodeWithText("翻译历史").assertDoesNotExist()
        // Clearing also empties the stored history string.
        assertEquals("", PreferencesManager.getTranslationHistory(rule.activity))
    }

    @Test
    fun blankInputAndFailedCallShowToasts() {
        translateButton.performClick()
        assertEquals("请输入要翻译的文本", ShadowToast.getTextOfLatestToast())
        // Every translate call now answers 500 with an empty JSON object.
        TranslationServiceStub.override("/api/text/translate", 500, "{}")
        input("hello")
        // The keyboard's action starts translation, as the button does.
        rule.onNodeWithText("hello").performImeAction()
        awaitToast("服务异常翻译失败，请稍后重试")
        // A failed call adds nothing to history.
        rule.onNodeWithText("翻译历史").assertDoesNotExist()
    }

    @Test
    fun backResetsThenExitsFromInitialHome() {
        rule.onNodeWithText("我的").performClick()
        // Back from the 我的 tab returns to home, and the activity stays alive.
        back()
        translateButton.assertExists()
        assertFalse(rule.activity.isFinishing)
        input("abc")
        back()
        // With text in the field, back clears it instead of exiting. Only the third press, on the
        // initial home, finishes the activity.
        rule.onNodeWithText("abc").assertDoesNotExist()
        assertFalse(rule.activity.isFinishing)
        back()
        assertTrue(rule.activity.isFinishing)
    }
}
