package com.taldezo.ai.api.models

import com.google.gson.annotations.SerializedName

/**
 * 语言列表数据
 */
data class LanguageData(
    @SerializedName("list") val list: List<LanguageItem>?
)
