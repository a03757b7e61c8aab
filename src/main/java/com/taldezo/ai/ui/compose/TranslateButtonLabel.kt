/*
 * Fills the translate button's row with one child: a small spinner while a request is loading,
 * otherwise the text label.
 */
package com.taldezo.ai.ui.compose

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun RowScope.TranslateButtonLabel(isLoading: Boolean) {
    if (isLoading) {
        // The spinner takes the label's place rather than sitting beside it; white is used to show
        // on the button's fill.
        CircularProgressIndicator(
            modifier = Modifier.size(20.dp),
            color = Color.White,
            strokeWidth = 2.dp,
        )
    } else {
        // The size and weight set here override whatever text style the enclosing button supplies.
        Text("翻译", fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
    }
}
