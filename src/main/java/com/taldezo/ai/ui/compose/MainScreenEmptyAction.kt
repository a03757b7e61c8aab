/*
 * A shared, stateless callback for main screen slots that need a () -> Unit.
 */
package com.taldezo.ai.ui.compose

/** 无操作占位 */
private object MainScreenEmptyAction : () -> Unit {
    override fun invoke() { }
}
