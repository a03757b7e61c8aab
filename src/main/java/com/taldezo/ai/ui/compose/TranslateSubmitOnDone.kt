/*
 * A keyboard action handler that starts translation when the IME action fires, without using the
 * KeyboardActionScope it is given.
 */
package com.taldezo.ai.ui.compose

import androidx.compose.foundation.text.KeyboardActionScope

internal class TranslateSubmitOnDone(
    private val onTranslateClick: () -> Unit,
) : (KeyboardActionScope) -> Unit {
    override fun invoke(scope: KeyboardActionScope) {
        onTranslateClick()
    }
}
