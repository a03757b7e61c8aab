/*
 * Renders dropdown-style buttons that open LanguagePickerDialog, so a caller can pick one
 * language, or a source and target pair with a swap button between them. Both composables take
 * their list from the caller or, when none is given, from a LanguageViewModel whose languages and
 * isLoading flows are collected as Compose state. The chosen value is never stored here: each pick
 * goes out through the callbacks and comes back as the new selectedLang, sourceLang or targetLang
 * parameter. Only dialog visibility and which side is being edited live in remembered local state.
 */
package com.taldezo.ai.ui.compose.common

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.taldezo.ai.api.models.LanguageItem
import com.taldezo.ai.ui.compose.common.viewmodel.LanguageViewModel

/**
 * 语言选择器组件
 * @param selectedLang 当前选择的语言
 * @param onLangChange 语言变更回调
 * @param modifier Modifier
 * @param allowAutoDetect 是否允许自动检测
 * @param customLanguages 自定义语言列表，如果为null则使用ViewModel获取
 * @param isLoading 是否正在加载
 * @param textColor 文本颜色，如果为null则使用默认颜色
 */
@Composable
fun LanguageSelector(
    selectedLang: String,
    onLangChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    allowAutoDetect: Boolean = true,
    customLanguages: List<LanguageItem>? = null,
    isLoading: Boolean = false,
    textColor: Color? = null
) {
    // viewModel() returns the instance scoped to the current ViewModelStoreOwner, so selectors
    // under the same owner share one loaded list.
    val viewModel: LanguageViewModel = viewModel()
    val defaultLanguages by viewModel.languages.collectAsState()
    val loadingState by viewModel.isLoading.collectAsState()
    val languages = customLanguages ?: defaultLanguages
    // The ViewModel's loading flag counts only when its list is in use. For example,
    // customLanguages null, loadingState true and isLoading false gives true, but with a custom
    // list the result is just isLoading.
    val actualIsLoading = if (customLanguages == null) loadingState || isLoading else isLoading

    // Dialog visibility survives recomposition but not leaving composition, and both a pick and a
    // dismiss reset it.
    var showDialog by remember { mutableStateOf(false) }

    // 加载语言列表
    LaunchedEffect(Unit) {
        // Keyed on Unit, this runs once when the selector enters composition and reads the values
        // from that first pass. A later switch of customLanguages to null does not start a load,
        // and a non-empty list already held by the shared ViewModel skips the request.
        if (customLanguages == null && defaultLanguages.isEmpty()) {
            viewModel.loadLanguages()
        }
    }

    // With auto-detect disallowed, entries whose code is "auto" are dropped before the dialog sees
    // them, and showAutoDetect is passed to the dialog as well.
    val filteredLanguages = if (!allowAutoDetect) {
        languages.filter { it.code != "auto" }
    } else {
        languages
    }

    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart
    ) {
        // 主语言选择器按钮
        OutlinedButton(
            onClick = { showDialog = true },
            modifier = Modifier.fillMaxWidth(),
            enabled = !actualIsLoading,
            shape = RoundedCornerShape(14.dp),
            colors = ButtonDefaults.outlinedButtonColors(
                contentColor = textColor ?: MaterialTheme.colorScheme.onSurface
            )
        ) {
            // While loading, the button is disabled and a spinner replaces the label, so the
            // dialog cannot be opened while the list is still being fetched.
            if (actualIsLoading) {
                CircularProgressIndicator(
                    modifier = Modifier.size(16.dp),
                    color = textColor ?: MaterialTheme.colorScheme.primary,
                    strokeWidth = 2.dp
                )
            } else {
                // The label is the selectedLang string exactly as the caller passes it, centred in
                // the width that weight leaves beside the arrow icon.
                Text(
                    text = selectedLang,
                    modifier = Modifier.weight(1f),
                    color = textColor ?: MaterialTheme.colorScheme.onSurface,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
            Icon(
                imageVector = Icons.Default.ArrowDropDown,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = textColor ?: MaterialTheme.colorScheme.onSurface
            )
        }

        // 语言选择弹窗
        if (showDialog) {
            // The dialog's second callback argument is ignored because only one value can change.
            // The callback reports the pick first and then closes the dialog.
            LanguagePickerDialog(
                showAutoDetect = allowAutoDetect,
                currentLang = selectedLang,
                languages = filteredLanguages,
                onLangSelected = { lang, _ ->
                    onLangChange(lang)
                    showDialog = false
                },
                onDismiss = { showDialog = false }
            )
        }
    }
}

/**
 * 语言选择器组件（分离式）
 * @param sourceLang 当前源语言
 * @param targetLang 当前目标语言
 * @param onSourceLangChange 源语言变更回调
 * @param onTargetLangChange 目标语言变更回调
 * @param modifier Modifier
 * @param allowAutoDetect 是否允许自动检测
 * @param customLanguages 自定义语言列表，如果为null则使用ViewModel获取
 * @param isLoading 是否正在加载
 */
@Composable
fun LanguageSelectorSection(
    sourceLang: String,
    targetLang: String,
    onSourceLangChange: (String) -> Unit,
    onTargetLangChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    allowAutoDetect: Boolean = true,
    customLanguages: List<LanguageItem>? = null,
    isLoading: Boolean = false
) {
    var showDialog by remember { mutableStateOf(false) }
    // Records which button opened the dialog, so one dialog serves both sides. Each onClick sets
    // it before showDialog.
    var isSelectingSource by remember { mutableStateOf(true) }

    // 从ViewModel获取语言列表（如果没有自定义列表）
    val viewModel: LanguageViewModel = viewModel()
    val defaultLanguages by viewModel.languages.collectAsState()
    val loadingState by viewModel.isLoading.collectAsState()
    val languages = customLanguages ?: defaultLanguages
    // Same rule as in LanguageSelector: the ViewModel's loading flag only counts when its list is
    // in use.
    val actualIsLoading = if (customLanguages == null) loadingState || isLoading else isLoading

    // 加载语言列表
    LaunchedEffect(Unit) {
        // Runs once on first composition, with the same checks as in LanguageSelector.
        if (customLanguages == null && defaultLanguages.isEmpty()) {
            viewModel.loadLanguages()
        }
    }

    // The two language buttons split the leftover width equally through weight(1f), with the fixed
    // 40dp swap button between them.
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        OutlinedButton(
            onClick = {
                isSelectingSource = true
                showDialog = true
            },
            modifier = Modifier
                .weight(1f)
                .heightIn(min = 48.dp),
            enabled = !actualIsLoading,
            shape = RoundedCornerShape(14.dp),
            colors = ButtonDefaults.outlinedButtonColors(
                contentColor = MaterialTheme.colorScheme.onSurface
            )
        ) {
            // The spinner replaces only the label; the arrow icon after it stays visible in both
            // states.
            if (actualIsLoading) {
                CircularProgressIndicator(
                    modifier = Modifier.size(16.dp),
                    strokeWidth = 2.dp
                )
            } else {
                Text(
                    text = sourceLang,
                    modifier = Modifier.weight(1f),
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
            Icon(
                imageVector = Icons.Default.ArrowDropDown,
                contentDescription = null,
                modifier = Modifier.size(20.dp)
            )
        }
        // Swapping calls both callbacks one after the other with the values from this composition.
        // It stays enabled during loading because it does not need the list, and is off while the
        // source is auto-detect, which can't be a target.
        IconButton(
            onClick = {
                val temp = sourceLang
                onSourceLangChange(targetLang)
                onTargetLangChange(temp)
            },
            modifier = Modifier.size(40.dp),
            enabled = sourceLang != "自动检测"
        ) {
            Icon(
                imageVector = Icons.Default.SwapHoriz,
                contentDescription = "交换语言",
                modifier = Modifier.size(20.dp)
            )
        }
        // Mirrors the source button but clears isSelectingSource, which hides auto-detect in the
        // dialog and makes targetLang its current value.
        OutlinedButton(
            onClick = {
                isSelectingSource = false
                showDialog = true
            },
            modifier = Modifier.weight(1f),
            enabled = !actualIsLoading,
            shape = RoundedCornerShape(14.dp),
            colors = ButtonDefaults.outlinedButtonColors(
                contentColor = MaterialTheme.colorScheme.onSurface
            )
        ) {
            if (actualIsLoading) {
                CircularProgressIndicator(
                    modifier = Modifier.size(16.dp),
                    strokeWidth = 2.dp
                )
            } else {
                Text(
                    text = targetLang,
                    modifier = Modifier.weight(1f),
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
            Icon(
                imageVector = Icons.Default.ArrowDropDown,
                contentDescription = null,
                modifier = Modifier.size(20.dp)
            )
        }
    }

    if (showDialog) {
        // Unlike LanguageSelector, the full list is passed unfiltered, and auto-detect is offered
        // only when editing the source. The boolean the dialog returns, not isSelectingSource,
        // chooses which callback receives the code. otherLang hands the dialog the opposite side's
        // current value.
        LanguagePickerDialog(
            showAutoDetect = isSelectingSource && allowAutoDetect,
            currentLang = if (isSelectingSource) sourceLang else targetLang,
            languages = languages,
            onLangSelected = { lang, toSource ->
                if (toSource) onSourceLangChange(lang) else onTargetLangChange(lang)
                showDialog = false
            },
            onDismiss = { showDialog = false },
            otherLang = if (isSelectingSource) targetLang else sourceLang
        )
    }
}
