package com.taldezo.ai.api.models

import com.google.gson.annotations.SerializedName

/**
 * 文档删除响应
 */
data class DocumentDeleteResponse(
    @SerializedName("ok") val ok: Boolean
)
