package com.taldezo.ai.api.models

import com.google.gson.annotations.SerializedName

/**
 * 文档任务信息
 */
data class DocumentTask(
    @SerializedName("id") val id: String?,
    @SerializedName("filename") val filename: String?,
    @SerializedName("status") val status: String?,
    @SerializedName("target_lang") val targetLang: String?,
    @SerializedName("progress") val progress: Int?,
    @SerializedName("upload_time") val uploadTime: String?,
    @SerializedName("result_path") val resultPath: String?,
    @SerializedName("error") val error: String?
)
