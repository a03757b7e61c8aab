/*
 * Renders the text translation home page: language pickers, an input box, the result text supplied
 * by the caller, and a history list from TranslationHistoryViewModel. Input and both languages
 * live in local remembered state, while the result only comes in through translatedText, so
 * clearing it is the caller's job. The translate button calls onTranslate with the input and both
 * languages. Each new resetTrigger value empties the input and calls onTabReset, and the page
 * reports through onHomePageStateChanged whether it has neither input nor result.
 */
package com.taldezo.ai.ui.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.taldezo.ai.ui.compose.common.LanguageSelectorSection
import com.taldezo.ai.ui.compose.common.viewmodel.TranslationHistoryItem
import com.taldezo.ai.ui.compose.common.viewmodel.TranslationHistoryViewModel

/**
 * 文本翻译首页：语言选择、输入、翻译结果与翻译历史
 * @param resetTrigger 变化时页面回到初始状态
 * @param onHomePageStateChanged 回报页面是否处于初始状态（无输入、无结果）
 */
@Composable
fun TranslateScreen(
    onTranslate: (String, String, String) -> Unit = TranslateScreenIgnoreStrings,
    isLoading: Boolean = false,
    translatedText: String? = null,
    onCameraClick: () -> Unit = TranslateScreenNoOpClick,
    onTabReset: () -> Unit = TranslateScreenNoOpDismiss,
    onHistoryItemClick: ((TranslationHistoryItem) -> Unit)? = null,
    resetTrigger: Int = 0,
    onHomePageStateChanged: (Boolean) -> Unit = {}
) {
    val context = LocalContext.current
    var inputText by remember { mutableStateOf("") }
    // Languages are kept as display names, and these names are what onTranslate and the history
    // rows receive.
    var sourceLang by remember { mutableStateOf("自动检测") }
    var targetLang by remember { mutableStateOf("中文") }
    val scrollState = rememberScrollState()
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so the history
    // list outlives this composable while that owner lives.
    val historyViewModel: TranslationHistoryViewModel = viewModel()
    val historyItems by historyViewModel.historyItems.collectAsState()
    // The lambda reads the state when called, so whatever triggers it sends the latest input and
    // languages.
    val onTranslateClick = { onTranslate(inputText, sourceLang, targetLang) }

    // Keyed on Unit, so history loads once each time this screen enters composition.
    LaunchedEffect(Unit) { historyViewModel.loadHistory(context) }
    // 重置：清空输入并回到顶部（结果由 MainScreen 的 onClearTranslation 清空）
    LaunchedEffect(resetTrigger) {
        inputText = ""
        onTabReset()
        scrollToTop(scrollState)
    }
    // Only an empty input and a null result count: typing "a" makes it false, and an empty-string
    // result is also non-initial.
    val isInitialState = inputText.isEmpty() && translatedText == null
    // Keyed on the boolean, so the caller hears on first composition and on each flip, not on
    // every keystroke.
    LaunchedEffect(isInitialState) { onHomePageStateChanged(isInitialState) }

    // The whole column scrolls, and history rows are composed with forEach rather than a lazy
    // list, so every row is built at once.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF0A0E27))
            .verticalScroll(scrollState)
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        LanguageSelectorSection(
            sourceLang = sourceLang,
            targetLang = targetLang,
            onSourceLangChange = { sourceLang = it },
            onTargetLangChange = { targetLang = it }
        )
        Surface(color = Color(0xFF1E233C), shape = RoundedCornerShape(16.dp)) {
            Column(modifier = Modifier.padding(8.dp)) {
                TextField(
                    value = inputText,
                    onValueChange = { inputText = it },
                    modifier = Modifier.fillMaxWidth().heightIn(min = 120.dp),
                    placeholder = { Text("输入要翻译的文本") },
                    trailingIcon = {
                        if (inputText.isNotEmpty()) {
                            IconButton(onClick = TranslateClearInput { inputText = it }) {
                                Icon(Icons.Default.Close, contentDescription = "清除")
                            }
                        }
                    },
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                    keyboardActions = KeyboardActions(onDone = TranslateSubmitOnDone(onTranslateClick)),
                    colors = TextFieldDefaults.colors(
                        focusedContainerColor = Color.Transparent,
                        unfocusedContainerColor = Color.Transparent,
                        focusedIndicatorColor = Color.Transparent,
                        unfocusedIndicatorColor = Color.Transparent
                    )
                )
                Row(verticalAlignment = Alignment.CenterVertically) {
                    IconButton(onClick = onCameraClick) {
                        Icon(Icons.Default.CameraAlt, contentDescription = "拍照翻译", tint = Color(0xFF8A63FF))
                    }
                    Spacer(modifier = Modifier.weight(1f))
                    // Greyed out and unclickable while isLoading is true.
                    Button(
                        onClick = onTranslateClick,
                        enabled = !isLoading,
                        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF8A63FF))
                    ) { TranslateButtonLabel(isLoading) }
                }
            }
        }
        // Any non-null text shows the card, an empty string included.
        if (translatedText != null) {
            Surface(color = Color(0xFF1E233C), shape = RoundedCornerShape(16.dp)) {
                Column(modifier = Modifier.fillMaxWidth().padding(16.dp)) {
                    Text("翻译结果", color = Color.White.copy(alpha = 0.6f), fontSize = 12.sp)
                    Text(translatedText, color = Color.White, fontSize = 16.sp)
                }
            }
        }
        // With an empty list the whole section, clear button included, is left out.
        if (historyItems.isNotEmpty()) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("翻译历史", color = Color.White, fontWeight = FontWeight.SemiBold)
                Spacer(modifier = Modifier.weight(1f))
                // Clears all history through the view model, while the current input and result
                // are kept.
                TextButton(onClick = { historyViewModel.clearHistory(context) }) {
                    Text("清空", color = Color(0xFF8A63FF))
                }
            }
            historyItems.forEach { item ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(Color(0xFF1E233C), RoundedCornerShape(12.dp))
                        .clickable {
                            // A tap copies the entry back into the inputs but does not translate
                            // by itself. That is left to onHistoryItemClick if one is given.
                            inputText = item.sourceText
                            sourceLang = item.sourceLang
                            targetLang = item.targetLang
                            onHistoryItemClick?.invoke(item)
                        }
                        .padding(start = 12.dp, top = 8.dp, bottom = 8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Column(modifier = Modifier.weight(1f)) {
                        // Languages are shown as the stored strings, followed by the item's
                        // getTimeAgo text.
                        Text(
                            "${item.sourceLang} → ${item.targetLang} · ${item.getTimeAgo(context)}",
                            color = Color.White.copy(alpha = 0.5f),
                            fontSize = 12.sp
                        )
                        // Long texts are cut to one line for the source and two for the
                        // translation.
                        Text(item.sourceText, color = Color.White, maxLines = 1)
                        Text(item.translatedText, color = Color(0xFF8A63FF), maxLines = 2)
                    }
                    // Removal goes by item.id and leaves the inputs untouched, even if they were
                    // filled from this row.
                    IconButton(onClick = { historyViewModel.deleteHistory(context, item.id) }) {
                        Icon(Icons.Default.Delete, contentDescription = "删除", tint = Color.White.copy(alpha = 0.6f))
                    }
                }
            }
        }
    }
}
