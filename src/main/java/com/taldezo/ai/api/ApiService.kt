package com.taldezo.ai.api

import com.taldezo.ai.api.models.DocumentDeleteResponse
import com.taldezo.ai.api.models.DocumentListResponse
import com.taldezo.ai.api.models.DocumentStatusResponse
import com.taldezo.ai.api.models.DocumentUploadResponse
import com.taldezo.ai.api.models.LanguageListResponse
import com.taldezo.ai.api.models.LoginResponse
import com.taldezo.ai.api.models.RegisterResponse
import com.taldezo.ai.api.models.TranslateResponse
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming

/**
 * API 接口定义
 */
interface ApiService {
    
    // ==================== 用户认证 ====================
    
    /**
     * 用户注册
     * @param username 用户名
     * @param password 密码
     */
    @Multipart
    @POST("api/auth/register")
    suspend fun register(
        @Part("username") username: RequestBody,
        @Part("password") password: RequestBody
    ): Response<RegisterResponse>
    
    /**
     * 用户登录
     * @param username 用户名
     * @param password 密码
     */
    @Multipart
    @POST("api/auth/login")
    suspend fun login(
        @Part("username") username: RequestBody,
        @Part("password") password: RequestBody
    ): Response<LoginResponse>
    
    // ==================== 语言支持 ====================
    
    /**
     * 获取支持的语言列表
     */
    @GET("api/languages")
    suspend fun getLanguages(): Response<LanguageListResponse>
    
    /**
     * 获取图片翻译支持的语言列表
     */
    @GET("api/languages/image")
    suspend fun getImageLanguages(): Response<LanguageListResponse>
    
    // ==================== 文本翻译 ====================
    
    /**
     * 文本翻译
     * @param sourceLang 源语言代码
     * @param targetLang 目标语言代码
     * @param text 要翻译的文本
     * @param splitEnable 是否启用智能分句（字符串 "true"/"false"）
     * @param termsContent 术语定义（可选）
     */
    @Multipart
    @POST("api/text/translate")
    suspend fun translateText(
        @Part("source_lang") sourceLang: RequestBody,
        @Part("target_lang") targetLang: RequestBody,
        @Part("text") text: RequestBody,
        @Part("split_enable") splitEnable: RequestBody = "false".toRequestBody(),
        @Part("terms_content") termsContent: RequestBody = "".toRequestBody()
    ): Response<TranslateResponse>
    
    // ==================== 图片翻译 ====================
    
    /**
     * 图片翻译
     * @param sourceLang 源语言代码
     * @param targetLang 目标语言代码
     * @param image 图片文件
     * @return 返回图片流（ResponseBody）
     */
    @Multipart
    @POST("api/image/translate")
    suspend fun translateImage(
        @Part("source_lang") sourceLang: RequestBody,
        @Part("target_lang") targetLang: RequestBody,
        @Part image: MultipartBody.Part
    ): Response<ResponseBody>
    
    // ==================== 文档翻译 ====================
    
    /**
     * 上传文档并创建翻译任务
     * @param targetLang 目标语言代码
     * @param file 文档文件
     * @param userId 用户ID（可选）
     */
    @Multipart
    @POST("api/docs/upload")
    suspend fun uploadDocument(
        @Part("target_lang") targetLang: RequestBody,
        @Part file: MultipartBody.Part,
        @Part("user_id") userId: RequestBody? = null
    ): Response<DocumentUploadResponse>
    
    /**
     * 查询翻译任务状态
     * @param taskId 任务ID
     */
    @GET("api/docs/status/{task_id}")
    suspend fun getDocumentStatus(@Path("task_id") taskId: String): Response<DocumentStatusResponse>
    
    /**
     * 获取用户任务列表
     * @param userId 用户ID（可选）
     */
    @GET("api/docs/list")
    suspend fun getDocumentList(@Query("user_id") userId: String? = null): Response<DocumentListResponse>
    
    /**
     * 下载翻译后的文档
     * @param taskId 任务ID
     */
    @GET("api/docs/download/{task_id}")
    @Streaming
    suspend fun downloadDocument(@Path("task_id") taskId: String): Response<ResponseBody>
    
    /**
     * 预览文档
     * @param taskId 任务ID
     * @param type 文档类型，默认 translated
     */
    @GET("api/docs/preview/{task_id}")
    @Streaming
    suspend fun previewDocument(
        @Path("task_id") taskId: String,
        @Query("type") type: String = "translated"
    ): Response<ResponseBody>
    
    /**
     * 删除文档翻译任务
     * @param taskId 任务ID
     */
    @DELETE("api/docs/{task_id}")
    suspend fun deleteDocument(@Path("task_id") taskId: String): Response<DocumentDeleteResponse>
    
    companion object {
        const val BASE_URL = "https://203.0.113.10:8000/"
    }
}
