package com.taldezo.ai.api.models

import com.google.gson.annotations.SerializedName

/**
 * 语言项
 */
data class LanguageItem(
    @SerializedName("code") val code: String?,
    @SerializedName("name") val name: String?,
    @SerializedName("name_en") val nameEn: String?
)
