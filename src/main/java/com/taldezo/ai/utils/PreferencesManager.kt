/*
 * Keeps two values in one private SharedPreferences file: a privacy-consent flag and the
 * translation history as a single string. Each call fetches the preferences through the
 * application context, so an activity passed in is not held. Writes use apply, which updates
 * memory at once and saves to disk in the background.
 */
package com.taldezo.ai.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * 本地偏好设置：隐私同意状态与翻译历史
 */
object PreferencesManager {
    private const val PREFS_NAME = "app_prefs"
    private const val KEY_PRIVACY_AGREED = "privacy_agreed"
    private const val KEY_TRANSLATION_HISTORY = "translation_history"

    private fun prefs(context: Context): SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * Returns false until consent has been saved.
     */
    fun hasAgreedPrivacy(context: Context): Boolean =
        prefs(context).getBoolean(KEY_PRIVACY_AGREED, false)

    fun setPrivacyAgreed(context: Context, agreed: Boolean) {
        prefs(context).edit().putBoolean(KEY_PRIVACY_AGREED, agreed).apply()
    }

    /**
     * Returns an empty string both when nothing is stored and when the stored value is null.
     */
    fun getTranslationHistory(context: Context): String =
        prefs(context).getString(KEY_TRANSLATION_HISTORY, "") ?: ""

    fun saveTranslationHistory(context: Context, history: String) {
        prefs(context).edit().putString(KEY_TRANSLATION_HISTORY, history).apply()
    }

    fun clearTranslationHistory(context: Context) {
        prefs(context).edit().remove(KEY_TRANSLATION_HISTORY).apply()
    }
}
