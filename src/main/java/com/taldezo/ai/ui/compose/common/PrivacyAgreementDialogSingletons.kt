/*
 * Keeps the privacy dialog's disagree and agree labels as shared composable lambdas with a
 * RowScope receiver, for use as button content.
 */
package com.taldezo.ai.ui.compose.common

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val disagreeButtonText: @Composable RowScope.() -> Unit = { Text("不同意") }

internal val agreeButtonText: @Composable RowScope.() -> Unit = { Text("同意") }
