/*
 * Extension helpers on Activity and Context for showing toasts, starting activities behind an
 * optional login check, and showing or hiding the soft keyboard. Each keyboard helper fetches the
 * InputMethodManager system service and returns that manager's boolean result unchanged. The jump
 * helper reads the logged-in flag from the UserInfo singleton at the moment it is called, so the
 * check reflects the current session rather than any earlier one.
 */
package com.zentemex.chain.common

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast
import androidx.annotation.StringRes

import com.zentemex.chain.ui.activity.user.LoginActivity
import com.belrerel.retrofit.entity.UserInfo

/**
 * Shows a short toast by default; pass Toast.LENGTH_LONG for a longer display.
 */
fun Activity.toast(message: String, duration: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(this, message, duration).show();
}

fun Activity.toast(@StringRes resId: Int, duration: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(this, resId, duration).show();
}

/**
 * Same as the Activity version, but callable from any Context.
 */
fun Context.toast(message: String, duration: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(this, message, duration).show();
}

/**
 * Starts [T] with the given extras, or the login screen instead when [checkLogin] is set and no user is logged in.
 */
inline fun <reified T : Activity> Activity.jump(checkLogin: Boolean = false, dataBundle: Bundle = Bundle()) {
    // When the login screen is opened instead, dataBundle is dropped and T is not started; the
    // login intent carries no extras.
    if (checkLogin && !UserInfo.instance.isLogin) {
        val intent = Intent(this, LoginActivity::class.java)
        startActivity(intent)
    } else {
        // Because T is reified, T::class.java is resolved at each call site, which is why the
        // function has to be inline.
        val intent: Intent = Intent(this, T::class.java)
        intent.putExtras(dataBundle)
        startActivity(intent)
    }
}

/**
 * The service comes from the activity argument, not the receiver; SHOW_IMPLICIT marks the request
 * as one the user did not explicitly ask for.
 */
fun Activity.showSoftInput(activity: Activity, editText: EditText): Boolean {
    val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    return imm.showSoftInput(editText,
        InputMethodManager.SHOW_IMPLICIT)
}

fun Context.showSoftInput(activity: Context, editText: EditText): Boolean {
    val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    return imm.showSoftInput(editText,
        InputMethodManager.SHOW_IMPLICIT)
}

/**
 * HIDE_NOT_ALWAYS leaves the keyboard open if it was shown with SHOW_FORCED.
 */
fun Activity.hideSoftInput(activity: Activity, view: View): Boolean {
    val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    return imm.hideSoftInputFromWindow(view.windowToken,
        InputMethodManager.HIDE_NOT_ALWAYS)
}

fun Context.hideSoftInput(context: Context, view: View): Boolean {
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    return imm.hideSoftInputFromWindow(view.windowToken,
        InputMethodManager.HIDE_NOT_ALWAYS)
}

/**
 * Hides the keyboard for whichever view of the receiver currently holds focus, so no view has to
 * be passed in.
 */
fun Activity.hideSoftInput(activity: Activity): Boolean {
    val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // currentFocus is null when nothing has focus, and that null token is then handed to the
    // manager.
    val v = this.currentFocus;
    return imm.hideSoftInputFromWindow(v?.windowToken,
        InputMethodManager.HIDE_NOT_ALWAYS)
}
