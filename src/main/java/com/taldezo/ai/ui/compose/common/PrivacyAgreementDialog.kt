/*
 * Shows a modal consent dialog before the app is used, with links to both documents and agree and
 * disagree buttons; every action is handed to the caller's callbacks.
 */
package com.taldezo.ai.ui.compose.common

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * 隐私协议弹窗：同意后进入应用，不同意则退出；两个链接打开隐私政策与用户协议
 */
@Composable
fun PrivacyAgreementDialog(
    onAgree: () -> Unit,
    onDisagree: () -> Unit,
    onOpenPrivacy: () -> Unit,
    onOpenTerms: () -> Unit
) {
    // Back presses and outside taps call an empty handler, so from inside the dialog only the
    // buttons reach the caller.
    AlertDialog(
        onDismissRequest = {},
        containerColor = Color(0xFF1E233C),
        title = { Text("隐私政策与用户协议", color = Color.White) },
        text = {
            Column {
                Text(
                    "欢迎使用！在使用前，请仔细阅读并同意《隐私政策》和《用户协议》。我们将严格保护您的个人信息。",
                    color = Color.White.copy(alpha = 0.8f)
                )
                // Both document links sit side by side under the notice.
                Row {
                    // The links only call their callbacks; the dialog itself stays shown.
                    TextButton(onClick = onOpenPrivacy) { Text("《隐私政策》", color = Color(0xFF8A63FF)) }
                    TextButton(onClick = onOpenTerms) { Text("《用户协议》", color = Color(0xFF8A63FF)) }
                }
            }
        },
        confirmButton = {
            Button(
                onClick = onAgree,
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF8A63FF)),
                content = agreeButtonText
            )
        },
        dismissButton = { TextButton(onClick = onDisagree, content = disagreeButtonText) }
    )
}
