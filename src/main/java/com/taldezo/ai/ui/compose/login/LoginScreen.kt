/*
 * Provides the sign-in screen and a reusable username and password form. LoginScreen plugs
 * LoginViewModel's login into AccountForm and adds a registration link as the footer. The form
 * checks its input, calls submit with a completion callback, and shows a spinner until that
 * callback reports success or an error message.
 */
package com.taldezo.ai.ui.compose.login

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.taldezo.ai.ui.compose.common.viewmodel.LoginViewModel
import com.taldezo.ai.ui.compose.webview.WebViewBackIcon

/**
 * 登录页面
 */
@Composable
fun LoginScreen(onBack: () -> Unit, onLoginSuccess: () -> Unit, onNavigateToRegister: () -> Unit) {
    // Activity-scoped: the same instance the profile and document tabs read.
    val loginViewModel: LoginViewModel = viewModel()
    // login must match submit's shape: username, password, then a callback taking a success flag
    // and an optional message.
    AccountForm(title = "账号登录", buttonText = "登录", onBack = onBack, submit = loginViewModel::login, onSuccess = onLoginSuccess) {
        TextButton(onClick = onNavigateToRegister) { Text("没有账号？立即注册", color = Color(0xFF8A63FF)) }
    }
}

/**
 * 登录与注册共用的表单：用户名、密码、提交按钮与错误提示
 */
@Composable
internal fun AccountForm(
    title: String,
    buttonText: String,
    onBack: () -> Unit,
    submit: (String, String, (Boolean, String?) -> Unit) -> Unit,
    onSuccess: () -> Unit,
    footer: @Composable () -> Unit = {}
) {
    // Kept with remember, not rememberSaveable, so entries are lost if the activity is recreated.
    var username by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var errorMessage by remember { mutableStateOf<String?>(null) }
    // Disables the button and replaces its label with a spinner from submit until its callback
    // runs.
    var isLoading by remember { mutableStateOf(false) }
    Column(modifier = Modifier.fillMaxSize().background(Color(0xFF0A0E27))) {
        Row(modifier = Modifier.fillMaxWidth().padding(4.dp), verticalAlignment = Alignment.CenterVertically) {
            // Provides white as LocalContentColor for the back icon drawn inside.
            CompositionLocalProvider(LocalContentColor provides Color.White) {
                IconButton(onClick = onBack) { WebViewBackIcon() }
            }
            Text(title, color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        }
        Column(
            modifier = Modifier.fillMaxWidth().padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            OutlinedTextField(
                value = username, onValueChange = { username = it }, singleLine = true,
                label = { Text("用户名") }, modifier = Modifier.fillMaxWidth()
            )
            OutlinedTextField(
                value = password, onValueChange = { password = it }, singleLine = true,
                label = { Text("密码") }, visualTransformation = PasswordVisualTransformation(),
                modifier = Modifier.fillMaxWidth()
            )
            // Null hides the error line; a failed submit that passes a null message also shows
            // nothing.
            errorMessage?.let { Text(it, color = Color(0xFFFF5C5C), fontSize = 14.sp) }
            Spacer(modifier = Modifier.height(4.dp))
            Button(
                onClick = {
                    if (username.isBlank() || password.isBlank()) {
                        errorMessage = "请输入用户名和密码"
                    } else {
                        // Any earlier error is cleared before the request so it does not linger
                        // while loading.
                        isLoading = true
                        errorMessage = null
                        // Only the username is trimmed, e.g. " bob " is sent as "bob"; the
                        // password is sent exactly as typed.
                        submit(username.trim(), password) { success, message ->
                            isLoading = false
                            // The callback clears loading first in both cases; on failure its
                            // message replaces the error line.
                            if (success) onSuccess() else errorMessage = message
                        }
                    }
                },
                enabled = !isLoading,
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF8A63FF)),
                modifier = Modifier.fillMaxWidth().height(48.dp)
            ) {
                if (isLoading) {
                    CircularProgressIndicator(color = Color.White, strokeWidth = 2.dp, modifier = Modifier.size(20.dp))
                } else {
                    Text(buttonText)
                }
            }
            // Defaults to nothing; LoginScreen passes its registration link here.
            footer()
        }
    }
}
