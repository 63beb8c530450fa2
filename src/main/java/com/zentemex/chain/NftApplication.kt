/*
 * Adds a record of open activities to the framework's start-up. A lifecycle callback puts each
 * activity into the shared ActivityStackManager when it is created and takes it out when it is
 * destroyed. removeAllActivity finishes whatever that record holds.
 */
package com.zentemex.chain

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.belrerel.framework.BaseApp
import com.zentemex.chain.server.ActivityStackManager

/**
 * The application the manifest names: the framework's set-up, plus the stack of open activities
 * that removeAllActivity closes.
 */
class NftApplication : BaseApp() {

    override fun onCreate() {
        // super.onCreate runs first, so BaseApp's context, key-value store and ARouter are set
        // before any activity can be created and recorded.
        super.onCreate()
        // application is lateinit, so reading it before this line throws
        // UninitializedPropertyAccessException.
        application = this
        registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                ActivityStackManager.getInstance().addActivity(activity)
            }

            override fun onActivityDestroyed(activity: Activity) {
                ActivityStackManager.getInstance().removeActivity(activity)
            }

            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        })
    }

    /**
     * Finishes the activities the lifecycle callback recorded. Their onDestroy later calls
     * removeActivity on a list that is already cleared.
     */
    fun removeAllActivity() {
        ActivityStackManager.getInstance().finishAllActivities()
    }

    companion object {
        lateinit var application: NftApplication
    }
}
