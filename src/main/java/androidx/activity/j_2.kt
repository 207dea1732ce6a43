/*
 * A Runnable that stores two untyped values and an integer selector, and on run() picks the action
 * for that selector, casts both values to the types that action needs and carries it out. Most
 * selectors hand the pair to a media, view or library method. Others finish a scheduled job,
 * deliver a value or an error to a callback, install a provider, or complete a future from a
 * Callable. The largest branch serves one LAN remote-control HTTP request on a socket, and the
 * last refreshes a TV catalog screen with a loaded list. If a value does not match its selector,
 * the cast throws ClassCastException before any work is done.
 */
package androidx.activity

import android.app.job.JobParameters
import android.content.Context
import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.media.metrics.NetworkEvent
import android.media.metrics.PlaybackErrorEvent
import android.media.metrics.PlaybackMetrics
import android.media.metrics.PlaybackStateEvent
import android.media.metrics.TrackChangeEvent
import android.os.StrictMode
import android.os.SystemClock
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.media3.common.SimpleBasePlayer
import androidx.media3.common.audio.AudioManagerCompat
import androidx.media3.common.util.ConditionVariable
import androidx.media3.exoplayer.analytics.MediaMetricsListener
import androidx.media3.exoplayer.audio.AudioRendererEventListener
import androidx.media3.exoplayer.audio.AudioSink
import androidx.media3.exoplayer.audio.DefaultAudioSink
import androidx.media3.exoplayer.video.spherical.SphericalGLSurfaceView
import androidx.media3.ui.PlayerView
import callback.Callback
import callback.CallbackSink
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.common.util.concurrent.f0_2
import com.google.common.util.concurrent.v_2
import com.zenritor.tv.TvOwnedCatalogActivity
import com.revenuecat.purchases.common.Dispatcher
import components.DeferredProvider
import components.LazyProviderSet
import app.tv2.Analytics
import app.tv2.ApiClient
import app.tv2.LanRemoteServer
import core.ResultReporter
import app.tv2.StaleEntryPredicate
import app.tv2.VideoMetadata
import errors.ErrorResult
import executors.PriorityThreadFactory
import executors.TaskFuture
import inject.Provider
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.IOException
import java.net.Socket
import java.nio.charset.StandardCharsets
import java.util.concurrent.Callable
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref
import org.json.JSONObject
import result.FutureResult
import tasks.FutureTaskHolder

/** Runs one of several deferred actions, chosen by [m], on the two captured values [n] and [o]. */
class j_2(
    @JvmField val n: Any?,
    @JvmField val o: Any?,
    @JvmField val m: Int
) : Runnable {

    /**
     * The casts in each branch are unchecked against m, so the constructor's caller must pair
     * every selector with values of exactly the types cast here.
     */
    override fun run() {
        when (m) {
            0 -> {
                val host = n as ComponentActivity
                val owner = o as c0_2
                host.m.a(f_2(owner, host))
            }
            1 -> {
                val container = n as ViewGroup
                // Ends the view transition the container holds for child o, so a child kept during
                // a removal animation can finish detaching.
                container.endViewTransition(o as View)
            }
            2 -> SimpleBasePlayer.p(n as SimpleBasePlayer, o as f0_2)
            3 -> AudioManagerCompat.a(n as Context, o as ConditionVariable)
            4 -> MediaMetricsListener.d(n as MediaMetricsListener, o as TrackChangeEvent)
            5 -> MediaMetricsListener.c(n as MediaMetricsListener, o as NetworkEvent)
            6 -> MediaMetricsListener.a(n as MediaMetricsListener, o as PlaybackErrorEvent)
            7 -> MediaMetricsListener.b(n as MediaMetricsListener, o as PlaybackMetrics)
            8 -> MediaMetricsListener.e(n as MediaMetricsListener, o as PlaybackStateEvent)
            9 -> AudioRendererEventListener.EventDispatcher.m(
                n as AudioRendererEventListener.EventDispatcher,
                o as String?
            )
            10 -> DefaultAudioSink.a(n as AudioSink.Listener, o as AudioSink.AudioTrackConfig)
            11 -> SphericalGLSurfaceView.b(n as SphericalGLSurfaceView, o as SurfaceTexture)
            12 -> PlayerView.a(n as PlayerView, o as Bitmap)
            13 -> (n as v_2).i(o as FutureResult)
            14 -> Dispatcher.a(n as Runnable, o as Dispatcher)
            15 -> {
                val service = n as JobInfoSchedulerService
                val params = o as JobParameters
                // Passing false reports the job as done without asking the scheduler to reschedule
                // it.
                service.jobFinished(params, false)
            }
            16 -> {
                val callback = n as Callback
                // The element is read when the runnable runs, not when it was built, so the
                // callback gets whatever the shared reference holds at that moment.
                val value = (o as Ref.ObjectRef<*>).element
                (callback as CallbackSink).deliver(value)
            }
            17 -> {
                val callback = n as Callback
                // Only the exception's message is passed on, so an exception with no message gives
                // an ErrorResult holding null.
                val error = o as Exception
                (callback as CallbackSink).deliver(ErrorResult(error.message))
            }
            18 -> {
                val deferred = n as DeferredProvider
                val provider = o as Provider
                // Provide-once rule: the delegate must still be the EMPTY_PROVIDER sentinel,
                // otherwise this throws and the earlier provider stays in place.
                if (deferred.delegate !== DeferredProvider.EMPTY_PROVIDER) {
                    throw IllegalStateException("provide() can be called only once.")
                }
                // The pending handler is read and cleared in the same lock that installs the
                // delegate, so the swap happens as one step; the handler is then called outside
                // the lock.
                val handler = synchronized(deferred) {
                    val pending = deferred.handler
                    deferred.handler = null
                    deferred.delegate = provider
                    pending
                }
                handler.handle(provider)
            }
            19 -> {
                val set = n as LazyProviderSet
                val provider = o as Provider
                // While values is null the provider is only queued; once values exists, get() is
                // called at once and its result is added, all under the set's lock.
                synchronized(set) {
                    if (set.values == null) {
                        set.pendingProviders.add(provider)
                    } else {
                        set.values.add(provider.get())
                    }
                }
            }
            20 -> {
                val callback = n as Callback
                (callback as CallbackSink).deliver(o)
            }
            21 -> {
                val factory = n as PriorityThreadFactory
                val task = o as Runnable
                // setThreadPriority affects the calling thread, so it and the StrictMode policy
                // must be set before task.run(); with a null policy the thread keeps its current
                // one.
                android.os.Process.setThreadPriority(factory.priority)
                val policy = factory.threadPolicy
                if (policy != null) {
                    StrictMode.setThreadPolicy(policy)
                }
                task.run()
            }
            22 -> {
                val task = n as Callable<*>
                val future = (o as FutureTaskHolder).future as TaskFuture
                // The call's result or any Exception completes the future; an Error or other
                // non-Exception Throwable escapes run() and leaves the future incomplete.
                try {
                    future.set(task.call())
                } catch (e: Exception) {
                    future.setException(e)
                }
            }
            23 -> (n as androidx.media3.exoplayer.hls.a_2).d(o as Bitmap?)
            24 -> (n as androidx.media3.exoplayer.hls.a_2).d(o as Bitmap?)
            // Case 25 sends o as the second argument with a null first; case 26 sends o as a
            // String in the first argument with a null second.
            25 -> (n as ResultReporter).report(null, o)
            26 -> (n as ResultReporter).report(o as String?, null)
            27 -> {
                val server = n as LanRemoteServer
                val socket = o as Socket
                // Start time for the latency_ms figure written to the log after a successful
                // command.
                val startedAt = SystemClock.elapsedRealtime()
                try {
                    // use closes the socket whichever way this block ends, including when it
                    // writes an early error response.
                    socket.use {
                        // A read that waits longer than 1500 ms throws SocketTimeoutException,
                        // which lands in the catch below. tcpNoDelay sends the short responses
                        // without delay.
                        socket.soTimeout = 1500
                        socket.tcpNoDelay = true
                        // The peer address and rate limit are checked before any byte of the
                        // request is read; both rejections write straight to the raw output
                        // stream.
                        if (!LanRemoteServer.isAllowedAddress(socket.inetAddress)) {
                            LanRemoteServer.writeResponse(socket.getOutputStream(), 403, "forbidden")
                        } else if (!server.allowRequest()) {
                            LanRemoteServer.writeResponse(socket.getOutputStream(), 429, "rate_limited")
                        } else {
                            val input = BufferedInputStream(socket.getInputStream())
                            val output = BufferedOutputStream(socket.getOutputStream())
                            // Only this exact request line is accepted; any other method, path or
                            // protocol version gets 404.
                            if ("POST /v1/commands HTTP/1.1" != LanRemoteServer.readRequestLine(input)) {
                                LanRemoteServer.writeResponse(output, 404, "not_found")
                            } else {
                                val headers = LanRemoteServer.readHeaders(input)
                                // The header is looked up by its lowercase name.
                                val lengthHeader = headers["content-length"] as String?
                                var length = -1
                                try {
                                    // A missing or non-numeric length leaves -1. For example, an
                                    // absent header, "0" or "20000" all fail the range check below
                                    // and get 413.
                                    length = Integer.parseInt(lengthHeader ?: "")
                                } catch (ignored: NumberFormatException) {
                                }
                                if (length > 0 && length <= 16384) {
                                    val body = ByteArray(length)
                                    var offset = 0
                                    // read may return fewer bytes than asked for, so it loops
                                    // until length bytes arrive; end of stream before that throws
                                    // and drops into the catch with no response.
                                    while (offset < length) {
                                        val read = input.read(body, offset, length - offset)
                                        if (read < 0) {
                                            throw IOException("UNEXPECTED_EOF")
                                        }
                                        offset += read
                                    }
                                    // The signature is checked against the headers and raw body
                                    // bytes before any JSON is parsed.
                                    if (!server.verifySignature(headers, body)) {
                                        LanRemoteServer.writeResponse(output, 401, "invalid_signature")
                                    } else {
                                        // A body that is not a JSON object makes this constructor
                                        // throw, which the outer catch handles.
                                        val json = JSONObject(String(body, StandardCharsets.UTF_8))
                                        val id = json.optString("id", "").trim()
                                        val commandName = json.optString("command", "").trim()
                                        val payload = json.optJSONObject("payload")
                                        // A missing payload or sessionId gives "", which must then
                                        // equal the server's sessionId to pass.
                                        val sessionId = payload?.optString("sessionId", "")?.trim() ?: ""
                                        // The id must be 16 to 80 letters, digits, underscores or
                                        // hyphens. A 15-character id, a command outside
                                        // ALLOWED_COMMANDS, or a session mismatch each get 409.
                                        if (id.matches("[A-Za-z0-9_-]{16,80}".toRegex()) &&
                                            LanRemoteServer.ALLOWED_COMMANDS.contains(commandName) &&
                                            server.sessionId == sessionId
                                        ) {
                                            val command = ApiClient.parseCommand(json)
                                            val now = System.currentTimeMillis()
                                            val duplicate: Boolean
                                            // Pruning, the duplicate check and recording all
                                            // happen under one lock, so two requests with the same
                                            // id cannot both be treated as new.
                                            synchronized(server.lock) {
                                                server.recentCommandIds.entries.removeIf(StaleEntryPredicate(now))
                                                duplicate = server.recentCommandIds.containsKey(id)
                                                if (!duplicate) {
                                                    server.recordCommand(id)
                                                }
                                            }
                                            // A repeated id is acknowledged with 200 without
                                            // running the command again.
                                            if (duplicate) {
                                                LanRemoteServer.writeResponse(output, 200, "duplicate_acknowledged")
                                            } else {
                                                // 1 = applied, 2 = queued (no answer in time), 3 = rejected
                                                val outcome: Int
                                                // With no listener set the command counts as
                                                // rejected straight away.
                                                if (server.commandListener != null) {
                                                    val latch = CountDownLatch(1)
                                                    val applied = AtomicBoolean(false)
                                                    server.mainHandler.post(
                                                        androidx.media3.exoplayer.audio.i_2(
                                                            server, applied, command, latch, 3
                                                        )
                                                    )
                                                    // If the latch is not counted down within 750 ms,
                                                    // the answer is 202 "queued" while the posted work
                                                    // may still run later. Otherwise the applied flag
                                                    // decides between 200 and 409.
                                                    if (!latch.await(750L, TimeUnit.MILLISECONDS)) {
                                                        outcome = 2
                                                    } else if (applied.get()) {
                                                        outcome = 1
                                                    } else {
                                                        outcome = 3
                                                    }
                                                } else {
                                                    outcome = 3
                                                }
                                                // Removing the id on rejection lets the client retry
                                                // with the same id; applied and queued ids stay
                                                // recorded until pruned.
                                                if (outcome == 3) {
                                                    synchronized(server.lock) {
                                                        server.recentCommandIds.remove(id)
                                                    }
                                                    LanRemoteServer.writeResponse(output, 409, "command_rejected")
                                                } else {
                                                    val status: Int
                                                    if (outcome == 1) {
                                                        status = 200
                                                    } else {
                                                        status = 202
                                                    }
                                                    LanRemoteServer.writeResponse(
                                                        output,
                                                        status,
                                                        if (outcome == 1) "applied" else "queued"
                                                    )
                                                    // Only applied or queued commands are logged, with
                                                    // the elapsed time since the socket was taken.
                                                    Log.i(
                                                        "DualSubTvLanRemote",
                                                        "lan_remote_command command=" + commandName +
                                                            " status=" + status +
                                                            " latency_ms=" +
                                                            (SystemClock.elapsedRealtime() - startedAt)
                                                    )
                                                }
                                            }
                                        } else {
                                            LanRemoteServer.writeResponse(output, 409, "session_or_command_rejected")
                                        }
                                    }
                                } else {
                                    LanRemoteServer.writeResponse(output, 413, "invalid_body_size")
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    // Any failure is logged by exception class name only, and the socket is closed
                    // without writing a response.
                    Log.w(
                        "DualSubTvLanRemote",
                        "lan_remote_request_failed reason=" + e.javaClass.simpleName
                    )
                    try {
                        socket.close()
                    } catch (ignored: IOException) {
                    }
                }
            }
            28 -> (n as androidx.media3.exoplayer.hls.a_2).a(o as Bitmap?)
            else -> {
                val activity = n as TvOwnedCatalogActivity
                @Suppress("UNCHECKED_CAST")
                val items = o as List<VideoMetadata>
                // The load may finish after the screen has gone, so nothing is updated on a
                // finishing or destroyed activity.
                if (!activity.isFinishing && !activity.isDestroyed) {
                    // The reselection scan below reads filteredItems only after applyFilter has
                    // run on the new list.
                    activity.allItems = items
                    activity.applyFilter()
                    // Reselects the row whose id equals selectedId; with no match the list
                    // keeps its default selection.
                    for (index in 0 until activity.filteredItems.size) {
                        if ((activity.filteredItems[index] as VideoMetadata).videoId == activity.selectedId) {
                            activity.catalogGrid.setSelection(index)
                            break
                        }
                    }
                    // Focus goes to the grid whether or not a matching row was found.
                    activity.catalogGrid.requestFocus()
                    // item_count comes from allItems, the unfiltered list, not from the rows shown
                    // after filtering.
                    activity.gridAdapter.logEvent(
                        "tv_catalog_opened",
                        Analytics.params("item_count", activity.allItems.size, "catalog_source", "independent")
                    )
                }
            }
        }
    }
}
