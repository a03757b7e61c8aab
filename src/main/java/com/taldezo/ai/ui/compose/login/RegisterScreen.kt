/*
 * Shows the shared AccountForm with registration labels and passes LoginViewModel.register as its
 * submit action. onRegisterSuccess runs once that submit succeeds, and onBack handles the back
 * action.
 */
package com.taldezo.ai.ui.compose.login

import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import com.taldezo.ai.ui.compose.common.viewmodel.LoginViewModel

/**
 * 注册页面：注册成功即登录
 */
@Composable
fun RegisterScreen(onBack: () -> Unit, onRegisterSuccess: () -> Unit) {
    val loginViewModel: LoginViewModel = viewModel()
    AccountForm(title = "注册账号", buttonText = "注册", onBack = onBack, submit = loginViewModel::register, onSuccess = onRegisterSuccess)
}
