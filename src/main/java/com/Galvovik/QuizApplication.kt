package com.Galvovik

import android.app.Application
import com.Galvovik.utils.PrefsManager

/**
 * Hands the application context to PrefsManager before any screen reads the saved profile.
 */
class QuizApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        PrefsManager.init(this)
    }
}
