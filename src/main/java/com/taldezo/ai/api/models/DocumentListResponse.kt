package com.taldezo.ai.api.models

import com.google.gson.annotations.SerializedName

/**
 * 任务列表响应
 */
data class DocumentListResponse(
    @SerializedName("ok") val ok: Boolean,
    @SerializedName("list") val list: List<DocumentTask>?
)
