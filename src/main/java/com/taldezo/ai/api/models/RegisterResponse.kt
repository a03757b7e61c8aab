package com.taldezo.ai.api.models

import com.google.gson.annotations.SerializedName

/**
 * 注册响应
 */
data class RegisterResponse(
    @SerializedName("ok") val ok: Boolean,
    @SerializedName("user_id") val userId: String?,
    @SerializedName("message") val message: String?
)
