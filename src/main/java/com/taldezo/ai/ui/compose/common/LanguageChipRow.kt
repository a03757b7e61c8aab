/*
 * Draws one lazy-list row that holds the auto-detect chip of a language picker. Selection is
 * checked against selectedLang and availability against otherSelectedLang, both compared by
 * display label. Clicking passes the label on and closes the picker.
 */
package com.taldezo.ai.ui.compose.common

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.taldezo.ai.api.models.LanguageItem

/**
 * 语言芯片行
 */
internal class LanguageChipRow(
    private val otherSelectedLang: String,
    private val selectedLang: String,
    private val onLanguageSelected: (String) -> Unit,
    private val onDismiss: () -> Unit
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // 自动检测语言项
            val isOtherAutoDetectSelected =
                otherSelectedLang == "自动检测" && otherSelectedLang.isNotEmpty()
            // The item's code is "auto", but the selection checks compare the display label, not
            // this code.
            val autoDetectItem = LanguageItem("auto", "自动检测", "Auto Detect")
            // onLanguageSelected runs before onDismiss, so the choice is reported before the
            // picker closes.
            LanguageChip(
                language = autoDetectItem,
                isSelected = selectedLang == "自动检测",
                isEnabled = !isOtherAutoDetectSelected,
                onClick = {
                    onLanguageSelected("自动检测")
                    onDismiss()
                },
                modifier = Modifier.weight(1f)
            )
            // With three weight-1 spacers beside the weight-1 chip, the chip gets one quarter of
            // the row width.
            repeat(3) {
                Spacer(modifier = Modifier.weight(1f))
            }
        }
    }
}
