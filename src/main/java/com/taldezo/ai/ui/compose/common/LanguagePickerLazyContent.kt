/*
 * Fills a language picker's lazy column: the class is itself the content function applied to a
 * LazyListScope. When the search text is non-blank, only the filtered languages are emitted as
 * rows and the method returns. Otherwise it emits an optional auto-detect block, a common label,
 * the hot-languages section, then each group's header followed by its rows. Every row click
 * reports the chosen key, then dismisses. Both MutableState values are read at invoke time.
 */
package com.taldezo.ai.ui.compose.common

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue
import com.taldezo.ai.api.models.LanguageItem

internal class LanguagePickerLazyContent(
    /** true = 选来源语言, false = 选目标语言 */
    private val isSourceLanguage: Boolean,
    /** 分组的语言列表，key 为组标题，value 为该组下的语言项列表 */
    private val groupedLanguages: Map<String, List<LanguageItem>>,
    /** 搜索过滤后的语言列表 */
    private val filteredLanguages: List<LanguageItem>,
    /** 搜索框内容状态，用于判断是否正在搜索 */
    private val searchText: MutableState<TextFieldValue>,
    /** 当前是否选中来源语言，用于显示"自动识别"区域 */
    private val currentIsSourceLanguage: MutableState<Boolean>,
    /** 另一侧已选的语言 key，列表中该项不可选 */
    private val otherSelectedLang: String,
    /** 当前已选语言 key，用于高亮选中项 */
    private val selectedLang: String,
    /** 语言被选中时的回调，传递选中的语言 key */
    private val onLanguageSelected: (String) -> Unit,
    /** 关闭弹窗的回调 */
    private val onDismiss: () -> Unit,
    /** 热门语言列表，仅在非搜索模式下显示 */
    private val hotLanguages: List<LanguageItem>,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        val isSearching = searchText.value.text.isNotBlank()
        if (isSearching) {
            // Item keys must be unique within the column, so each language needs a distinct code,
            // or a distinct name when code is null; the selection key below prefers name instead.
            lazyColumn.items(filteredLanguages, key = { it.code ?: it.name ?: "" }) { language ->
                val key = language.name ?: language.code ?: ""
                // The emptiness check stops a language with no name or code (key "") from being
                // disabled when the other side has nothing selected ("").
                val isOther = key == otherSelectedLang && otherSelectedLang.isNotEmpty()
                val isSelected = key == selectedLang
                val isEnabled = !isOther
                val onClick = {
                    onLanguageSelected(key)
                    onDismiss()
                }
                LanguageItemRow(language, isSelected, isEnabled, onClick)
            }
            // Returning here hides the auto-detect, hot and grouped sections while a search is
            // active.
            return
        }

        // Auto-detect rows need both the live state flag and this picker's own source flag to be
        // true.
        if (currentIsSourceLanguage.value && isSourceLanguage) {
            lazyColumn.item { LazyAutoDetectRow() }
            lazyColumn.item {
                AutoDetectLanguageRow(
                    otherSelectedLang = otherSelectedLang,
                    selectedLang = selectedLang,
                    onLanguageSelected = onLanguageSelected,
                    onDismiss = onDismiss,
                )
            }
        }
        lazyColumn.item { CommonLabelRow() }
        lazyColumn.item {
            HotLanguagesSection(
                hotLanguages = hotLanguages,
                otherSelectedLang = otherSelectedLang,
                selectedLang = selectedLang,
                onLanguageSelected = onLanguageSelected,
                onDismiss = onDismiss,
            )
        }
        // Groups and headers appear in the map's iteration order; the "header_" prefix keeps
        // header keys apart from language keys.
        groupedLanguages.forEach { (groupName, groupLanguages) ->
            lazyColumn.item(key = "header_$groupName") { GroupHeader(groupName) }
            lazyColumn.items(
                groupLanguages,
                key = { it.code ?: it.name ?: "" },
            ) { language ->
                val langKey = language.name ?: language.code ?: ""
                val isOtherLang = langKey == otherSelectedLang && otherSelectedLang.isNotEmpty()
                val isSelected = langKey == selectedLang
                val isEnabled = !isOtherLang
                val onClick = {
                    onLanguageSelected(langKey)
                    onDismiss()
                }
                LanguageItemRow(
                    language = language,
                    isSelected = isSelected,
                    enabled = isEnabled,
                    onClick = onClick,
                )
            }
        }
    }
}
