/*
 * Shows a title bar with a back button above a WebView that loads one URL. System back and the
 * bar's icon both call the same onBack, so this screen never walks the page's own history. The
 * WebView is created once, in the AndroidView factory.
 */
package com.taldezo.ai.ui.compose.webview

import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView

/**
 * 网页页面：标题栏（返回 + 标题）与 WebView 内容
 */
@Composable
fun WebViewScreen(title: String, url: String, onBack: () -> Unit) {
    // Intercepts the system back press while this screen is composed, so it leaves the screen
    // instead of finishing the activity.
    BackHandler(onBack = onBack)
    Column(modifier = Modifier.fillMaxSize().background(Color(0xFF0A0E27))) {
        Row(
            modifier = Modifier.fillMaxWidth().background(Color(0xFF1E233C)).padding(4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Supplies white as the content colour that the back icon inside the IconButton draws
            // with.
            CompositionLocalProvider(LocalContentColor provides Color.White) {
                IconButton(onClick = onBack) { WebViewBackIcon() }
            }
            Text(title, color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        }
        // The factory runs only when the view is first created. With no update block, a later
        // change to url does not reload the page.
        AndroidView(
            modifier = Modifier.fillMaxSize(),
            factory = { context ->
                WebView(context).apply {
                    // A plain WebViewClient keeps clicked links loading inside this WebView
                    // instead of handing them to another app.
                    webViewClient = WebViewClient()
                    loadUrl(url)
                }
            }
        )
    }
}
