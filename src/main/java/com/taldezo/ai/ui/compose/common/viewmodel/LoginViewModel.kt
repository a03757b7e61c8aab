/*
 * Holds the app's login state in three state flows (logged-in flag, token, user id) and fills them
 * from the login and register API calls. login and register each launch a coroutine in
 * viewModelScope and send the username and password as request bodies. When a successful response
 * has a body with ok == true, they set all three flows and call onResult(true, null). Every other
 * path calls onResult with false and a message. login passes error text through parseLoginError,
 * while register hands raw error text straight to onResult. logout clears all three flows.
 */
package com.taldezo.ai.ui.compose.common.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.taldezo.ai.api.ApiClient
import com.google.gson.Gson
import com.google.gson.JsonObject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.HttpException

/**
 * 登录状态 ViewModel
 * 管理应用的全局登录状态
 */
class LoginViewModel : ViewModel() {

    // 用户登录状态
    private val _isLoggedIn = MutableStateFlow(false)
    val isLoggedIn: MutableStateFlow<Boolean> = _isLoggedIn

    // 用户token
    private val _userToken = MutableStateFlow<String?>(null)
    val userToken: MutableStateFlow<String?> = _userToken

    // 用户ID
    private val _userId = MutableStateFlow<String?>(null)
    val userId: MutableStateFlow<String?> = _userId

    /**
     * 用户登录
     */
    fun login(username: String, password: String, onResult: (Boolean, String?) -> Unit) {
        viewModelScope.launch {
            try {
                val response = ApiClient.apiService.login(
                    username.toRequestBody(null),
                    password.toRequestBody(null)
                )
                if (response.isSuccessful) {
                    val body = response.body()
                    // A missing body fails this check the same way as an ok that is not true, so
                    // both go to the else branch.
                    if (body?.ok == true) {
                        // If the server sends no token, the stored value is token_ followed by the
                        // current epoch milliseconds.
                        _userToken.value = body.token ?: "token_${System.currentTimeMillis()}"
                        _userId.value = body.userId
                        // The flag is set after token and id, so a collector that reacts to true
                        // already finds both filled in.
                        _isLoggedIn.value = true
                        onResult(true, null)
                    } else {
                        onResult(false, parseLoginError(body?.message ?: "登录失败"))
                    }
                } else {
                    // A null error body gives null here, which parseLoginError turns into the
                    // generic retry message.
                    val errorBody = response.errorBody()?.string()
                    onResult(false, parseLoginError(errorBody))
                }
            } catch (e: HttpException) {
                val errorBody = e.response()?.errorBody()?.string()
                onResult(false, parseLoginError(errorBody))
            } catch (e: Exception) {
                // Any other failure, such as a network error, gives only the generic retry message
                // with no details.
                onResult(false, "登录失败，请重试")
            }
        }
    }

    /**
     * 解析登录错误信息
     */
    private fun parseLoginError(errorBody: String?): String {
        // Works in two passes. It first reads the input as a JSON object and uses its message
        // field, swapping in a fixed hint when the wrong-password or unknown-username phrase
        // appears. If parsing fails or there is no message field, it scans the raw text for
        // keywords instead.
        if (errorBody.isNullOrBlank()) {
            return "登录失败，请重试"
        }

        // 尝试解析 JSON: {"message":"密码错误,请重试"}
        try {
            val gson = Gson()
            // Text that is not a JSON object makes Gson throw, and the catch below sends it on to
            // the keyword pass.
            val jsonObj = gson.fromJson(errorBody, JsonObject::class.java)
            if (jsonObj.has("message")) {
                // A non-primitive message value makes asString throw, which also falls through to
                // the keyword pass.
                val message = jsonObj.get("message").asString
                // 如果包含"密码错误"或"用户名不存在",返回友好提示
                return when {
                    message.contains("密码错误") -> "密码错误，请重试"
                    message.contains("用户名不存在") -> "用户名不存在，请检查"
                    else -> message
                }
            }
        } catch (e: Exception) {
            // 解析失败时按纯文本处理
        }
        // 如果不是 JSON 或没有 message 字段,检查是否包含关键字
        return when {
            errorBody.contains("密码错误") -> "密码错误，请重试"
            errorBody.contains("用户名不存在") -> "用户名不存在，请检查"
            // These three checks cover different spellings of a false ok flag. For example,
            // {"ok":false} matches only the quoted form and gives the generic message. Text that
            // matches none of the checks is returned unchanged.
            errorBody.contains("OK:false") -> "登录失败，请重试"
            errorBody.contains("ok:false") -> "登录失败，请重试"
            errorBody.contains("\"ok\":false") -> "登录失败，请重试"
            else -> errorBody
        }
    }

    /**
     * 用户登出
     */
    fun logout() {
        // Only local state is reset here; no server call is made.
        _userToken.value = null
        _userId.value = null
        _isLoggedIn.value = false
    }

    /**
     * 用户注册
     */
    fun register(username: String, password: String, onResult: (Boolean, String?) -> Unit) {
        // Unlike login, error text is not passed through parseLoginError, so raw error bodies,
        // HTTP codes or exception messages reach onResult directly.
        viewModelScope.launch {
            try {
                val response = ApiClient.apiService.register(
                    username.toRequestBody(null),
                    password.toRequestBody(null)
                )
                if (response.isSuccessful) {
                    val body = response.body()
                    if (body?.ok == true) {
                        // The stored token is always token_ plus the current epoch milliseconds.
                        // From the response body, only ok, userId and message are read.
                        _userToken.value = "token_${System.currentTimeMillis()}"
                        _userId.value = body.userId
                        _isLoggedIn.value = true
                        onResult(true, null)
                    } else {
                        onResult(false, body?.message ?: "注册失败")
                    }
                } else {
                    val errorBody = response.errorBody()?.string()
                    // For example, a 500 response with no error body reports the fallback text
                    // ending in :500.
                    onResult(false, errorBody ?: "注册失败：${response.code()}")
                }
            } catch (e: HttpException) {
                val errorMessage = e.response()?.errorBody()?.string() ?: "注册失败：${e.message}"
                onResult(false, errorMessage)
            } catch (e: Exception) {
                onResult(false, e.message ?: "注册失败")
            }
        }
    }
}
