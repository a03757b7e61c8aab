package com.taldezo.ai.api.models

import com.google.gson.annotations.SerializedName

/**
 * 登录响应
 */
data class LoginResponse(
    @SerializedName("ok") val ok: Boolean,
    @SerializedName("token") val token: String?,
    @SerializedName("user_id") val userId: String?,
    @SerializedName("message") val message: String?
)
