/*
 * Checks the consent prompt that MainActivity shows when no agreement is stored, running under
 * Robolectric. Its service rule sets only the base URL, so unlike AccountTest no consent exists
 * when the activity starts. loadedUrl, also used by AccountTest, finds the page a WebView loaded
 * by walking the activity's view tree. The first test opens both policy links, agrees, and checks
 * the choice survives recreation. The second refuses and checks the activity finishes.
 */
package com.taldezo.ai.account

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.taldezo.ai.MainActivity
import com.taldezo.ai.utils.PreferencesManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import stubs.TranslationServiceStub

/** The page shown in the activity's WebView (Robolectric records loadUrl). */
internal fun loadedUrl(activity: android.app.Activity): String? {
    // Depth-first search. It returns the view itself if it is a WebView, otherwise the first match
    // among its children in order, and null when there is none.
    fun find(v: View): WebView? = v as? WebView
        ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
    // Robolectric's WebView shadow records the last URL given to loadUrl. No page is actually
    // fetched.
    return find(activity.window.decorView)?.let { shadowOf(it).lastLoadedUrl }
}

@RunWith(AndroidJUnit4::class)
class ConsentTest {
    private lateinit var base: String

    /**
     * Stores no consent, so the prompt is what the activity shows first.
     */
    @get:Rule(order = 0)
    val service = object : ExternalResource() {
        override fun before() { base = TranslationServiceStub.installForApp() }
    }

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun firstStartAsksConsent_linksOpenPages_agreeIsStored() {
        rule.onNodeWithText("《隐私政策》").performClick()
        rule.onNodeWithText("隐私政策").assertExists()
        assertEquals(base + "static/privacy.html", loadedUrl(rule.activity))
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        rule.onNodeWithText("《用户协议》").performClick()
        rule.onNodeWithText("用户协议").assertExists()
        assertEquals(base + "static/terms.html", loadedUrl(rule.activity))
        rule.onNodeWithContentDescription("返回").performClick()
        // The in-page back icon returns to the prompt and does not close the activity.
        assertFalse(rule.activity.isFinishing)

        rule.onNodeWithText("同意").performClick()
        rule.onNodeWithText("我的").assertExists()
        assertTrue(PreferencesManager.hasAgreedPrivacy(rule.activity))
        // recreate builds a new activity, showing that the agreement is read back from
        // preferences.
        rule.activityRule.scenario.recreate()
        rule.onNodeWithText("我的").assertExists()
        rule.onNodeWithText("同意").assertDoesNotExist()
    }

    @Test
    fun disagreeClosesTheApp() {
        // The activity is kept before the click because refusing finishes it. The stored flag must
        // stay false afterwards.
        val activity = rule.activity
        rule.onNodeWithText("不同意").performClick()
        assertTrue(activity.isFinishing)
        assertFalse(PreferencesManager.hasAgreedPrivacy(activity))
    }
}
