/*
 * Callback object that reports langName to onLanguageSelected and only then calls onDismiss.
 */
package com.taldezo.ai.ui.compose.common

/**
 * 选择语言并关闭
 */
internal class SelectLanguageAndDismiss(
    private val onLanguageSelected: (String) -> Unit,
    private val langName: String,
    private val onDismiss: () -> Unit
) : () -> Unit {
    override fun invoke() {
        onLanguageSelected(langName)
        onDismiss()
    }
}
