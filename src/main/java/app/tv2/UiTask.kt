/*
 * Defines a Runnable that carries a target, an argument and a type code, and run dispatches on the
 * code to one of many unrelated UI, purchase, dictionary, crash-report, font or scheduling
 * actions. Each branch casts target and argument to the classes it expects, so a mismatched pair
 * throws ClassCastException only when run executes, not at construction. Several branches simply
 * forward to a callback on the target. Type 17 writes a non-fatal error through the crash
 * reporter, and the fallback branch schedules a job and then releases a latch.
 */
package app.tv2

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Typeface
import android.util.Log
import app.background.BackgroundHost
import app.executors.ExecutorHolder
import app.state.FailureEntry
import app.state.PurchaseState
import app.state.StateEntry
import app.tv.SelectionRequest
import app.tv.TvPurchaseCallbacks
import com.zenritor.R
import com.zenritor.tv.TvOwnedCatalogActivity
import com.zenritor.tv.TvPlayerActivity
import com.revenuecat.purchases.Package
import com.revenuecat.purchases.Purchases
import crashcore.CrashReporter
import crashcore.SessionState
import app.dictionary.DictionaryEntry
import p4.r_2
import events.NonFatalEvent
import kotlin.jvm.internal.Ref
import scheduling.ComponentRegistry
import scheduling.Job
import scheduling.JobScheduler2
import sending.LatchTask
import transport.Priority
import widget.FontApplier
import java.util.Collections
import java.util.concurrent.CountDownLatch

class UiTask(
    val target: Any?,
    val argument: Any?,
    val type: Int
) : Runnable {

    /**
     * Fixes the type code to 17, the branch that persists the error as a non-fatal event.
     */
    constructor(core: r_2, error: RuntimeException) : this(core, error, 17)

    override fun run() {
        when (type) {
            0 -> run {
                val activity = target as TvOwnedCatalogActivity
                val entry = argument as VideoMetadata
                // If building the intent throws, ActivityTask(activity, 0) runs on the UI thread
                // instead, so the failure never escapes this worker.
                try {
                    val intent = CatalogLauncher.createIntent(activity, entry)
                    activity.runOnUiThread(androidx.emoji2.text.m_2(activity, entry, intent, 13))
                } catch (e: Exception) {
                    activity.runOnUiThread(ActivityTask(activity, 0))
                }
            }
            1 -> run {
                val activity = target as TvPlayerActivity
                activity.focusDialogButton(argument as AlertDialog)
            }
            2 -> run {
                val activity = target as TvPlayerActivity
                val intent = argument as Intent
                // Delivering the intent is skipped once the activity is finishing or destroyed.
                if (!activity.isFinishing && !activity.isDestroyed) {
                    activity.handleIntent2(intent)
                }
            }
            3 -> run {
                val callback = target as PurchaseCallback2
                val selectedPackage = argument as Package
                val activity = callback.activity
                // A purchase starts only when every guard holds, including that the linked user id
                // matches the purchases SDK's app user id. Otherwise the selection is ignored
                // without feedback.
                if (activity.hasLinkedAccount &&
                    activity.storeAvailable &&
                    !activity.busy &&
                    !activity.pendingActivation &&
                    !activity.activationFailed &&
                    TvYouTubeSupport.isSameNonBlank(
                        activity.linkedUserId,
                        Purchases.sharedInstance.appUserID
                    )
                ) {
                    // Setting busy before the request starts makes any further run of this branch
                    // fail the busy guard while the request is in flight.
                    activity.busy = true
                    activity.statusText.setText(R.string.tv_purchase_loading)
                    activity.updateViews()
                    val planIndex = activity.requestId
                    val apiClient = activity.apiClient
                    val token = activity.pendingIdToken
                    val request = androidx.media3.common.g_2(activity, planIndex, selectedPackage)
                    apiClient.invoke(
                        request,
                        RemoteDataLoader(apiClient, token, 1)
                    )
                }
            }
            // Types 4 and 5 use the same callback: type 4 passes the command with a null message,
            // and type 5 passes a null command with the message.
            4 -> {
                (target as TvPlayerHandler).onRemoteCommandFinished(argument as RemoteCommand?, null)
            }
            5 -> {
                (target as TvPlayerHandler).onRemoteCommandFinished(null, argument as String)
            }
            // Types 6 and 8 both report an error message with no entry, while type 7 reports an
            // entry with no message.
            6 -> {
                (target as DictionaryLookupCallback).onLookupResult(null, argument as String)
            }
            7 -> {
                (target as DictionaryLookupCallback).onLookupResult(argument as DictionaryEntry, null)
            }
            8 -> {
                (target as DictionaryLookupCallback).onLookupResult(null, argument as String)
            }
            // Types 9 to 11 read callbacks from an ExecutorHolder, while types 12 to 15 do the
            // same through a BackgroundHost.
            9 -> {
                val holder = target as ExecutorHolder
                val request = argument as SelectionRequest
                (holder.callbacks() as TvPurchaseCallbacks).onSignInResult(request)
            }
            10 -> {
                val holder = target as ExecutorHolder
                // The ref's element is read when the task runs, so the callback sees the value
                // held at that moment, not at construction.
                val ref = argument as Ref.ObjectRef<*>
                (holder.callbacks() as TvPurchaseCallbacks).onStateChanged(ref.element as PurchaseState)
            }
            11 -> {
                val holder = target as ExecutorHolder
                val failure = argument as FailureEntry
                (holder.callbacks() as TvPurchaseCallbacks).onStateChanged(failure)
            }
            12 -> {
                val host = target as BackgroundHost
                val request = argument as SelectionRequest
                (host.callbacks() as TvPurchaseCallbacks).onSignInResult(request)
            }
            13 -> {
                val host = target as BackgroundHost
                val ref = argument as Ref.ObjectRef<*>
                (host.callbacks() as TvPurchaseCallbacks).onStateChanged(ref.element as PurchaseState)
            }
            14 -> {
                val host = target as BackgroundHost
                val failure = argument as FailureEntry
                (host.callbacks() as TvPurchaseCallbacks).onStateChanged(failure)
            }
            15 -> {
                val host = target as BackgroundHost
                val state = argument as StateEntry
                (host.callbacks() as TvPurchaseCallbacks).onStateChanged(state)
            }
            // Records the argument string as a key with the value false.
            16 -> {
                (target as CrashReporter).recordValue(argument as String, java.lang.Boolean.FALSE)
            }
            17 -> run {
                val core = target as r_2
                val error = argument as RuntimeException
                // The event carries no extra key-value data; an empty map is passed.
                val map = Collections.EMPTY_MAP as Map<String, String>
                val reporter = core.reporter
                val thread = Thread.currentThread()
                val currentTimeMillis = System.currentTimeMillis()
                val sessionState: SessionState? = reporter.sessionState
                // The event is written only when there is no session state or its active flag is
                // false; otherwise the error is dropped silently.
                if (sessionState == null || !sessionState.active.get()) {
                    // Converts the time to whole seconds by integer division, for example
                    // 12_345_678 ms becomes 12_345.
                    val timestampSeconds = currentTimeMillis / 1000
                    val sessionId = reporter.currentSessionId()
                    // Without an open session id, only a warning is logged and nothing is
                    // persisted.
                    if (sessionId == null) {
                        Log.w("FirebaseCrashlytics", "Tried to write a non-fatal exception while no session was open.", null)
                    } else {
                        val event = NonFatalEvent(sessionId, timestampSeconds, map)
                        val persister = reporter.persister
                        val message = "Persisting non-fatal event for session ".plus(sessionId)
                        // Level 2 is Android's VERBOSE level, so the message is built but only
                        // printed when verbose logging is enabled for the tag.
                        if (Log.isLoggable("FirebaseCrashlytics", 2)) {
                            Log.v("FirebaseCrashlytics", message, null)
                        }
                        persister.persist(error, thread, "error", event, false)
                    }
                }
            }
            18 -> {
                (target as FontApplier).applyTypeface(argument as Typeface)
            }
            else -> run {
                val task = target as LatchTask
                val latch = argument as CountDownLatch
                // Any exception while fetching the registry or scheduling is swallowed, so the
                // latch below is still reached.
                try {
                    val registry: ComponentRegistry = task.registry
                    val priority = Priority.HIGHEST
                    val job: Job = registry.baseJob.withPriority(priority)
                    JobScheduler2.getInstance().scheduler.schedule(job, 1)
                } catch (ignored: Exception) {
                }
                // The countdown runs after the try block whether scheduling succeeded or not, so a
                // thread waiting on the latch is always released.
                latch.countDown()
            }
        }
    }
}
