/*
 * Exercises MainActivity's documents tab end to end. A fresh user is registered through the
 * activity's LoginViewModel, and a small PDF written to the cache is returned as the picker's
 * result. The tests then follow the task list, preview pages, download and error states. The
 * service rule extends ConsentedStandIn and runs first, so consent and the base URL exist before
 * the activity starts. Waits poll the semantics tree for up to 20 seconds, since the service
 * answers on other threads.
 */
package com.taldezo.ai.documents

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Environment
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.taldezo.ai.ConsentedStandIn
import com.taldezo.ai.MainActivity
import com.taldezo.ai.api.ApiClient
import com.taldezo.ai.ui.compose.common.viewmodel.LoginViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import java.io.File

@RunWith(AndroidJUnit4::class)
class DocumentsTest {
    @get:Rule(order = 0)
    val service = object : ConsentedStandIn() {
        // Runs the inherited setup first, then empties FileProvider's cache, so each test's new
        // cache folders are resolved again.
        override fun before() {
            super.before()
            // FileProvider keeps its roots per authority for the JVM; each test's app has new folders.
            ReflectionHelpers.getStaticField<HashMap<*, *>>(FileProvider::class.java, "sCache").clear()
        }
    }

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Waits for a node found by text, or by content description when byDescription is true.
     */
    private fun await(text: String, byDescription: Boolean = false) = rule.waitUntil(20_000) {
        (if (byDescription) rule.onAllNodesWithContentDescription(text) else rule.onAllNodesWithText(text))
            .fetchSemanticsNodes().isNotEmpty()
    }

    /** Registers (and so logs in) a fresh user, opens the documents tab and uploads one PDF. */
    private fun uploadAsNewUser(name: String): LoginViewModel {
        // Fetches the activity-scoped LoginViewModel. The test relies on this being the instance
        // the documents tab observes.
        val login = ViewModelProvider(rule.activity)[LoginViewModel::class.java]
        // The result callback is ignored. The following await only passes once the tab shows its
        // logged-in upload button.
        rule.runOnUiThread { login.register("doc" + System.nanoTime(), "pw123456") { _, _ -> } }
        rule.onNodeWithText("文档").performClick()
        await("选择文档并上传")
        val file = File(rule.activity.cacheDir, name).apply {
            // Minimal PDF text describing one page of 200 by 300.
            writeText("%PDF-1.4\n1 0 obj << /Type /Page /MediaBox [0 0 200 300] >> endobj\n%%EOF\n")
        }
        rule.onNodeWithText("选择文档并上传").performClick()
        // Robolectric records the picker launch instead of opening it. The result is then
        // delivered directly with a file URI, going through the same callback a real pick would.
        val picker = shadowOf(rule.activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.action)
        shadowOf(rule.activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        await(name)
        return login
    }

    @Test
    fun uploadedTaskShowsProgressUntilCompleted_deleteRemovesIt() {
        uploadAsNewUser("report.pdf")
        // The text moving from 0% to 100% shows that the list keeps refreshing the task's status.
        await("翻译中 0%")
        await("已完成 100%")
        rule.onNodeWithContentDescription("删除").performClick()
        await("暂无翻译任务")
        rule.onNodeWithText("report.pdf").assertDoesNotExist()
    }

    @Test
    fun openShowsBothTabsPages_downloadOpensViewerThroughProvider() {
        uploadAsNewUser("paper.pdf")
        await("已完成 100%")
        rule.onNodeWithText("paper.pdf").performClick()
        // Preview pages are found by content description, first on the original tab and then on
        // the translation tab.
        await("原文第1页", byDescription = true)
        rule.onNodeWithText("译文").performClick()
        await("译文第1页", byDescription = true)

        rule.onNodeWithContentDescription("下载").performClick()
        var viewer: Intent? = null
        rule.waitUntil(20_000) {
            // Drains every activity start recorded so far and keeps the first ACTION_VIEW intent.
            rule.onAllNodesWithText("译文").fetchSemanticsNodes() // lets the main looper run
            viewer = generateSequence { shadowOf(rule.activity).nextStartedActivity }
                .firstOrNull { it.action == Intent.ACTION_VIEW }
            viewer != null
        }
        // The viewer gets a content URI under the app's .fileprovider authority, not a file URI.
        assertEquals("content", viewer!!.data!!.scheme)
        assertEquals(rule.activity.packageName + ".fileprovider", viewer!!.data!!.authority)
        // The file lands in the app's external Downloads folder with a translated_ prefix, so
        // paper.pdf becomes translated_paper.pdf.
        val saved = File(rule.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "translated_paper.pdf")
        assertTrue(saved.length() > 0)
    }

    @Test
    fun failedPreviewShowsErrorWithRetry() {
        val login = uploadAsNewUser("gone.pdf")
        await("已完成 100%")
        // The task disappears on the service while the list still shows it: both previews fail.
        runBlocking {
            // Calls the API directly from the test. single() also checks that this fresh user has
            // exactly one task.
            val task = ApiClient.apiService.getDocumentList(login.userId.value).body()!!.list!!.single()
            ApiClient.apiService.deleteDocument(task.id!!)
        }
        rule.onNodeWithText("gone.pdf").performClick()
        await("原文加载失败")
        rule.onNodeWithText("重新加载").assertExists()
    }

    @Test
    fun loggedOutTabAsksToLogIn() {
        // No user is registered in this test, so the tab shows its logged-out prompt.
        rule.onNodeWithText("文档").performClick()
        rule.onNodeWithText("登录后即可使用文档翻译").assertExists()
        rule.onNodeWithText("去登录").performClick()
        await("没有账号？立即注册")
    }
}
