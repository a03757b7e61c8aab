/*
 * Click callback that switches the picker to the source-language tab and clears the search text,
 * so each tab switch starts with an empty query.
 */
package com.taldezo.ai.ui.compose.common

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue

/**
 * 选择源语言标签
 */
internal class SelectSourceTabAndClearSearch(
    private val currentIsSourceLanguage: MutableState<Boolean>,
    private val searchText: MutableState<TextFieldValue>
) : () -> Unit {
    override fun invoke() {
        currentIsSourceLanguage.value = true;
        searchText.value = TextFieldValue("");
    }
}
