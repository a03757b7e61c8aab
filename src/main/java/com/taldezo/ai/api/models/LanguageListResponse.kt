package com.taldezo.ai.api.models

import com.google.gson.annotations.SerializedName

/**
 * 语言列表响应
 */
data class LanguageListResponse(
    @SerializedName("ok") val ok: Boolean,
    @SerializedName("data") val data: LanguageData?
)
