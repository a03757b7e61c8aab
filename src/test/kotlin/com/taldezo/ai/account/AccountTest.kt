/*
 * Drives MainActivity's Compose UI against the service that ConsentedStandIn installs, with
 * consent already saved. It checks the account flow and the profile's web pages end to end. Rule
 * order matters: order 0 runs before the activity rule, so the base URL and consent are in place
 * when MainActivity starts. The first test covers register, duplicate name, wrong password,
 * unknown user and the documents lock after logout. The second reads the URL that each profile
 * page loads.
 */
package com.taldezo.ai.account

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.taldezo.ai.ConsentedStandIn
import com.taldezo.ai.MainActivity
import com.taldezo.ai.awaitText
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class AccountTest {
    @get:Rule(order = 0)
    val service = ConsentedStandIn()

    /**
     * Launches MainActivity after the order-0 rule has run.
     */
    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Clears each field before typing, since a field may still hold text from an earlier submit on
     * the same form. Fields are found by their label text.
     */
    private fun submit(user: String, password: String, button: String) {
        rule.onNodeWithText("用户名").performTextClearance()
        rule.onNodeWithText("用户名").performTextInput(user)
        rule.onNodeWithText("密码").performTextClearance()
        rule.onNodeWithText("密码").performTextInput(password)
        rule.onNodeWithText(button).performClick()
    }

    /**
     * waitForIdle lets the WebView be created and loadUrl run before loadedUrl searches the view
     * tree.
     */
    private fun page(): String? { rule.waitForIdle(); return loadedUrl(rule.activity) }

    /**
     * Sends a system back through the activity's dispatcher, which reaches the screens'
     * BackHandlers.
     */
    private fun back() = rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }

    @Test
    fun registerLoginErrorsAndLogout() {
        // nanoTime makes the name new on every run, so the first register cannot hit the duplicate
        // error.
        val user = "u" + System.nanoTime()
        rule.onNodeWithText("我的").performClick()
        rule.onNodeWithText("登录 / 注册").performClick()
        rule.onNodeWithText("没有账号？立即注册").performClick()
        submit(user, "pw123456", "注册")
        rule.awaitText("已登录")
        rule.onNodeWithText("退出登录").performClick()
        rule.awaitText("未登录")

        rule.onNodeWithText("登录 / 注册").performClick()
        rule.onNodeWithText("没有账号？立即注册").performClick()
        submit(user, "pw123456", "注册")
        rule.awaitText(DUPLICATE_MESSAGE)
        // Leaves the register form, so the login/register entry can be clicked again.
        back()

        rule.onNodeWithText("登录 / 注册").performClick()
        submit(user, "wrong", "登录")
        rule.awaitText("密码错误，请重试")
        submit(user + "x", "pw123456", "登录")
        rule.awaitText("用户名不存在，请检查")
        submit(user, "pw123456", "登录")
        rule.awaitText("已登录")
        rule.onNodeWithText("文档").performClick()
        // Checks the current frame without waiting, which is enough because 已登录 has already
        // appeared.
        rule.onNodeWithText(DOCS_LOCKED).assertDoesNotExist()
        rule.onNodeWithText("我的").performClick()
        rule.onNodeWithText("退出登录").performClick()
        rule.awaitText("未登录")
        rule.onNodeWithText("文档").performClick()
        rule.onNodeWithText(DOCS_LOCKED).assertExists()
    }

    @Test
    fun profilePagesOpenAndBackCloses() {
        rule.onNodeWithText("我的").performClick()
        rule.onNodeWithText("隐私政策").performClick()
        // The privacy page URL is the service's base URL plus static/privacy.html.
        assertEquals(service.baseUrl + "static/privacy.html", page())
        back()
        rule.onNodeWithText("服务协议").performClick()
        assertEquals(service.baseUrl + "static/terms.html", page())
        rule.onNodeWithContentDescription("返回").performClick()
        rule.onNodeWithText("关于我们").performClick()
        rule.onNodeWithText("关于我们").assertExists()
        // The about page replaces the profile screen, so 未登录 is gone until back returns to it.
        rule.onNodeWithText("未登录").assertDoesNotExist()
        back()
        rule.onNodeWithText("未登录").assertExists()
    }

    private companion object {
        const val DUPLICATE_MESSAGE = "用户名已存在"
        const val DOCS_LOCKED = "登录后即可使用文档翻译"
    }
}
