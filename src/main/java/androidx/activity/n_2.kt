/*
 * Runs a task at the next frame draw of an activity's window. execute stores a single task and
 * either invalidates the decor view, when the draw listener is attached, or posts a tag-0 m_2 that
 * runs the task directly. onDraw runs the stored task and detaches the listener through run().
 */
package androidx.activity

import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewTreeObserver
import java.util.concurrent.Executor

class n_2(@JvmField val p: ComponentActivity) : ViewTreeObserver.OnDrawListener, Runnable, Executor {
    @JvmField
    var n: Runnable? = null

    @JvmField
    var o = false

    @JvmField
    val m: Long = SystemClock.uptimeMillis() + 10000

    fun a(view: View) {
        if (!o) {
            o = true
            view.viewTreeObserver.addOnDrawListener(this)
        }
    }

    override fun execute(runnable: Runnable) {
        // Only one runnable is held, so a second execute before the draw replaces the first.
        n = runnable
        val decorView = p.window.decorView
        if (o) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                decorView.invalidate()
                return
            }
            decorView.postInvalidate()
            return
        }
        decorView.postOnAnimation(m_2(0, this))
    }

    override fun onDraw() {
        val runnable = n
        if (runnable != null) {
            runnable.run()
            n = null
            val uiState = p.s.value as t_2
            val fullyDrawnReported = synchronized(uiState.b) { uiState.c }
            if (fullyDrawnReported) {
                o = false
                // The removal is posted rather than done here because ViewTreeObserver rejects
                // removing an OnDrawListener from inside onDraw.
                p.window.decorView.post(this)
            }
        } else if (SystemClock.uptimeMillis() > m) {
            o = false
            p.window.decorView.post(this)
        }
    }

    override fun run() {
        p.window.decorView.viewTreeObserver.removeOnDrawListener(this)
    }
}
