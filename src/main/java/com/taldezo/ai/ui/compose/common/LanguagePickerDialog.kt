/*
 * Builds a full-screen Compose dialog for picking a translation language, in two overloads: one
 * reports a language code and the other a display name, each together with whether the source or
 * target tab was active. Both overloads split the incoming list the same way: an auto-detect
 * entry, hot languages matched by Chinese name against HOT_LANGUAGES, and the remaining languages
 * grouped under letter headers by groupLanguagesByPinyin, which calls getPinyinInitial. In the
 * first overload, a non-blank search swaps these sections for the flat result of searchLanguages.
 * The active tab and the search text live in remembered state, and switching tabs clears the
 * search. The row, chip, tab and header composables below draw the entries and dim the language
 * already chosen for the other side.
 */
package com.taldezo.ai.ui.compose.common

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Block
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.taldezo.ai.api.models.LanguageItem
import java.util.Locale

/**
 * 热门语言列表
 */
private val HOT_LANGUAGES = listOf(
    "中文", "英语", "日语", "韩语", "俄语", "越南语", "泰语"
)

/**
 * 获取中文字符的拼音首字母
 * 简单映射表，支持常见中文语言名称
 */
private fun getPinyinInitial(chinese: String): String {
    // Returns a one-letter group key in three tiers. It first looks up the whole name in
    // pinyinMap. If that misses and the first character lies in the CJK range 4E00–9FFF, it looks
    // up that character in charMap. Otherwise it uppercases the first character. An empty name, or
    // a CJK first character missing from charMap, gives "A". For example, "中文" hits the whole-name
    // table and yields "Z", while "壮语" misses it and falls back to the "壮" entry, also "Z".
    // Uppercasing uses the default locale and keeps only the first character of the result, so "ß"
    // becomes "SS" and then "S".
    if (chinese.isEmpty()) return "A"
    
    // 常见中文语言名称的拼音首字母映射
    val pinyinMap = mapOf(
        "中文" to "Z", "英语" to "Y", "日语" to "R", "韩语" to "H",
        "俄语" to "E", "法语" to "F", "德语" to "D", "泰语" to "T",
        "越南语" to "Y", "印尼语" to "Y", "马来语" to "M", "西班牙语" to "X",
        "意大利语" to "Y", "葡萄牙语" to "P", "阿拉伯语" to "A", "印地语" to "Y",
        "波兰语" to "B", "荷兰语" to "H", "希腊语" to "X", "土耳其语" to "T",
        "乌克兰语" to "W", "捷克语" to "J", "挪威语" to "N", "芬兰语" to "F",
        "丹麦语" to "D", "瑞典语" to "R", "匈牙利语" to "X", "罗马尼亚语" to "L",
        "保加利亚语" to "B", "塞尔维亚语" to "S", "克罗地亚语" to "K", "斯洛伐克语" to "S",
        "斯洛文尼亚语" to "S", "白俄罗斯语" to "B", "立陶宛语" to "L", "拉脱维亚语" to "L",
        "爱沙尼亚语" to "A", "冰岛语" to "B", "爱尔兰语" to "A", "威尔士语" to "W",
        "苏格兰盖尔语" to "S", "世界语" to "S", "东北话" to "D", "书面挪威语" to "S",
        "亚美尼亚语" to "Y", "伊博语" to "Y", "信德语" to "X", "修纳语" to "X",
        "僧伽罗语" to "S", "克林贡语" to "K", "克雷塔罗奥托米语" to "K", "加利西亚语" to "J",
        "南非荷兰语" to "N", "卡纳达语" to "K", "卢森堡语" to "L", "古吉拉特语" to "G",
        "吉尔吉斯语" to "J", "哈萨克语" to "H", "塔吉克语" to "T", "塔希提语" to "T",
        "塞索托语" to "S", "夏威夷语" to "X", "孟加拉语" to "M", "宿务语" to "S",
        "尤卡坦玛雅语" to "Y", "尼泊尔语" to "N", "巴斯克语" to "B", "巽他语" to "X",
        "希伯来语" to "X", "库尔德语" to "K", "弗里斯兰语" to "F", "意第绪语" to "Y",
        "文言文" to "W", "斐济语" to "F", "普什图语" to "P", "格鲁吉亚语" to "G",
        "梵语" to "F", "毛利语" to "M", "汤加语" to "T", "波斯尼亚语" to "B",
        "波斯语" to "B", "泰卢固语" to "T", "泰米尔语" to "T", "海地克里奥尔语" to "H",
        "爪哇语" to "Z", "班图语" to "B", "白苗语" to "B", "祖鲁语" to "Z",
        "科西嘉语" to "K", "粤语" to "Y", "索马里语" to "S",
        "繁体中文（台湾）" to "F", "繁体中文（香港）" to "F",
        "约鲁巴语" to "Y", "维吾尔语" to "W", "缅甸语" to "M", "罗马乌尔都语" to "L",
        "老挝语" to "L", "苗语" to "M", "菲律宾语" to "F", "萨摩亚语" to "S",
        "蒙古语" to "M", "蒙古语（西里尔文）" to "M",
        "藏语" to "Z", "豪萨语" to "H", "阿塞拜疆语" to "A", "阿姆哈拉语" to "A",
        "阿尔巴尼亚语" to "A", "马其顿语" to "M", "马拉加斯语" to "M", "马拉地语" to "M",
        "马拉雅拉姆语" to "M", "马耳他语" to "M", "高棉语" to "G",
        "齐切瓦语（尼扬贾语）" to "Q",
        "乌兹别克语" to "W", "乌尔都语" to "W", "自动检测" to "Z"
    )
    
    // A whole-name hit returns at once, so this table overrides the first-character table. Names
    // such as "繁体中文（台湾）" match only with the exact full-width parentheses.
    pinyinMap[chinese]?.let { return it }
    
    // 如果找不到映射，使用第一个字符（简化处理）
    val firstChar = chinese[0].toString()
    // 如果是中文字符（Unicode 范围 4E00-9FFF），按首字查表
    if (firstChar[0].code in 0x4E00..0x9FFF) {
        // 常见首字的拼音首字母映射
        val charMap = mapOf(
            "中" to "Z", "英" to "Y", "日" to "R", "韩" to "H", "俄" to "E",
            "法" to "F", "德" to "D", "泰" to "T", "越" to "Y", "印" to "Y", "马" to "M",
            "意" to "Y", "西" to "X", "葡" to "P", "阿" to "A", "波" to "B", "希" to "X",
            "土" to "T", "乌" to "W", "捷" to "J", "挪" to "N", "芬" to "F", "丹" to "D",
            "瑞" to "R", "荷" to "H", "比" to "B", "奥" to "A", "匈" to "X", "罗" to "L",
            "保" to "B", "塞" to "S", "克" to "K", "斯" to "S", "白" to "B", "立" to "L",
            "拉" to "L", "爱" to "A", "冰" to "B", "格" to "G", "亚" to "Y", "以" to "Y",
            "伊" to "Y", "库" to "K", "维" to "W", "哈" to "H", "吉" to "J", "塔" to "T",
            "蒙" to "M", "藏" to "Z", "苗" to "M", "壮" to "Z", "彝" to "Y", "布" to "B",
            "朝" to "C", "满" to "M", "侗" to "D", "瑶" to "Y", "傣" to "D", "黎" to "L",
            "傈" to "L", "佤" to "W", "畲" to "S", "高" to "G", "水" to "S", "东" to "D",
            "纳" to "N", "景" to "J", "柯" to "K", "达" to "D", "仫" to "M", "羌" to "Q",
            "撒" to "S", "毛" to "M", "仡" to "G", "锡" to "X", "普" to "P", "怒" to "N",
            "鄂" to "E", "崩" to "B", "基" to "J", "京" to "J", "裕" to "Y", "独" to "D",
            "门" to "M", "珞" to "L", "巴" to "B", "文" to "W", "自" to "Z", "繁" to "F",
            "粤" to "Y", "书" to "S", "口" to "K", "古" to "G", "加" to "J", "信" to "X",
            "修" to "X", "僧" to "S", "威" to "W", "孟" to "M", "宿" to "S", "尤" to "Y",
            "尼" to "N", "巽" to "X", "弗" to "F", "斐" to "F", "旁" to "P", "梵" to "F",
            "汤" to "T", "海" to "H", "爪" to "Z", "班" to "B", "祖" to "Z", "科" to "K",
            "索" to "S", "约" to "Y", "缅" to "M", "老" to "L", "苏" to "S", "菲" to "F",
            "萨" to "S", "豪" to "H", "齐" to "Q", "世" to "S"
        )
        return charMap[firstChar] ?: "A"  // 其他汉字默认用 A
    } else {
        // 非中文字符，返回第一个字符的大写
        return firstChar.uppercase(Locale.getDefault()).firstOrNull()?.toString() ?: "A"
    }
}

/**
 * 按拼音字母分组语言列表
 */
private fun groupLanguagesByPinyin(languages: List<LanguageItem>): Map<String, List<LanguageItem>> {
    // Each key comes from the first character of a name. CJK names go through getPinyinInitial,
    // other names use their uppercased first character, and a null or empty name lands under "A".
    // toSortedMap orders keys by String comparison, so a key such as "1" sorts before "A" and a
    // Cyrillic letter sorts after "Z". Callers walk the map in this order and emit one header per
    // key.
    return languages
        .groupBy { language ->
            val name = language.name ?: ""
            // A CJK character outside 4E00–9FFF, such as one from an extension block, takes the
            // else branch and is keyed by the character itself.
            if (name.isNotEmpty() && name[0].code in 0x4E00..0x9FFF) {
                // 中文：使用拼音首字母
                getPinyinInitial(name)
            } else {
                // 非中文：使用首字母大写
                name.uppercase(Locale.getDefault()).firstOrNull()?.toString() ?: "A"
            }
        }
        .mapValues { entry ->
            // 组内按名称做简单字符串排序（非拼音排序）
            entry.value.sortedBy { it.name ?: "" }
        }
        .toSortedMap() // 按字母顺序排序 A-Z
}

/**
 * 搜索过滤语言列表
 */
internal fun searchLanguages(languages: List<LanguageItem>, query: String): List<LanguageItem> {
    // Matching is a case-insensitive substring test on name, nameEn and code. The query and the
    // fields are lowered in the same default locale, and a null field never matches. The input
    // order is kept. An empty query matches every item that has at least one non-null field, since
    // any string contains the empty string.
    val searchLower = query.lowercase(Locale.getDefault())
    return languages.filter { lang ->
        lang.name?.lowercase(Locale.getDefault())?.contains(searchLower) == true ||
        lang.nameEn?.lowercase(Locale.getDefault())?.contains(searchLower) == true ||
        lang.code?.lowercase(Locale.getDefault())?.contains(searchLower) == true
    }
}

/**
 * 语言选择弹窗 - Compose 版本
 */
@Composable
fun LanguagePickerDialog(
    isSourceLanguage: Boolean,
    selectedLang: String,
    languages: List<LanguageItem>,
    otherSelectedLang: String = "",
    onLanguageSelected: (code: String, isSourceLanguage: Boolean) -> Unit,
    onDismiss: () -> Unit
) {
    // Both holders are remembered without keys, so after the first composition a new
    // isSourceLanguage argument does not move the tab; only switchMode changes it.
    var searchText by remember { mutableStateOf(TextFieldValue("")) }
    var currentIsSourceLanguage by remember { mutableStateOf(isSourceLanguage) }
    
    // 根据模式过滤可用语言
    // 目标语言模式过滤掉自动语言
    val availableLanguagesList = if (currentIsSourceLanguage) {
        languages
    } else {
        // The pinned auto row is looked up in filteredLanguages, which derives from this list.
        // Dropping "auto" here therefore also removes it from the top of the target tab and from
        // that tab's search results.
        languages.filter { it.code != "auto" }
    }
    
    // 热门语言
    val hotLanguages = availableLanguagesList.filter { HOT_LANGUAGES.contains(it.name) }
    
    // 其他语言（排除热门和自动语言）
    val otherLanguages = availableLanguagesList.filter { 
        // Hot and auto entries have their own sections, so they are kept out of the letter groups
        // to avoid listing them twice. The hot chips follow the order of the incoming list, not
        // the order of HOT_LANGUAGES.
        !HOT_LANGUAGES.contains(it.name) && it.code != "auto"
    }
    
    // 按拼音字母分组
    val groupedLanguages = groupLanguagesByPinyin(otherLanguages)
    
    // 搜索过滤后的语言列表
    val filteredLanguages = remember(searchText.text, availableLanguagesList) {
        // The cached value is recomputed when the query text or the available list changes, for
        // example after a tab switch. A blank query returns the unfiltered list, which the blank
        // branch of the LazyColumn reads only to find the auto entry.
        if (searchText.text.isBlank()) {
            availableLanguagesList
        } else {
            searchLanguages(availableLanguagesList, searchText.text)
        }
    }
    
    // usePlatformDefaultWidth = false lets the Surface's fillMaxSize cover the whole window
    // instead of the platform's dialog width. Both an outside dismiss request and the close icon
    // go to onDismiss.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            usePlatformDefaultWidth = false,
            decorFitsSystemWindows = false
        )
    ) {
        // 全屏弹窗
        Surface(
            modifier = Modifier.fillMaxSize(),
            color = Color(0xFF0A0E27)
        ) {
            // 切换模式：切换时清空搜索内容
            val switchMode: (Boolean) -> Unit = { toSource ->
                if (currentIsSourceLanguage != toSource) {
                    // The state changes only when the tab actually changes, so tapping the already
                    // active tab does not wipe the query.
                    currentIsSourceLanguage = toSource
                    searchText = TextFieldValue("")
                }
            }
            // The choice goes to the side of the active tab, not always the side opened for.
            val select: (String) -> Unit = { onLanguageSelected(it, currentIsSourceLanguage) }
            // 仅在打开时的模式下标记选中项；另一侧已选的语言不可选
            val isOriginalMode = currentIsSourceLanguage == isSourceLanguage
            // selectedLang belongs to the side the dialog was opened for, so no row is marked on
            // the other tab. For example, if the dialog opens for the source side with
            // selectedLang "en", switching to the target tab leaves "en" unmarked.
            val isSelected: (LanguageItem) -> Boolean = { isOriginalMode && it.code == selectedLang }
            // The disabled check ignores the active tab, so otherSelectedLang stays disabled on
            // both tabs. The isEmpty guard stops an empty otherSelectedLang from disabling an item
            // whose code is also empty.
            val isEnabled: (LanguageItem) -> Boolean = {
                otherSelectedLang.isEmpty() || it.code != otherSelectedLang
            }

            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 20.dp, vertical = 10.dp)
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    TabButton(
                        text = "源语言",
                        selected = currentIsSourceLanguage,
                        onClick = { switchMode(true) }
                    )
                    TabButton(
                        text = "目标语言",
                        selected = !currentIsSourceLanguage,
                        onClick = { switchMode(false) }
                    )
                    // The weighted Spacer pushes the close button to the right edge, after the two
                    // tabs.
                    Spacer(modifier = Modifier.weight(1f))
                    // Closing only calls onDismiss. Picking a language calls onLanguageSelected
                    // through select and does not close the dialog.
                    IconButton(onClick = onDismiss) {
                        Icon(
                            imageVector = Icons.Default.Close,
                            contentDescription = "关闭",
                            tint = Color.White
                        )
                    }
                }
                // This plain field has no placeholder or clear control. Each edit replaces
                // searchText, which re-runs the filter and switches the list between the sectioned
                // and flat layouts as the text turns blank or non-blank.
                BasicTextField(
                    value = searchText,
                    onValueChange = { searchText = it },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 8.dp)
                        .background(Color(0xFF1E233C), RoundedCornerShape(8.dp))
                        .padding(12.dp),
                    textStyle = MaterialTheme.typography.bodyLarge.copy(color = Color.White),
                    singleLine = true
                )
                LazyColumn(modifier = Modifier.fillMaxSize()) {
                    // Whitespace-only text counts as blank, so typing only spaces keeps the
                    // sectioned layout.
                    if (searchText.text.isBlank()) {
                        // 自动检测项置顶
                        filteredLanguages.firstOrNull { it.code == "auto" }?.let { auto ->
                            item {
                                // A tap passes the item's code through select. Here and in the
                                // rows below, a language whose code is null does nothing when
                                // tapped.
                                LanguageItemRow(
                                    language = auto,
                                    isSelected = isSelected(auto),
                                    enabled = isEnabled(auto),
                                    onClick = { auto.code?.let(select) }
                                )
                            }
                        }
                        if (hotLanguages.isNotEmpty()) {
                            item {
                                // All hot chips share one horizontally scrolling row inside a
                                // single lazy item, so they never wrap to a new line.
                                Row(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .horizontalScroll(rememberScrollState())
                                        .padding(vertical = 8.dp),
                                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                                ) {
                                    hotLanguages.forEach { language ->
                                        LanguageChip(
                                            language = language,
                                            isSelected = isSelected(language),
                                            isEnabled = isEnabled(language),
                                            onClick = { language.code?.let(select) }
                                        )
                                    }
                                }
                            }
                        }
                        // Each group adds a header item and then one item per language, in the
                        // sorted key order of groupLanguagesByPinyin. No item keys are given, so
                        // items are identified by position.
                        groupedLanguages.forEach { (initial, group) ->
                            item { GroupHeader(initial) }
                            items(group) { language ->
                                LanguageItemRow(
                                    language = language,
                                    isSelected = isSelected(language),
                                    enabled = isEnabled(language),
                                    onClick = { language.code?.let(select) }
                                )
                            }
                        }
                    } else {
                        // Search results form one flat list in input order. It includes hot
                        // languages and, on the source tab, the auto entry.
                        items(filteredLanguages) { language ->
                            LanguageItemRow(
                                language = language,
                                isSelected = isSelected(language),
                                enabled = isEnabled(language),
                                onClick = { language.code?.let(select) }
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * 语言选择项 - Chip 样式（用于热门语言）
 * 
 * @param isEnabled 是否可用
 */
@Composable
internal fun LanguageChip(
    language: LanguageItem,
    isSelected: Boolean,
    isEnabled: Boolean = true,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // When the chip is disabled, the clickable modifier is left off entirely, so the chip has no
    // click handling at all.
    Surface(
        modifier = modifier
            .then(
                if (isEnabled) Modifier.clickable(onClick = onClick)
                else Modifier
            ),
        shape = RoundedCornerShape(20.dp),
        color = when {
            // isSelected is checked first, so a chip that is both selected and disabled gets the
            // accent background. Disabled and unselected chips share one background and differ
            // only in text alpha, 0.5 against 0.7.
            isSelected -> Color(0xFF8A63FF) // 选中：主题色背景
            !isEnabled -> Color(0xFF1E233C).copy(alpha = 0.5f) // 不可用：深色半透明
            else -> Color(0xFF1E233C).copy(alpha = 0.5f) // 未选中：深色半透明
        }
    ) {
        // The label falls back from name to code and then to an empty string.
        val displayName = language.name ?: language.code ?: ""
        Text(
            text = displayName,
            style = MaterialTheme.typography.bodyMedium,
            color = when {
                isSelected -> Color.White
                !isEnabled -> Color.White.copy(alpha = 0.5f)
                else -> Color.White.copy(alpha = 0.7f)
            },
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)
        )
    }
}

/**
 * 语言选择项 - 列表样式
 * 
 * @param enabled 是否可用
 */
@Composable
internal fun LanguageItemRow(
    language: LanguageItem,
    isSelected: Boolean,
    enabled: Boolean = true,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Unlike LanguageChip, the row keeps clickable but passes enabled = false, so taps are ignored
    // while the modifier stays in place.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clickable(
                enabled = enabled,
                onClick = onClick
            )
            .background(
                when {
                    // Selection wins over the disabled state here as well, both for the tint and
                    // for the trailing icon.
                    isSelected -> Color(0xFF8A63FF).copy(alpha = 0.2f)
                    !enabled -> Color(0xFF1E233C).copy(alpha = 0.3f) // 不可用：淡的深色背景
                    else -> Color.Transparent
                }
            )
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = language.name ?: language.code ?: "",
                style = MaterialTheme.typography.bodyLarge,
                color = when {
                    isSelected -> Color(0xFF8A63FF)
                    !enabled -> Color.White.copy(alpha = 0.5f)
                    else -> Color.White
                }
            )
            // The English name appears as a second line only when it is present and differs from
            // name. Name "英语" with nameEn "English" shows two lines, while "English" with
            // "English" shows one. A null name shows the code first, with nameEn below it.
            if (language.nameEn != null && language.nameEn != language.name) {
                Text(
                    text = language.nameEn,
                    style = MaterialTheme.typography.bodySmall,
                    color = when {
                        enabled -> Color.White.copy(alpha = 0.7f)
                        else -> Color.White.copy(alpha = 0.35f)
                    },
                    modifier = Modifier.padding(top = 2.dp)
                )
            }
        }
        // The selected row gets a check, a disabled row gets a block icon, and an ordinary row has
        // no trailing icon.
        if (isSelected) {
            Icon(
                imageVector = Icons.Default.Check,
                contentDescription = "已选择",
                tint = Color(0xFF8A63FF),
                modifier = Modifier.size(24.dp)
            )
        } else if (!enabled) {
            // 不可用标识
            Icon(
                imageVector = Icons.Default.Block,
                contentDescription = "已禁用",
                tint = Color.White.copy(alpha = 0.5f),
                modifier = Modifier.size(24.dp)
            )
        }
    }
    // The divider is emitted after the Row as a sibling, so it lies outside the clickable and
    // tinted area.
    Divider(
        modifier = Modifier.padding(horizontal = 16.dp),
        color = Color.White.copy(alpha = 0.1f)
    )
}

/**
 * 标签按钮
 */
@Composable
private fun TabButton(
    text: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Unlike the rows, a tab is always clickable. The selected tab gets the accent fill and bold
    // white text.
    Surface(
        modifier = modifier
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(8.dp),
        color = if (selected) Color(0xFF8A63FF) else Color.Transparent
    ) {
        Text(
            text = text,
            style = MaterialTheme.typography.bodyMedium,
            color = if (selected) Color.White else Color.White.copy(alpha = 0.7f),
            fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
            textAlign = TextAlign.Center
        )
    }
}

/**
 * 分组标题
 */
@Composable
internal fun GroupHeader(title: String) {
    // The letter groups and the two fixed section titles below all share this header.
    Text(
        text = title,
        style = MaterialTheme.typography.titleSmall,
        color = Color.White.copy(alpha = 0.5f),
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)
    )
}

/** "自动识别"区域标题 */
@Composable
internal fun LazyAutoDetectRow() = GroupHeader("自动识别")

/** 常用语言区域标题 */
@Composable
internal fun CommonLabelRow() = GroupHeader("常用语言")

/**
 * 自动检测芯片行
 */
@Composable
internal fun LazyItemScope.AutoDetectLanguageRow(
    otherSelectedLang: String,
    selectedLang: String,
    onLanguageSelected: (String) -> Unit,
    onDismiss: () -> Unit
) {
    // Passes its four arguments to LanguageChipRow and invokes the result with the receiving
    // LazyItemScope. Because of that receiver, it can only be called inside a lazy list item.
    LanguageChipRow(otherSelectedLang, selectedLang, onLanguageSelected, onDismiss)(this)
}

/**
 * 热门语言：每行四个芯片，按显示名称选择
 */
@Composable
internal fun HotLanguagesSection(
    hotLanguages: List<LanguageItem>,
    otherSelectedLang: String,
    selectedLang: String,
    onLanguageSelected: (String) -> Unit,
    onDismiss: () -> Unit
) {
    // Selection and disabling here compare display keys (the name, else the code) rather than
    // codes, which matches the name-based overload of the dialog.
    Column(modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)) {
        hotLanguages.chunked(4).forEach { rowLanguages ->
            Row(
                modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                rowLanguages.forEach { language ->
                    val langKey = language.name ?: language.code ?: ""
                    // isEnabled is false only for the non-empty otherSelectedLang key. The click
                    // handler is built from the callback, this key and onDismiss.
                    LanguageChip(
                        language = language,
                        isSelected = langKey == selectedLang,
                        isEnabled = !(langKey == otherSelectedLang && otherSelectedLang.isNotEmpty()),
                        onClick = SelectLanguageAndDismiss(onLanguageSelected, langKey, onDismiss),
                        modifier = Modifier.weight(1f)
                    )
                }
                // Seven hot languages give rows of four and three chips. The missing slot gets a
                // weighted Spacer so every chip keeps a quarter of the width, and a full row
                // repeats zero times.
                repeat(4 - rowLanguages.size) { Spacer(modifier = Modifier.weight(1f)) }
            }
        }
    }
}

/**
 * 语言选择弹窗 - 按显示名称选择（LanguageSelector、相机页）
 * @param showAutoDetect 是否提供"自动检测"（选源语言时）
 * @param currentLang 当前已选语言名称
 * @param onLangSelected 回传所选语言的显示名称，以及选择时所在的标签是否为源语言
 * @param otherLang 另一侧已选语言名称，列表中不可选
 */
@Composable
fun LanguagePickerDialog(
    showAutoDetect: Boolean,
    currentLang: String,
    languages: List<LanguageItem>,
    onLangSelected: (name: String, isSourceLanguage: Boolean) -> Unit,
    onDismiss: () -> Unit,
    otherLang: String = ""
) {
    // State is held as MutableState objects rather than delegates, so the same holders can be
    // passed straight to the tab, search and clear helpers below.
    val searchText = remember { mutableStateOf(TextFieldValue("")) }
    // The starting tab follows showAutoDetect: with auto-detect the dialog opens on the source
    // tab, otherwise on the target tab. It is remembered without a key, so later argument changes
    // do not move it.
    val currentIsSourceLanguage = remember { mutableStateOf(showAutoDetect) }
    // "auto" is offered only on the source tab of a dialog opened with auto-detect.
    val available = if (showAutoDetect && currentIsSourceLanguage.value) {
        languages
    } else {
        languages.filter { it.code != "auto" }
    }
    // The hot and letter-grouped sections are built as in the code-based overload, but from this
    // tab's available list.
    val hotLanguages = available.filter { HOT_LANGUAGES.contains(it.name) }
    val groupedLanguages = groupLanguagesByPinyin(
        available.filter { !HOT_LANGUAGES.contains(it.name) && it.code != "auto" }
    )
    // This is not remembered, so filtering reruns on every recomposition. With an empty query it
    // returns every item that has a non-null name, nameEn or code, so the lazy content gets a full
    // list before anything is typed.
    val filteredLanguages = searchLanguages(available, searchText.value.text)
    // Created once, because the remembered searchText holder it wraps keeps the same identity
    // across recompositions.
    val clearSearchButton = remember { ClearSearchButton(searchText) }

    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false, decorFitsSystemWindows = false)
    ) {
        Surface(modifier = Modifier.fillMaxSize(), color = Color(0xFF0A0E27)) {
            Column(modifier = Modifier.fillMaxSize().padding(horizontal = 20.dp, vertical = 10.dp)) {
                Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    TabButton(
                        text = "源语言",
                        selected = currentIsSourceLanguage.value,
                        onClick = SelectSourceTabAndClearSearch(currentIsSourceLanguage, searchText)
                    )
                    TabButton(
                        text = "目标语言",
                        selected = !currentIsSourceLanguage.value,
                        onClick = SelectTargetTabAndClearSearch(currentIsSourceLanguage, searchText)
                    )
                    Spacer(modifier = Modifier.weight(1f))
                    IconButton(onClick = onDismiss) {
                        Icon(Icons.Default.Close, contentDescription = "关闭", tint = Color.White)
                    }
                }
                // Unlike the other overload's BasicTextField, this field adds a placeholder and a
                // trailing control. Edits go through UpdateSearchText, which is bound to the same
                // holder.
                OutlinedTextField(
                    value = searchText.value,
                    onValueChange = UpdateSearchText(searchText),
                    modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
                    placeholder = { Text("搜索语言") },
                    // Called inside a lambda: a class passed as a composable lambda has no lowered invoke.
                    trailingIcon = { clearSearchButton() },
                    singleLine = true,
                    shape = RoundedCornerShape(8.dp)
                )
                // isSourceLanguage is the opening tab (showAutoDetect), while
                // currentIsSourceLanguage is the live tab. The selection lambda reads
                // currentIsSourceLanguage.value at pick time, so the reported side is the tab that
                // was active on the click. selectedLang and otherSelectedLang are display names
                // here, not codes.
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    content = LanguagePickerLazyContent(
                        isSourceLanguage = showAutoDetect,
                        groupedLanguages = groupedLanguages,
                        filteredLanguages = filteredLanguages,
                        searchText = searchText,
                        currentIsSourceLanguage = currentIsSourceLanguage,
                        otherSelectedLang = otherLang,
                        selectedLang = currentLang,
                        onLanguageSelected = { onLangSelected(it, currentIsSourceLanguage.value) },
                        onDismiss = onDismiss,
                        hotLanguages = hotLanguages
                    )
                )
            }
        }
    }
}
