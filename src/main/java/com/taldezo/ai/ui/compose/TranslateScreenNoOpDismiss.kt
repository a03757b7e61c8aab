/*
 * A shared, stateless callback for translate screen dismiss slots that need no action.
 */
package com.taldezo.ai.ui.compose

/** 无操作占位 */
internal object TranslateScreenNoOpDismiss : () -> Unit {
    override fun invoke() { }
}
