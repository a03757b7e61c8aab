/*
 * Draws a static about page: a top row with a back button and title, then the app name and a
 * one-line description centered below. It holds no state, and leaving the page is entirely up to
 * the caller's onBack.
 */
package com.taldezo.ai.ui.compose.about

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.taldezo.ai.R
import com.taldezo.ai.ui.compose.settings.SettingsBackIcon

/**
 * 关于我们页面
 */
@Composable
fun AboutScreen(onBack: () -> Unit) {
    Column(modifier = Modifier.fillMaxSize().background(Color(0xFF0A0E27))) {
        Row(modifier = Modifier.fillMaxWidth().padding(4.dp), verticalAlignment = Alignment.CenterVertically) {
            // Only the back button sits inside this provider, so white becomes its default content
            // color while the title sets its own color.
            CompositionLocalProvider(LocalContentColor provides Color.White) {
                IconButton(onClick = onBack) { SettingsBackIcon() }
            }
            Text("关于我们", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        }
        Column(
            modifier = Modifier.fillMaxWidth().padding(32.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // The name comes from string resources, so it matches the app label defined there.
            Text(stringResource(R.string.app_name), color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Bold)
            Text("多语种文本、图片与文档翻译", color = Color.White.copy(alpha = 0.7f))
        }
    }
}
