/*
 * Calls LoginViewModel and the two language view models directly against the service stub, with
 * per-path overrides choosing each answer, and checks the failure messages and the fallback lists.
 * Overrides are cleared after each test so none carries into the next. Replies come on OkHttp
 * threads, so await and result drain the main looper until the callback or the state has arrived.
 */
package com.taldezo.ai.service

import android.os.Looper
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.taldezo.ai.ui.compose.common.viewmodel.ImageLanguageViewModel
import com.taldezo.ai.ui.compose.common.viewmodel.LanguageViewModel
import com.taldezo.ai.ui.compose.common.viewmodel.LoginViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import stubs.TranslationServiceStub

@RunWith(AndroidJUnit4::class)
class ServiceRulesTest {
    @Before fun setUp() { TranslationServiceStub.installForApp() }

    @After fun tearDown() = TranslationServiceStub.clearOverrides()

    /** Runs main-looper messages until [done] holds (the calls finish on OkHttp threads). */
    private fun await(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /**
     * Turns a callback-style call into its (ok, message) pair. The loop in await ends only once
     * the callback has stored one.
     */
    private fun result(call: ((Boolean, String?) -> Unit) -> Unit): Pair<Boolean, String?> {
        var r: Pair<Boolean, String?>? = null
        call { ok, message -> r = ok to message }
        await { r != null }
        return r!!
    }

    @Test
    fun loginErrorBodiesMapToTheAppsTexts() {
        // An empty body or one without a message gives the generic text, and a JSON message is
        // shown as it is. Plain text passes through, except 用户名不存在, which gets a hint added.
        val cases = listOf(
            "" to "登录失败，请重试",
            """{"message":"账号已锁定"}""" to "账号已锁定",
            "用户名不存在" to "用户名不存在，请检查",
            """{"ok":false}""" to "登录失败，请重试",
            "维护中" to "维护中"
        )
        for ((body, text) in cases) {
            TranslationServiceStub.override("/api/auth/login", 401, body)
            assertEquals(false to text, result { LoginViewModel().login("anyone", "pw", it) })
        }
    }

    @Test
    fun emptyOrFailedLanguageListsFallBackToDefaults() {
        val answers = listOf(
            200 to """{"ok":true,"data":{"list":[{"code":"xx","name":"测试语","name_en":"Test"}]}}""",
            200 to """{"ok":true,"data":{"list":[]}}""",
            500 to """{"ok":false}""",
            200 to "not json"
        )
        for ((status, body) in answers) {
            TranslationServiceStub.override("/api/languages", status, body)
            TranslationServiceStub.override("/api/languages/image", status, body)
            val text = LanguageViewModel().apply { loadLanguages() }
            val image = ImageLanguageViewModel().apply { loadLanguages() }
            // The defaults are non-empty too, so this wait ends on every answer.
            await { text.languages.value.isNotEmpty() && image.languages.value.isNotEmpty() }
            val served = body.contains("xx")
            // Only the first answer serves a list. The other three fall back to seven text
            // languages, with 自动检测 first.
            assertEquals(if (served) listOf("测试语") else listOf("自动检测", "中文", "英文", "泰文", "越南文", "印尼文", "马来文"),
                text.languages.value.map { it.name })
            // The image defaults hold fifteen entries, with 英语 at index 2.
            assertEquals(if (served) 1 else 15, image.languages.value.size)
            if (!served) assertEquals("英语", image.languages.value[2].name)
        }
    }
}
