package com.taldezo.ai.api.models

import com.google.gson.annotations.SerializedName

/**
 * 文档上传响应
 */
data class DocumentUploadResponse(
    @SerializedName("ok") val ok: Boolean,
    @SerializedName("task_id") val taskId: String?
)
