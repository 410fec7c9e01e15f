/*
 * Hosts the login, sign-up and referral-code screens in R.id.clContainer and picks one of them
 * from the Int intent extra "login". Before any fragment is added, onCreate sets the screen
 * orientation.
 */
package com.Galvovik.ui.login

import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity

import com.Galvovik.R
import com.Galvovik.models.app.login.UserDetails
import com.Galvovik.ui.login.referalCode.ReferralCodeFragment
import com.Galvovik.ui.login.signUpFragment.SignupFragment
import com.briberen.ui.login.loginFragment.LoginFragment

class LoginSignUpActivity : AppCompatActivity() {

    private var dataUser = UserDetails()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        try {
            // The orientation is locked to portrait on every SDK level except API 26
            // (VERSION_CODES.O), which leaves it unspecified.
            if(Build.VERSION.SDK_INT!=Build.VERSION_CODES.O){
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }else{
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            }
        }catch (exc: Exception){
            exc.printStackTrace()
        }
        // The default of 1 means an intent without a "login" extra opens the login screen. A value
        // of 2 opens sign-up, 3 opens referral, and any other value adds no fragment.
        if(intent.getIntExtra("login",1)==1){
            supportFragmentManager.beginTransaction().add(R.id.clContainer, LoginFragment()).commit()
        }
        else if(intent.getIntExtra("login",1)==2){
            supportFragmentManager.beginTransaction().add(R.id.clContainer, SignupFragment()).commit()
        }
        //Open Refeeral screen
        else if (intent.getIntExtra("login",1)==3){
            val referralCodeFragment = ReferralCodeFragment()
            val bundle = Bundle()
            bundle.putString("userDetail",intent!!.getStringExtra("userDetail"))
            referralCodeFragment.arguments = bundle
            // Unlike the other two branches, this one animates the add and puts it on the back
            // stack, so pressing back removes the referral fragment.
            supportFragmentManager?.beginTransaction()
                    ?.setCustomAnimations(R.anim.slide_in,R.anim.slide_out,R.anim.slide_left_in,R.anim.slide_out_right)
                    ?.add(R.id.clContainer, referralCodeFragment)?.addToBackStack(localClassName)?.commit()
        }
    }
}
