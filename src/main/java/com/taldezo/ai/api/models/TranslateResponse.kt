package com.taldezo.ai.api.models

import com.google.gson.annotations.SerializedName

/**
 * 文本翻译响应
 */
data class TranslateResponse(
    @SerializedName("ok") val ok: Boolean,
    @SerializedName("result") val result: TranslateResult?
)

/**
 * 文本翻译结果
 */
data class TranslateResult(
    @SerializedName("output") val output: List<String>?
)
