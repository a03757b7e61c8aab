package com.taldezo.ai

import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ApplicationProvider
import com.taldezo.ai.utils.PreferencesManager
import org.junit.rules.ExternalResource
import stubs.TranslationServiceStub

/** Before the activity starts: the app points at the stand-in service and consent is stored. */
open class ConsentedStandIn : ExternalResource() {
    lateinit var baseUrl: String

    override fun before() {
        baseUrl = TranslationServiceStub.installForApp()
        PreferencesManager.setPrivacyAgreed(ApplicationProvider.getApplicationContext(), true)
    }

    override fun after() = TranslationServiceStub.clearOverrides()
}

/** Waits until some node shows [text] (the service answers on other threads). */
fun ComposeTestRule.awaitText(text: String) = waitUntil(10_000) {
    onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
}
