/*
 * Wraps content in MaterialTheme with a fixed dark colour scheme. Every Material3 component under
 * it reads these colours, whatever the system theme is.
 */
package com.taldezo.ai.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Roles not listed here keep darkColorScheme's defaults.
 */
private val AppColorScheme = darkColorScheme(
    primary = Color(0xFF8A63FF),
    onPrimary = Color.White,
    background = Color(0xFF0A0E27),
    onBackground = Color.White,
    surface = Color(0xFF1E233C),
    onSurface = Color.White
)

/**
 * 应用的 Compose 主题（深色）
 */
@Composable
fun AllInTransTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = AppColorScheme, content = content)
}
