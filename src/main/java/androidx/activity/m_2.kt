/*
 * Runs one of many actions on a single payload: the tag m fixed at construction picks the branch
 * of run() that casts n and acts on it, so m and the type of n must agree or run() throws
 * ClassCastException. Most branches call one method on the payload. The longer branches publish
 * pending remote state with backoff, copy and write marked keys, load an emoji font, recreate an
 * activity, time a health request, and accept LAN connections. Branches 14, 15 and 21 block the
 * calling thread on network or socket work, and 15 and 21 loop until a stop condition.
 */
package androidx.activity

import android.app.Activity
import android.app.Dialog
import android.os.Build
import android.os.SystemClock
import android.os.Trace
import android.util.Log
import android.view.View
import android.widget.ImageButton
import androidx.fragment.app.k0_2
import androidx.lifecycle.Lifecycle
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector
import androidx.media3.exoplayer.source.ads.AdsMediaSource
import com.zenritor.tv.TvPagedGridLayout
import com.revenuecat.purchases.amazon.AmazonBilling
import com.revenuecat.purchases.common.Dispatcher
import com.revenuecat.purchases.simulatedstore.SimulatedStoreBillingWrapper
import compat.FileMapping
import compat.Tracing
import emojiload.MetadataParser
import errors.SelectorError
import execution.TaskQueue
import widget.FontApplier
import glyphs.GlyphRepository
import keystore.KeyValueMap
import keystore.KeyValueStore
import picker.PickerLauncher
import results.ForwardingResultCallback
import results.ResultCallback
import scheduling.TaskHost
import selector.SelectorLauncher
import app.tv2.ApiClient
import app.tv2.LanRemoteServer
import app.tv2.SubtitleTranslator
import typefaces.TypefaceProvider
import userdata.MarkedKeysMap
import v4.KeyWriteRequest
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.Collections
import java.util.HashMap
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.atomic.AtomicMarkableReference
import java.util.concurrent.atomic.AtomicReference

/**
 * Tags 0 through 24 have their own branches; any other tag falls to the final cast.
 */
class m_2(@JvmField val m: Int, @JvmField val n: Any?) : Runnable {

    /**
     * Fixes the tag at 4, whose branch calls a(null) on the payload; the operation argument is not
     * stored.
     */
    constructor(n: androidx.fragment.app.l_2, operation: androidx.fragment.app.u0_2?) : this(4, n)

    /**
     * Takes the token and state slots until both are empty or the thread is interrupted, and sends
     * each state with PUT and 7000 as the last argument. Each take nulls both slots, so values set
     * again before the next take replace each other rather than queue up.
     */
    private fun publishRemoteState() {
        val client = n as ApiClient
        while (!Thread.currentThread().isInterrupted) {
            val (token, state) = synchronized(client.lock) {
                val token = client.pendingStateToken
                val state = client.pendingState
                client.pendingStateToken = null
                client.pendingState = null
                // The publishing flag (statePublishScheduled) is cleared under the same lock as the
                // empty check before the loop exits.
                if (token == null || state == null) {
                    client.statePublishScheduled = false
                    return
                }
                Pair(token, state)
            }
            // Still backing off after earlier failures.
            val waitMs = client.statePublishBackoffUntilMs - System.currentTimeMillis()
            if (waitMs > 0) {
                // The taken state is put back unless a newer one was set meanwhile, then the
                // backoff is waited out.
                synchronized(client.lock) {
                    if (client.pendingStateToken == null) {
                        client.pendingStateToken = token
                    }
                    if (client.pendingState == null) {
                        client.pendingState = state
                    }
                }
                try {
                    // Re-setting the interrupt flag makes the while condition end the loop on the
                    // next pass.
                    Thread.sleep(waitMs)
                } catch (e: InterruptedException) {
                    Thread.currentThread().interrupt()
                }
                // The slots are read again after the sleep, so a state set during the wait is sent
                // in place of the restored one.
                continue
            }
            try {
                ApiClient.sendRequest("PUT", client.baseUrl + "/v1/tv/remote/state", state, token, 7000)
                // A successful send clears the failure count and backoff, so the next pending
                // state goes out at once.
                client.statePublishFailures = 0
                client.statePublishBackoffUntilMs = 0L
            } catch (e: Exception) {
                // The shift uses the count before it is incremented: failures 0, 1, 2, 3, 4 give
                // 1000, 2000, 4000, 8000 and 16000 ms; from 5 on, 1000 shl 5 is 32000, which the
                // cap turns into 30000.
                val delay = Math.min(30000L, 1000L shl Math.min(client.statePublishFailures++, 5))
                client.statePublishBackoffUntilMs = System.currentTimeMillis() + delay
                // Warn at most once every 30 seconds.
                if (client.lastStatePublishWarningMs != 0L && System.currentTimeMillis() - client.lastStatePublishWarningMs < 30000L) {
                    // The state that failed is not put back, here or after logging, so the next
                    // pass only sends a state set since.
                    continue
                }
                client.lastStatePublishWarningMs = System.currentTimeMillis()
                Log.w(
                    "DualSubTvRemote",
                    "remote_state_publish_failed reason=" + ApiClient.errorCode(e) + " retry_ms=" + delay,
                )
            }
        }
    }

    /**
     * Clears pendingTask, then copies the map only when its mark is set and resets the mark inside
     * the same keys lock. With the mark clear, nothing is written. The write runs after the keys
     * lock is released, so slow storage does not hold it.
     */
    private fun writeMarkedKeys() {
        val keys = n as MarkedKeysMap
        @Suppress("UNCHECKED_CAST")
        (keys.pendingTask as AtomicReference<Any?>).set(null)
        val map = synchronized(keys) {
            @Suppress("UNCHECKED_CAST")
            val marked = keys.markedMap as AtomicMarkableReference<KeyValueMap>
            if (marked.isMarked) {
                val reference = marked.reference
                val snapshot = synchronized(reference) {
                    // The copy is taken under the map's own lock and wrapped as unmodifiable, so
                    // later edits to the live contents cannot change what is written.
                    Collections.unmodifiableMap(HashMap(reference.contents))
                }
                // The reference stays the same; only the mark goes back to false.
                marked.set(marked.reference, false)
                snapshot
            } else {
                null
            }
        }
        if (map != null) {
            val writer = keys.writer as KeyWriteRequest
            (writer.store as KeyValueStore).writeKeys(writer.sessionId as String, map, keys.internal)
        }
    }

    override fun run() {
        when (m) {
            0 -> {
                // Runs the runnable that n_2.execute stored when no draw listener was attached,
                // then clears it so a later onDraw does not run it a second time.
                val executor = n as n_2
                val pending = executor.n
                if (pending != null) {
                    pending.run()
                    executor.n = null
                }
            }
            1 -> s_2.a(n as s_2)
            2 -> {
                val activity = n as Activity
                // A finishing activity is left alone.
                if (!activity.isFinishing) {
                    val handler = androidx.core.app.c.g
                    val relaunchMethod = androidx.core.app.c.f
                    val sdk = Build.VERSION.SDK_INT
                    if (sdk >= 28) {
                        activity.recreate()
                    } else {
                        // Before API 28 the relaunch goes through the reflected handles; any failure falls back to recreate().
                        var recreated = false
                        // The handle-based path is tried only when the handle needed on API 26 and
                        // 27 is present and e or d is set; otherwise recreated stays false and the
                        // plain recreate() below runs.
                        if ((sdk != 26 && sdk != 27 || relaunchMethod != null) &&
                            (androidx.core.app.c.e != null || androidx.core.app.c.d != null)
                        ) {
                            try {
                                val token = androidx.core.app.c.c.get(activity)
                                // A null token or a null activity thread also leaves recreated
                                // false, which leads to the plain recreate().
                                if (token != null) {
                                    val activityThread = androidx.core.app.c.b.get(activity)
                                    if (activityThread != null) {
                                        val application = activity.application
                                        val callbacks = androidx.core.app.b_2(activity)
                                        // The callbacks are registered before the relaunch, and
                                        // the second y_2 post with the application and callbacks
                                        // sits in finally, so it is posted even when the relaunch
                                        // throws.
                                        application.registerActivityLifecycleCallbacks(callbacks)
                                        handler.post(com.google.common.util.concurrent.y_2(callbacks, token, 5))
                                        try {
                                            if (sdk == 26 || sdk == 27) {
                                                relaunchMethod.invoke(
                                                    activityThread,
                                                    token,
                                                    null,
                                                    null,
                                                    0,
                                                    false,
                                                    null,
                                                    null,
                                                    false,
                                                    false,
                                                )
                                            } else {
                                                activity.recreate()
                                            }
                                        } finally {
                                            handler.post(com.google.common.util.concurrent.y_2(application, callbacks, 6))
                                        }
                                        recreated = true
                                    }
                                }
                            } catch (e: Throwable) {
                                // Any throwable from the reflected calls sends control to the
                                // plain recreate() below.
                                recreated = false
                            }
                        }
                        if (!recreated) {
                            activity.recreate()
                        }
                    }
                }
            }
            3 -> {
                val loader = n as androidx.emoji2.text.r_2
                // Nothing is fetched when t is null, because the result would only be handed to t.
                synchronized(loader.p) {
                    if (loader.t == null) {
                        return
                    }
                }
                try {
                    val font = loader.b()
                    val resultCode = font.resultCode
                    if (resultCode == 2) {
                        synchronized(loader.p) {}
                    }
                    // Any non-zero result code becomes an exception, which the catch below passes
                    // to onFailed.
                    if (resultCode != 0) {
                        throw RuntimeException("fetchFonts result is not OK. ($resultCode)")
                    }
                    val repository = try {
                        Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface")
                        Tracing.begin("TypefaceCompat.createFromFontInfo")
                        val typeface = try {
                            TypefaceProvider.impl.createFromFontInfo(loader.m, arrayOf(font), 0)
                        } finally {
                            Trace.endSection()
                        }
                        val buffer = FileMapping.map(loader.m, font.uri)
                        // A missing mapping or typeface is raised as an error, so no
                        // GlyphRepository is built from partial data.
                        if (buffer == null || typeface == null) {
                            throw RuntimeException("Unable to open file.")
                        }
                        try {
                            Trace.beginSection("EmojiCompat.MetadataRepo.create")
                            GlyphRepository(typeface, MetadataParser.parse(buffer))
                        } finally {
                            Trace.endSection()
                        }
                    } finally {
                        Trace.endSection()
                    }
                    // The result is delivered under lock p, the lock used by the null check above,
                    // and t is read again there with a safe call.
                    synchronized(loader.p) {
                        loader.t?.onLoaded(repository)
                    }
                    // a() is called on the success path and also in the catch after onFailed.
                    loader.a()
                } catch (e: Throwable) {
                    synchronized(loader.p) {
                        loader.t?.onFailed(e)
                    }
                    loader.a()
                }
            }
            4 -> (n as androidx.fragment.app.l_2).a(null)
            5 -> {
                val iterator = (n as k0_2).n.iterator()
                // No element can be cast to the expected type.
                if (iterator.hasNext()) {
                    val element = iterator.next()
                    element.javaClass
                    throw ClassCastException()
                }
            }
            6 -> {
                val owner = n as androidx.lifecycle.c0_2
                val lifecycleRegistry = owner.r
                // ON_PAUSE is sent only while n is zero, and it sets o. ON_STOP also needs m to be
                // zero and o to be set, so this branch never sends a stop before o is set.
                if (owner.n == 0) {
                    owner.o = true
                    lifecycleRegistry.d(Lifecycle.Event.ON_PAUSE)
                }
                if (owner.m == 0 && owner.o) {
                    lifecycleRegistry.d(Lifecycle.Event.ON_STOP)
                    owner.p = true
                }
            }
            // Branches 7 through 12 each pass the payload to a method of the class it is cast to.
            7 -> DefaultAnalyticsCollector.R(n as DefaultAnalyticsCollector)
            8 -> AdsMediaSource.d(n as AdsMediaSource)
            9 -> AmazonBilling.b(n as Function1<*, *>)
            10 -> AmazonBilling.a(n as AmazonBilling)
            11 -> Dispatcher.b(n as Throwable)
            12 -> SimulatedStoreBillingWrapper.a(n as SimulatedStoreBillingWrapper)
            13 -> {
                val repository = n as GlyphRepository
                val host = repository.taskHost as TaskHost
                // The repository is wrapped in a p_2 task tagged 12 and queued on its task host,
                // not run on this thread.
                val task = androidx.media3.common.p_2(12, repository)
                (host as TaskQueue).enqueue(task)
            }
            14 -> {
                n as SubtitleTranslator
                // Times a GET to the health path, using the protocol, host and port of the
                // translate URL, with 2500 ms connect and read timeouts. Success is set only for a
                // 2xx status after the body has been read to the end.
                val startedAt = SystemClock.elapsedRealtime()
                var success = false
                var connection: HttpURLConnection? = null
                try {
                    val translateUrl = URL("https://tv-api.example/v1/tv/translate")
                    val healthUrl =
                        URL(
                            translateUrl.protocol,
                            translateUrl.host,
                            translateUrl.port,
                            "/v1/tv/health",
                        )
                    connection = (healthUrl.openConnection() as HttpURLConnection).apply {
                        requestMethod = "GET"
                        connectTimeout = 2500
                        readTimeout = 2500
                        setRequestProperty("Accept", "application/json")
                        setRequestProperty("User-Agent", "DualSub-TV/1.0.291-tv")
                    }
                    val statusCode = connection.responseCode
                    if (statusCode in 200..299) {
                        connection.inputStream.use { input ->
                            // Drain the response body.
                            while (input.read() != -1) {
                            }
                        }
                        success = true
                    }
                } catch (e: Exception) {
                    // A failed warmup is only reported in the log below.
                } finally {
                    // Disconnect runs on every path and is skipped only when no connection object
                    // was created.
                    connection?.disconnect()
                }
                Log.i(
                    "DualSubTvTranslate",
                    "translation_warmup_finished duration_ms=" +
                        (SystemClock.elapsedRealtime() - startedAt) +
                        " success=" + success,
                )
            }
            15 -> {
                // Accepts connections until running is false, the server socket is null, or accept
                // throws.
                val server = n as LanRemoteServer
                while (server.running) {
                    val serverSocket = server.serverSocket ?: break
                    val socket = try {
                        serverSocket.accept()
                    } catch (error: IOException) {
                        // An accept error after running has been cleared is not logged; closing a
                        // ServerSocket makes a blocked accept throw, which is expected during
                        // shutdown.
                        if (server.running) {
                            Log.w("DualSubTvLanRemote", "lan_remote_accept_failed", error)
                        }
                        break
                    }
                    val executor = server.executor
                    // running is read again after accept, so a connection that arrives during
                    // shutdown is closed instead of handed to the executor.
                    val running = server.running
                    if (running && executor != null) {
                        try {
                            // Once the task is accepted, the socket belongs to it and the loop
                            // goes on without closing it.
                            executor.execute(j_2(server, socket, 27))
                            continue
                        } catch (e: RejectedExecutionException) {
                            // Queue full: answer busy and drop the connection.
                        }
                        try {
                            // use closes the socket after the 503 reply; if writing throws, close
                            // is tried once more directly.
                            socket.use { LanRemoteServer.writeResponse(it.outputStream, 503, "busy") }
                        } catch (e: IOException) {
                            try {
                                socket.close()
                            } catch (closeError: IOException) {
                            }
                        }
                    } else {
                        try {
                            socket.close()
                        } catch (e: IOException) {
                        }
                    }
                }
            }
            16 -> {
                val file = n as File
                // Only regular files are deleted. If delete fails, deleteOnExit schedules another
                // try when the JVM exits, and a missing path or a directory is left untouched.
                if (file.isFile && !file.delete()) {
                    file.deleteOnExit()
                }
            }
            17 -> (n as TvPagedGridLayout).scrollToPage()
            18 -> (n as View).requestFocus()
            19 -> (n as ImageButton).requestFocus()
            20 -> {
                val dialog = n as Dialog
                if (dialog.isShowing) {
                    dialog.dismiss()
                }
            }
            21 -> publishRemoteState()
            // Branches 22 and 23 send the same SelectorError with code 3 to the callback of a
            // selector launcher or a picker launcher.
            22 -> {
                val callback: ResultCallback = (n as SelectorLauncher).callback()
                val error = SelectorError(
                    3,
                    "Failed to launch the selector UI. Hint: ensure the `context` parameter is an Activity-based context.",
                )
                (callback as ForwardingResultCallback).onError(error)
            }
            23 -> {
                val callback: ResultCallback = (n as PickerLauncher).callback()
                val error = SelectorError(
                    3,
                    "Failed to launch the selector UI. Hint: ensure the `context` parameter is an Activity-based context.",
                )
                (callback as ForwardingResultCallback).onError(error)
            }
            24 -> writeMarkedKeys()
            else -> n as FontApplier
        }
    }
}
