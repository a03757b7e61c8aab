/*
 * Shows a filled back-arrow icon with a fixed content description, for use on the settings screen.
 */
package com.taldezo.ai.ui.compose.settings

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

@Composable
internal fun SettingsBackIcon() {
    Icon(Icons.Default.ArrowBack, contentDescription = "返回")
}
