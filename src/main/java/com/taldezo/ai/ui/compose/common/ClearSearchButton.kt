/*
 * Renders a close icon that empties the shared search text. As a composable function object, an
 * instance can be passed wherever a no-argument composable lambda, such as a trailing icon, is
 * expected.
 */
package com.taldezo.ai.ui.compose.common

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue

/**
 * 清除搜索按钮
 */
internal class ClearSearchButton(private val searchText: MutableState<TextFieldValue>) :
    @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Nothing is emitted while the query is empty, so the button appears only after the user
        // types.
        if (searchText.value.text.isNotEmpty()) {
            IconButton(
                onClick = { searchText.value = TextFieldValue("") },
            ) {
                Icon(Icons.Default.Close, contentDescription = "清除搜索")
            }
        }
    }
}
