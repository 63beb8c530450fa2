package com.belrerel.framework.utils

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.View
import com.belrerel.framework.BaseApp

private const val DOUBLE_CLICK_TIME = 500L
private var lastClickTime = 0L

fun isApkInDebug(context: Context): Boolean {
    return context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
}

/**
 * True when this tap comes within half a second of the last one that was let through.
 */
fun isDoubleClick(): Boolean {
    val now = System.currentTimeMillis()
    if (now - lastClickTime < DOUBLE_CLICK_TIME) {
        return true
    }
    lastClickTime = now
    return false
}

fun getVersionCode(): String {
    val context = BaseApp.context
    @Suppress("DEPRECATION")
    return context.packageManager.getPackageInfo(context.packageName, 0).versionCode.toString()
}

/**
 * Starts the app again from its launcher screen in a new task.
 */
fun reStartApp(context: Context) {
    val intent = context.packageManager.getLaunchIntentForPackage(context.packageName) ?: return
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
    context.startActivity(intent)
}

/**
 * Opens the system settings page of this app, where a refused permission can be granted.
 */
fun openAppSetting(context: Context, packageName: String, applicationInfo: ApplicationInfo) {
    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
    intent.data = Uri.fromParts("package", packageName, null)
    intent.putExtra("app_uid", applicationInfo.uid)
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    context.startActivity(intent)
}

object AppUtils {

    fun getDeviceBrand(): String = Build.BRAND

    /**
     * The height the view wants at its parent's width, before it is laid out.
     */
    fun getMeasureHeight(view: View): Int {
        val width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        val height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        view.measure(width, height)
        return view.measuredHeight
    }

    /**
     * Hides the middle four digits of a phone number: 138****5678.
     */
    fun getStarPhone(phone: String?): String {
        if (phone == null || phone.length < 11) {
            return phone ?: ""
        }
        return phone.substring(0, 3) + "****" + phone.substring(7)
    }
}
