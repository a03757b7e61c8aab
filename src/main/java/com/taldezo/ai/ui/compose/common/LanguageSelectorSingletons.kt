/*
 * Keeps one top-level composable lambda that draws the language selector's swap icon, so every
 * caller shares the same instance.
 */
package com.taldezo.ai.ui.compose.common

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The tint reads the theme's primary color when composed, and the content description labels the
 * icon for accessibility.
 */
internal val swapLanguageIcon: @Composable () -> Unit = { Icon(imageVector = Icons.Default.SwapHoriz, contentDescription = "交换语言", modifier = Modifier.size(20.dp),
        tint = MaterialTheme.colorScheme.primary
    ) }
