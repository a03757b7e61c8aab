/*
 * Shows the given language name in body-medium type with a 16 dp drop-down arrow after it, both
 * emitted in order into the caller's Row.
 */
package com.taldezo.ai.ui.compose.camera

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun RowScope.TopBarSourceLang(sourceLang: String) {
    Text(
        text = sourceLang,
        style = MaterialTheme.typography.bodyMedium,
    )
    // A null content description keeps the arrow out of accessibility, so screen readers announce
    // only the language text.
    Icon(
        imageVector = Icons.Filled.ArrowDropDown,
        contentDescription = null,
        modifier = Modifier.size(16.dp)
    )
}
