/*
 * Collects extension helpers for Android screens: hiding the keyboard, checking connectivity,
 * showing toasts, snackbars and dialogs, and turning API error bodies into messages. It also
 * converts objects to and from JSON through one shared Gson, and parses, formats and describes
 * times. Error display ties several helpers together: displayApiError either shows a toast built
 * from the JSON body or, for status 401, calls showPopUp, whose OK button resets stored
 * preferences and restarts at SplashActivity. The countdown helpers first convert their input with
 * getDateFromFormatUtc and then pick a unit from the time remaining.
 */
package com.Galvovik.utils

import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.support.design.widget.Snackbar
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast
import com.Galvovik.R
import com.Galvovik.ui.splashactivity.SplashActivity
import com.google.gson.Gson
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import okhttp3.ResponseBody
import org.json.JSONObject

/**
 * Shared by getOBJFromJSON and getJSONFromOBJ; because it is a var it can be replaced, and a
 * replacement changes how both of them work.
 */
var gson = Gson()

fun View.hideKeyboard() {
    val inputMethodManager = this.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    inputMethodManager.hideSoftInputFromWindow(this.windowToken, 0)
}

val Context.isNetworkActive: Boolean
    get() {
        val connectivityManager = this.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // activeNetworkInfo is null when there is no default network, which counts as offline; a
        // network that is still connecting already counts as active.
        val activeNetwork: NetworkInfo? = connectivityManager.activeNetworkInfo
        return (activeNetwork != null && activeNetwork.isConnectedOrConnecting)
    }

fun Context.isNetworkActiveWithMessage(): Boolean {
    val networkActive = isNetworkActive
    if (!networkActive) {
        // Only the offline case gives feedback; the result is returned either way so callers can
        // stop early.
        Toast.makeText(this, R.string.error_no_internet, Toast.LENGTH_SHORT).show()
    }
    return networkActive
}

fun Context.showMessageOKCancel(message: String) {
    // The dialog cannot be cancelled and has only an OK button, so OK is the only way out, and it
    // opens this app's details page in system settings.
    AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton("OK") { dialog, which ->
                val intent = Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                val uri = Uri.fromParts("package", this.getPackageName(), null)
                // The cast below requires the receiver to be an AppCompatActivity, or tapping OK
                // throws ClassCastException; request code 100 comes back to that activity's
                // onActivityResult.
                intent.data = uri
                (this as AppCompatActivity).startActivityForResult(intent, 100)
            }
            .setCancelable(false)
            .create()
            .show()
}

/**
 * Status 401 goes to the session-expired dialog in showPopUp; any other status is shown as a long
 * toast built from the JSON body.
 */
fun Context.displayApiError(errorBody: ResponseBody?, statusCode: Int) {
    if (statusCode == 401) {
        showPopUp(this, this!!.getResources().getString(R.string.bad_token_msg))
    } else {
        try {
            // string() reads the body stream, so the body cannot be read again; a null body
            // becomes an empty string, which JSONObject rejects, and the catch below then shows
            // nothing.
            var errorBodyStr = errorBody?.string() ?: ""

            val jsApiError = JSONObject(errorBodyStr)
            // Keys are checked in the order reason, success, message: a body with both reason and
            // message shows only reason, and a body with none of the three shows no toast.
            if (jsApiError.has("reason")) {
                Toast.makeText(this, jsApiError.getString("reason"), Toast.LENGTH_LONG).show()
            } else if (jsApiError.has("success")) {
                Toast.makeText(this, "Error", Toast.LENGTH_LONG).show()
            } else if (jsApiError.has("message")) {
                Toast.makeText(this, jsApiError.getString("message"), Toast.LENGTH_LONG).show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}

// Logs the user out, keeping only the saved login and device token, and restarts at the splash screen.
fun showPopUp(context: Context, string: String?) {
    // string must be non-null; everything in the listener runs only when the user taps OK.
    showMessageOKCancel(string!!, context,
            DialogInterface.OnClickListener { dialog, which ->
                context.clearAllNotifications()
                var email: String? = ""
                var pwd: String? = ""
                // The password is kept only when an email is stored; otherwise both are written
                // back as empty strings.
                if (PrefsManager.get().getString("EMAIL", "").isNotEmpty()) {
                    email = PrefsManager.get().getString("EMAIL", "")
                    pwd = PrefsManager.get().getString("PASSWORD", "")
                }

                // All three values are read before removeAll so they can be saved again after the
                // reset.
                var regId: String? = PrefsManager.get().getString("REG_ID", "")

                PrefsManager.get().removeAll()
                PrefsManager.get().save("PREF_FIRST_TIME", "1")
                PrefsManager.get().save("EMAIL", email ?: "")
                PrefsManager.get().save("PASSWORD", pwd ?: "")
                PrefsManager.get().save("REG_ID", regId ?: "")
                (context as AppCompatActivity).finishAffinity()
                // finishAffinity closes this task's activities, and NEW_TASK with CLEAR_TASK
                // starts SplashActivity as the root of a fresh task; context must be an
                // AppCompatActivity or the cast above throws.
                val launchIntent = Intent(context, SplashActivity::class.java)
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                context.startActivity(launchIntent)
                context.finish()
            })

}

/**
 * Same dialog shape as the Context extension above, but OK runs the caller's listener instead of
 * opening settings.
 */
private fun showMessageOKCancel(message: String, context: Context, okListener: DialogInterface.OnClickListener) {
    AlertDialog.Builder(context)
            .setMessage(message)
            .setPositiveButton(R.string.ok, okListener)
            .setCancelable(false)
            .create()
            .show()
}

fun Context.clearAllNotifications() {
    (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancelAll()
}

/**
 * Any failure, such as the text view lookup below not finding a TextView, is printed and no
 * snackbar appears.
 */
fun View.showSnack(msg: String) {
    try {
        val snackbar = Snackbar.make(this, msg, Snackbar.LENGTH_LONG)

        val mainTextView = snackbar.view.findViewById<View>(R.id.snackbar_text) as TextView
        mainTextView.setMaxLines(3)
        // The OK action only dismisses; otherwise the snackbar hides itself after LENGTH_LONG.
        snackbar.setAction(R.string.okay) {
            snackbar.dismiss()
        }
        snackbar.view.setBackgroundColor(Color.parseColor("#000000"))
        snackbar.setActionTextColor(Color.parseColor("#FFFFFF"))
        snackbar.show()
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * Returns null when Gson throws, for example on malformed JSON or a type mismatch, so callers must
 * handle null.
 */
fun <T> Context.getOBJFromJSON(json: String, objClass: Class<T>): T? {
    var obj: T?
    try {
        // Logs the whole input at error level on every call.
        Log.e("getOBJFromJSON", "DATA:Obj:json: " + json)
        obj = gson.fromJson(json, objClass)
    } catch (exception: Exception) {
        exception.printStackTrace()
        obj = null
    }

    return obj
}

/**
 * Returns null if Gson throws while serializing; the log tag reuses the name of the reverse
 * helper.
 */
fun <T> Context.getJSONFromOBJ(obj: T): String? {
    var json: String?
    try {
        json = gson.toJson(obj)
        Log.d("getOBJFromJSON", ":" + json)
    } catch (exception: Exception) {
        exception.printStackTrace()
        json = null
    }

    return json
}

/**
 * Reads date as UTC with the device locale; on any failure it returns the current time, so a bad
 * string cannot be told apart from now.
 */
fun getDateFromFormat(date: String, format: String): Date {
    val sdf = SimpleDateFormat(format, Locale.getDefault())
    sdf.timeZone = TimeZone.getTimeZone("UTC")
    var schDate: Date
    try {
        schDate = sdf.parse(date)
    } catch (e: Exception) {
        e.printStackTrace()
        schDate = Calendar.getInstance().time
    }
    return schDate
}

fun getFormatFromDate(date: Date, format: String): String {
    // No time zone is set, so the device zone is used: a Date parsed from 10:00 by
    // getDateFromFormat on a device at UTC+2 formats back as 12:00.
    val sdf = SimpleDateFormat(format, Locale.getDefault())
    val schDate: String
    try {
        schDate = sdf.format(date)
    } catch (e: Exception) {
        e.printStackTrace()
        return ""
    }

    return schDate
}

/**
 * Unlike getDateFromFormat, a parse failure gives Date(0), the epoch, rather than now; the US
 * locale keeps month and day names independent of the device language, and only ParseException is
 * caught.
 */
fun parseDate(date: String, inputFormat: String): Date {
    val inputParser = SimpleDateFormat(inputFormat, Locale.US)
    inputParser.timeZone = TimeZone.getTimeZone("UTC")

    try {
        return inputParser.parse(date)
    } catch (e: ParseException) {
        return Date(0)
    }
}

/**
 * Blank input and any failure both give the current time; every other path assigns a parsed date.
 */
fun getDateFromFormatUtc(date: String, format: String): Date? {
    var schdate: Date?
    if (date.trim().toString().length > 0) {
        val sdf = SimpleDateFormat(format, Locale.getDefault())
        // The pattern's 'Z' is a quoted literal, not a zone, so this UTC setting is what makes the
        // input read as UTC.
        sdf.timeZone = TimeZone.getTimeZone("UTC")
        try {
            val df = SimpleDateFormat(format, Locale.ENGLISH)
            val value: Date = sdf.parse(date)
            // The value is formatted and parsed again in the device zone; when the pattern holds
            // every field down to milliseconds, as the callers' pattern does, the instant stays
            // the one parsed above.
            df.timeZone = TimeZone.getDefault()
            val formattedDate = df.format(value)
            schdate = df.parse(formattedDate)
        } catch (e: Exception) {
            e.printStackTrace()
            schdate = Calendar.getInstance().time
        }
    } else {
        schdate = Calendar.getInstance().time
    }

    return schdate
}

// Shows how long until the given UTC time and returns whether it is still in the future.
fun Context.setTimeLamp(created_at: String?, tvUserDes: TextView): Boolean {
    // created_at must be non-null; blank or unparsable input becomes the current time and so shows
    // the now text.
    val scheduleDate = getDateFromFormatUtc(created_at!!, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
    val diff = (scheduleDate!!.getTime() - System.currentTimeMillis())
    // Times already past give a negative diff and also fall into the now case; units truncate, so
    // 59.9 seconds still counts as now.
    var seconds = (diff / 1000)
    if (seconds < 60) {
        tvUserDes.setText(getString(R.string.now))
    } else {
        val minute = TimeUnit.MILLISECONDS.toMinutes(diff).toInt()
        if (minute < 60) {
            tvUserDes.setText(getString(R.string.starts) + " " + minute.toString() + getString(R.string.min))
        } else {
            // Example: 90 minutes left gives 5400 seconds, then 90 minutes, then toHours 1, so the
            // singular hour string is used.
            val hours = TimeUnit.MILLISECONDS.toHours(diff).toInt()
            if (hours < 24) {
                if (hours == 1)
                    tvUserDes.setText(getString(R.string.starts) + " " + hours.toString() + getString(R.string.hour))
                else
                    tvUserDes.setText(getString(R.string.starts) + " " + hours.toString() + getString(R.string.hours))
            } else {
                val days = TimeUnit.MILLISECONDS.toDays(diff).toInt()
                if (days < 30) {
                    if (days == 1)
                        tvUserDes.setText(getString(R.string.starts) + " " + days.toString() + getString(R.string.dayss))
                    else
                        tvUserDes.setText(getString(R.string.starts) + " " + days.toString() + getString(R.string.daysss))
                } else if (days < 365) {
                    // Months are 30-day blocks, so 45 days gives 1 and 359 days gives 11; years
                    // are 365-day blocks, so 400 days shows 1 with the plural years string.
                    val monthCount = days / 30
                    if (monthCount == 1)
                        tvUserDes.setText(getString(R.string.starts) + " " + monthCount.toString() + getString(R.string.monthh))
                    else
                        tvUserDes.setText(getString(R.string.starts) + " " + monthCount.toString() + getString(R.string.months))
                } else {
                    val yearCount = days / 365
                    tvUserDes.setText(getString(R.string.starts) + " " + yearCount.toString() + getString(R.string.years))
                }
            }
        }
    }


    // Compares against a fresh reading of now, taken a moment after diff.
    return scheduleDate.after(Calendar.getInstance().time)
}

/**
 * Uses the same unit ladder and thresholds as setTimeLamp but returns the text instead of setting
 * it; change both together to keep their output the same.
 */
fun Context.setTimeLampString(created_at: String?, tvUserDes: TextView): String {
    val scheduleDate = getDateFromFormatUtc(created_at!!, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
    val diff = (scheduleDate!!.getTime() - System.currentTimeMillis())
    var seconds = (diff / 1000)
    if (seconds < 60) {
        return getString(R.string.now)
    } else {
        val minute = TimeUnit.MILLISECONDS.toMinutes(diff).toInt()
        if (minute < 60) {
            return getString(R.string.starts) + " " + minute.toString() + getString(R.string.min)
        } else {
            val hours = TimeUnit.MILLISECONDS.toHours(diff).toInt()
            return if (hours < 24) {
                if (hours == 1)
                    getString(R.string.starts) + " " + hours.toString() + getString(R.string.hour)
                else
                    getString(R.string.starts) + " " + hours.toString() + getString(R.string.hours)
            } else {
                val days = TimeUnit.MILLISECONDS.toDays(diff).toInt()
                if (days < 30) {
                    if (days == 1)
                        getString(R.string.starts) + " " + days.toString() + getString(R.string.dayss)
                    else
                        getString(R.string.starts) + " " + days.toString() + getString(R.string.daysss)
                } else if (days < 365) {
                    val monthCount = days / 30
                    if (monthCount == 1)
                        getString(R.string.starts) + " " + monthCount.toString() + getString(R.string.monthh)
                    else
                        getString(R.string.starts) + " " + monthCount.toString() + getString(R.string.months)
                } else {
                    val yearCount = days / 365
                    getString(R.string.starts) + " " + yearCount.toString() + getString(R.string.years)
                }
            }
        }
    }

}

/**
 * The helpers above in the form most callers use, with the receiver passed first.
 */
@JvmName("hideKeyboardOf")
fun hideKeyboard(view: View) = view.hideKeyboard()

/**
 * Each wrapper needs its own JvmName, because a Context or View extension compiles to a static
 * method taking the receiver first, which would otherwise have the same JVM signature as this
 * function.
 */
@JvmName("isNetworkActiveWithMessageIn")
fun isNetworkActiveWithMessage(context: Context) = context.isNetworkActiveWithMessage()

@JvmName("showSnackOn")
fun showSnack(view: View, msg: String) = view.showSnack(msg)

@JvmName("displayApiErrorIn")
fun displayApiError(context: Context, errorBody: ResponseBody?, statusCode: Int) = context.displayApiError(errorBody, statusCode)

@JvmName("getJSONFromOBJIn")
fun <T> getJSONFromOBJ(context: Context, obj: T) = context.getJSONFromOBJ(obj)

@JvmName("getOBJFromJSONIn")
fun <T> getOBJFromJSON(context: Context, json: String, objClass: Class<T>) = context.getOBJFromJSON(json, objClass)

@JvmName("setTimeLampIn")
fun setTimeLamp(context: Context, created_at: String?, tvUserDes: TextView) = context.setTimeLamp(created_at, tvUserDes)

@JvmName("setTimeLampStringIn")
fun setTimeLampString(context: Context, created_at: String?, tvUserDes: TextView) = context.setTimeLampString(created_at, tvUserDes)

/**
 * The support library's Fragment has no requireView(); this is its meaning: the view, or a crash
 * when there is none yet.
 */
fun Fragment.requireView(): View = view ?: throw IllegalStateException("Fragment $this has no view")
