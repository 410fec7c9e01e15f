package com.Galvovik.ui.splashactivity

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.Galvovik.models.app.login.UserDetails
import com.Galvovik.ui.homeActivity.HomeActivity
import com.Galvovik.utils.PrefsManager

/**
 * The launcher: a saved profile goes straight to Home, otherwise to the entry screen.
 */
class SplashActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val profile = PrefsManager.get().getObject("PREF_PROFILE", UserDetails::class.java)
        val next = if (profile != null) HomeActivity::class.java else FirstActivity::class.java
        startActivity(Intent(this, next))
        finish()
    }
}
