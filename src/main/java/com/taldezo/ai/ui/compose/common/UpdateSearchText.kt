/*
 * Text-field change callback that stores each new TextFieldValue, selection included, in the
 * shared searchText state.
 */
package com.taldezo.ai.ui.compose.common

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue

/**
 * 更新搜索文本
 */
internal class UpdateSearchText(private val searchText: MutableState<TextFieldValue>) :
    (TextFieldValue) -> Unit {
    override fun invoke(it: TextFieldValue) {
        searchText.value = it
    }
}
