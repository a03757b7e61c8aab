/*
 * A shared, stateless callback for translate screen click slots that need no action.
 */
package com.taldezo.ai.ui.compose

/** 无操作占位 */
internal object TranslateScreenNoOpClick : () -> Unit {
    override fun invoke() { }
}
