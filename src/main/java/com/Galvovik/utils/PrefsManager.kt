package com.Galvovik.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's saved settings. Text is stored as it is; any other object as Gson JSON.
 */
class PrefsManager private constructor(context: Context) {

    private val prefs: SharedPreferences = context.getSharedPreferences("quizapp_prefs", Context.MODE_PRIVATE)

    fun save(key: String, value: String) {
        prefs.edit().putString(key, value).apply()
    }

    fun save(key: String, value: Any?) {
        prefs.edit().putString(key, gson.toJson(value)).apply()
    }

    /**
     * Null when nothing, or a saved null, is under the key.
     */
    fun <T> getObject(key: String, objClass: Class<T>): T? {
        val json = prefs.getString(key, null) ?: return null
        return gson.fromJson(json, objClass)
    }

    fun getString(key: String, defaultValue: String): String = prefs.getString(key, defaultValue) ?: defaultValue

    fun removeAll() {
        prefs.edit().clear().apply()
    }

    companion object {
        private var instance: PrefsManager? = null

        fun init(context: Context) {
            instance = PrefsManager(context.applicationContext)
        }

        fun get(): PrefsManager = instance!!
    }
}
