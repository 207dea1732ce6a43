/*
 * Static pass-through helpers to Android platform APIs: the activity's back dispatcher, a typed
 * Bundle parcelable lookup, two AccessibilityNodeInfo properties, and registering or removing back
 * callbacks. All of these platform calls exist only from Android 13 (API 33).
 */
package androidx.activity

import android.app.Activity
import android.os.Bundle
import android.view.accessibility.AccessibilityNodeInfo
import android.window.OnBackInvokedCallback
import android.window.OnBackInvokedDispatcher
import d.a_2

object k_2 {
    @JvmStatic
    fun a(activity: Activity): OnBackInvokedDispatcher {
        return activity.onBackInvokedDispatcher
    }

    @JvmStatic
    fun b(key: String, bundle: Bundle): Any? {
        return bundle.getParcelable(key, a_2::class.java)
    }

    @JvmStatic
    fun c(info: AccessibilityNodeInfo): String? {
        return info.uniqueId
    }

    @JvmStatic
    fun d(info: AccessibilityNodeInfo): Boolean {
        return info.isTextSelectable
    }

    /**
     * Registers at priority 0, the platform's PRIORITY_DEFAULT; both arguments are cast and must
     * be the platform dispatcher and callback types.
     */
    @JvmStatic
    fun e(dispatcher: Any, callback: Any) {
        (dispatcher as OnBackInvokedDispatcher).registerOnBackInvokedCallback(0, callback as OnBackInvokedCallback)
    }

    /**
     * Pass the same callback object given to e to remove it.
     */
    @JvmStatic
    fun f(dispatcher: Any, callback: Any) {
        (dispatcher as OnBackInvokedDispatcher).unregisterOnBackInvokedCallback(callback as OnBackInvokedCallback)
    }
}
