/*
 * Renders the "my" tab. An account card reads LoginViewModel's isLoggedIn and userId flows and
 * shows either the account with a logout button or a login entry. Below it is a card of three
 * tappable rows. Every navigation is left to the caller's four callbacks. Logout is the only
 * action handled here: it calls the view model, and the card redraws once isLoggedIn emits the new
 * value.
 */
package com.taldezo.ai.ui.compose.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.taldezo.ai.ui.compose.common.viewmodel.LoginViewModel

/**
 * 我的页面：登录入口或账号信息与退出登录，以及隐私政策、服务协议、关于我们
 */
@Composable
fun ProfileScreen(
    onLoginClick: () -> Unit,
    onPrivacyPolicyClick: () -> Unit,
    onTermsOfServiceClick: () -> Unit,
    onAboutClick: () -> Unit
) {
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner. Screens under the
    // same owner share one LoginViewModel, so a login made elsewhere shows up here.
    val loginViewModel: LoginViewModel = viewModel()
    // collectAsState subscribes while this composable is on screen and recomposes it on each new
    // value.
    val isLoggedIn by loginViewModel.isLoggedIn.collectAsState()
    val userId by loginViewModel.userId.collectAsState()
    Column(
        modifier = Modifier.fillMaxSize().background(Color(0xFF0A0E27)).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().background(Color(0xFF1E233C), RoundedCornerShape(12.dp)).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            if (isLoggedIn) {
                Text("已登录", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                // A null userId prints as an empty string instead of the text "null".
                Text("用户ID：${userId ?: ""}", color = Color.White.copy(alpha = 0.7f))
                // Only the view model is told to log out. The card switches to the logged-out
                // branch when isLoggedIn changes.
                OutlinedButton(onClick = { loginViewModel.logout() }) { Text("退出登录", color = Color.White) }
            } else {
                Text("未登录", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                Button(
                    onClick = onLoginClick,
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF8A63FF))
                ) { Text("登录 / 注册") }
            }
        }
        // No inner padding here, because each row pads itself so that its whole area stays
        // tappable.
        Column(modifier = Modifier.fillMaxWidth().background(Color(0xFF1E233C), RoundedCornerShape(12.dp))) {
            ProfileRow("隐私政策", onPrivacyPolicyClick)
            ProfileRow("服务协议", onTermsOfServiceClick)
            ProfileRow("关于我们", onAboutClick)
        }
    }
}

/**
 * One full-width row. clickable comes before padding, so taps on the padded area count too.
 */
@Composable
private fun ProfileRow(text: String, onClick: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) takes the remaining width, pushing the chevron to the right edge.
        Text(text, color = Color.White, modifier = Modifier.weight(1f))
        Icon(Icons.Default.ChevronRight, contentDescription = null, tint = Color.White.copy(alpha = 0.6f))
    }
}
