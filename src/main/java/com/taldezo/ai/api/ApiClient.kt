/*
 * Lazily builds one Retrofit ApiService: the first apiService access creates retrofit, which in
 * turn creates okHttpClient. baseUrl is read once when the object initializes and gets a trailing
 * slash added if absent, which Retrofit requires.
 */
package com.taldezo.ai.api

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Retrofit 客户端配置
 */
object ApiClient {
    
    // 服务器地址
    const val BASE_URL = "https://203.0.113.10:8000/"

    // 服务地址可由系统属性 taldezo.api.baseUrl 设置（只读取一次）
    val baseUrl: String = (System.getProperty("taldezo.api.baseUrl") ?: BASE_URL).let { if (it.endsWith("/")) it else "$it/" }
    
    /**
     * Applied separately to connect, read and write, so one slow call can take longer than 60
     * seconds in total.
     */
    private const val TIMEOUT_SECONDS = 60L
    
    private val okHttpClient: OkHttpClient by lazy {
        val logging = HttpLoggingInterceptor().apply {
            // BASIC logs only request and response lines, not headers or bodies.
            level = HttpLoggingInterceptor.Level.BASIC
        }
        
        OkHttpClient.Builder()
            .addInterceptor(logging)
            .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .build()
    }
    
    private val retrofit: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }
    
    val apiService: ApiService by lazy {
        retrofit.create(ApiService::class.java)
    }
}
