package com.taldezo.ai.api.models

import com.google.gson.annotations.SerializedName

/**
 * 任务状态响应
 */
data class DocumentStatusResponse(
    @SerializedName("ok") val ok: Boolean,
    @SerializedName("task") val task: DocumentTask?
)
