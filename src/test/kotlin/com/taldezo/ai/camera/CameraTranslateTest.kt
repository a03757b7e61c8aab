package com.taldezo.ai.camera

import android.app.Application
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.taldezo.ai.MainActivity
import com.taldezo.ai.utils.PreferencesManager
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import stubs.FakeBackCamera
import stubs.FakeGallery
import stubs.TranslationServiceStub

@OptIn(ExperimentalTestApi::class)
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CameraTranslateTest {
    // Effects queue on a standard test dispatcher that the steps below run on the main thread, as
    // rememberCoroutineScope's do on a phone (the default one resumes them on OkHttp's threads).
    @get:Rule
    val rule = createEmptyComposeRule(StandardTestDispatcher())
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private lateinit var scenario: ActivityScenario<MainActivity>

    @Before
    fun setUp() {
        TranslationServiceStub.installForApp()
        PreferencesManager.setPrivacyAgreed(app, true)
        FakeBackCamera.install(app)
    }

    @After
    fun tearDown() {
        scenario.close()
        TranslationServiceStub.clearOverrides()
        FakeBackCamera.shutdownCameraX()
    }

    /** The node [m] once it exists, stepping frames (and so the queued effects) until then. */
    private fun on(m: SemanticsMatcher): SemanticsNodeInteraction {
        rule.waitUntil(20_000) {
            repeat(3) { rule.mainClock.advanceTimeByFrame() }
            rule.onAllNodes(m).fetchSemanticsNodes().isNotEmpty()
        }
        return rule.onAllNodes(m).onLast()
    }

    private fun openCamera() {
        scenario = ActivityScenario.launch(MainActivity::class.java)
        on(hasText("相机")).performClick()
        on(hasText("相册导入"))
    }

    /** Waits for a finished translation: the translated picture with its hint, and no toast since [toasts]. */
    private fun awaitTranslated(toasts: Int = ShadowToast.shownToastCount()) {
        on(hasContentDescription("译文"))
        rule.onNodeWithText("点击屏幕查看原图").assertExists()
        assertEquals(toasts, ShadowToast.shownToastCount())
    }

    private fun pick(current: String, name: String) {
        val toasts = ShadowToast.shownToastCount()
        on(hasText(current)).performClick()
        on(hasText("目标语言"))
        rule.onAllNodesWithText(name).onLast().performClick()
        awaitTranslated(toasts)
        rule.onNodeWithText(name).assertExists()
    }

    @Test
    fun photoAndPickedImageAreTranslated_toggle_languages_retake_failure() {
        openCamera()
        // The picker opened from the source, switched to its 目标语言 tab: the choice is the target.
        on(hasText("自动检测")).performClick()
        on(hasText("目标语言")).performClick()
        rule.onAllNodesWithText("英语").onLast().performClick()
        on(hasText("英语"))
        rule.onNodeWithText("中文").assertDoesNotExist()
        rule.onNodeWithText("自动检测").assertExists()

        // The stand-in rejects a target it does not know, so each success below means a right code.
        on(hasContentDescription("拍照")).performClick()
        awaitTranslated()
        rule.onNodeWithContentDescription("译文").performClick()
        rule.onNodeWithText("点击查看译文").assertExists()
        rule.onNodeWithContentDescription("原图").performClick()
        rule.onNodeWithText("点击屏幕查看原图").assertExists()
        pick("自动检测", "日语")

        // After a retake the old picture is gone: a swap on the live preview starts no translation.
        rule.onNodeWithContentDescription("重拍").performClick()
        rule.onNodeWithContentDescription("译文").assertDoesNotExist()
        rule.onNodeWithContentDescription("交换语言").performClick()
        rule.onNodeWithText("相册导入").performClick()
        scenario.onActivity { assertTrue(FakeGallery.answer(it, FakeGallery.picture(it.cacheDir))) }
        awaitTranslated()
        rule.onNodeWithContentDescription("交换语言").performClick()
        awaitTranslated()
        assertTrue(rule.onNodeWithText("日语").fetchSemanticsNode().boundsInRoot.left <
            rule.onNodeWithText("英语").fetchSemanticsNode().boundsInRoot.left)

        TranslationServiceStub.override("/api/image/translate", 500, "{}")
        rule.onNodeWithContentDescription("交换语言").performClick()
        on(hasContentDescription("译文"))
        assertEquals("服务异常翻译失败，请稍后重试", ShadowToast.getTextOfLatestToast())
        // A success whose body is no picture is a failure too.
        val toasts = ShadowToast.shownToastCount()
        TranslationServiceStub.override("/api/image/translate", 200, "{}")
        rule.onNodeWithContentDescription("交换语言").performClick()
        rule.waitUntil(20_000) {
            rule.mainClock.advanceTimeByFrame()
            ShadowToast.shownToastCount() > toasts
        }
        assertEquals("服务异常翻译失败，请稍后重试", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun namesMissingFromTheListFallBackToTheTable() {
        // A list without "中文": the initial target must still go out as "zh", not "auto" (rejected).
        TranslationServiceStub.override("/api/languages/image", 200,
            """{"ok":true,"data":{"list":[{"code":"en","name":"英语","name_en":"English"}]}}""")
        openCamera()
        on(hasContentDescription("拍照")).performClick()
        awaitTranslated()
    }

    @Test
    fun backInTheResultViewShowsTheImageThenLeaves() {
        openCamera()
        on(hasContentDescription("拍照")).performClick()
        awaitTranslated()
        rule.onNodeWithContentDescription("返回").performClick()
        rule.onNodeWithText("点击屏幕查看原图").assertDoesNotExist()
        rule.onNodeWithContentDescription("重拍").assertDoesNotExist()
        rule.onNodeWithText("相册导入").assertExists()
        rule.onNodeWithContentDescription("返回").performClick()
        on(hasText("我的"))
    }
}
