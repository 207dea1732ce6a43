/*
 * SwitchableHolder packs many unrelated roles into one class: three untyped slots, first, second
 * and third, whose meaning is fixed by kind, which each constructor sets and which clone, get,
 * toString and onResponse switch on. Most other methods assume one layout and cast the slots
 * directly, so a call on a holder built for another role fails as soon as a slot holds the wrong
 * type. The roles shown include RecyclerView hidden-child bookkeeping, a TypedArray wrapper, a
 * view-model lookup, JobScheduler upload scheduling, measurement upload callbacks, an analytics
 * event latch, a GET request builder and linked-list string formatting. The companion object holds
 * stateless helpers for JSON over HTTP, pairing and playback-segment parsing, and query-string
 * building.
 */
package app.translate.holder

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ClipDescription
import android.content.ComponentName
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.database.Cursor
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.PersistableBundle
import android.os.SystemClock
import android.util.AttributeSet
import android.util.Base64
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService

import java.io.BufferedReader
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.Reader
import java.io.Serializable
import java.io.UnsupportedEncodingException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.nio.ByteBuffer
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets
import java.util.ArrayList
import java.util.Arrays
import java.util.Collections
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference
import java.util.zip.Adler32

import kotlin.coroutines.CoroutineContext

import javax.net.ssl.HttpsURLConnection

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import analytics.EventListener
import analytics.EventLogger
import app.tv2.IndexedText
import app.tv2.JsonOperation
import app.tv2.PairingResponse
import app.tv2.ResultCallback
import app.tv2.StremioItemId
import app.tv2.TranslationSegment
import availability.ApiSettings
import common.ApiOptions
import common.MethodInvocation
import common.TelemetryData
import common.VersionLookup
import compat.DrawableManager
import widget.FontApplier
import compat.TranslateEventBuilder
import contexts.ContextHolder
import core.CrashLogger
import core.SwitchableNode
import encoders.Encoder
import encoders.EncodingException
import encoders.ObjectEncoder
import encoding.EncodableRequest
import errors.TranslateException
import eventorigin.OriginEventLogger
import eventstore.EventRepository
import eventstore.SqlEventRepository
import factories.CachedFactory
import factories.ObjectFactory
import fonts.FontResources
import handlers.CorruptionCallback
import inject.InstanceSource
import inputcontent.ContentInfoSource
import jobconfig.JobConfig
import jobconfig.JobConfigValue
import jobconfig.JobFlag
import location.LocationState
import measurement.CorruptionHandler
import measurement.MeasurementFlags
import measurement.MeasurementRuntime
import measurement.MeasurementService
import measurement.NetworkCallback
import measurement.QueuedUpload
import measurement.SgtmUploader
import measurement.UploadBatch
import measurement.UploadCallback
import measurement.UploadStatus
import measurement.UploadStatusUpdate
import mllog.LogEventBuilder
import mlproto.ErrorCode
import mlproto.EventDetails
import mlproto.EventName
import mlproto.LoadEvent
import mlproto.LoadEventBuilder
import mlproto.SdkType
import mlproto.Timers
import mlproto.TranslateLogger
import mlproto.TranslatorEvent
import mlproto.TranslatorOptions
import priorityutil.PriorityMapping
import proto.ProtoEncoderContext
import runnables.SwitchableRunnable
import scheduling.Job
import scheduling.UploadScheduler
import scopes.ScopeFactory
import sessions.DataStoreBuilder
import sessions.SessionConfig
import sessions.SessionSerializer
import sessions.StoreFileProducer
import settings.SettingsRepository
import shared.BackgroundExecutor
import shared.ExtrasMap
import shared.TaskRunnable
import storage.PreferenceStore
import support.Logging
import support.ResourceLoader
import suppliers.ValueSupplier
import tasks.TaskExecutors
import telemetry.TelemetryClient
import threading.ThreadChecks
import viewmodel.DefaultExtras
import viewmodel.MutableExtras

// Multi-purpose holder; [kind] selects which role the three fields play.
class SwitchableHolder : ContentInfoSource,
    UploadScheduler,
    EventLogger,
    EventListener,
    UploadCallback,
    NetworkCallback,
    ObjectFactory,
    Cloneable
{

    // Role selector read by clone, get, toString and onResponse; the kind-only constructor with a
    // value other than 6 or 16 rewrites it to 5.
    @JvmField
    var kind: Int = 0

    // Each slot's meaning depends on kind: for example a Context for the scheduler layout, a URL
    // string for the GET layout, or a list name for the linked-list layouts.
    @JvmField
    var first: Any? = null

    @JvmField
    var second: Any? = null

    @JvmField
    var third: Any? = null

    // Sets kind and leaves all three slots null; set and the kind-14 constructor use it for
    // kind-13 list nodes whose first holds a key, second a value and third the next node.
    constructor(kind: Int, flag: Boolean) {
        this.kind = kind
    }

    // The first argument goes into third and the second into first. The Serializable type on the
    // second parameter keeps this overload apart from the positional one below.
    constructor(third: Any?, first: Serializable?, second: Any?, kind: Int) {
        this.kind = kind
        this.third = third
        this.first = first
        this.second = second
    }

    // Plain positional layout. get for kind 4 builds a kind-8 holder through it with a Context, an
    // event repository and a JobConfig, which is the layout schedule reads.
    constructor(first: Any?, second: Any?, third: Any?, kind: Int) {
        this.kind = kind
        this.first = first
        this.second = second
        this.third = third
    }

    // Telemetry layout (kind 20): third starts at -1, which recordLatencyIfStale treats as never
    // logged, second is the telemetry client it logs through, and first is the runtime.
    constructor(context: Context, runtime: MeasurementRuntime) {
        kind = 20
        third = AtomicLong(-1L)
        val options = ApiOptions("measurement:api")
        val settings = ApiSettings.DEFAULT
        val api = TelemetryClient.API
        second = TelemetryClient(context, null, api, options, settings)
        first = runtime
    }

    // Kinds 14 and 29 and the default case each create one head node and store it in both second
    // and third. second stays the head and third is the tail that set appends after. toString
    // begins at the head's successor, so the head itself is never printed.
    constructor(className: String?, kind: Int) {
        this.kind = kind
        when (kind) {
            14 -> {
                val head = SwitchableHolder(13, false)
                second = head
                third = head
                first = className
            }
            29 -> {
                val head = SwitchableNode(22, false)
                second = head
                third = head
                first = className
            }
            else -> {
                val head = com.google.android.gms.internal.play_billing.m_2()
                second = head
                third = head
                first = className
            }
        }
    }

    // Kind 6 keeps the event in first, a clone of it in second, and further events in the list in
    // third, which clone copies element by element.
    constructor(event: com.google.android.gms.internal.measurement.b_2) {
        kind = 6
        first = event
        second = event.clone()
        third = ArrayList<Any?>()
    }

    // GET layout (kind 27): first is the base URL and third the query parameters. second starts as
    // an empty header map that putEntry fills and fetchGetResponse sends.
    constructor(url: String?, queryParams: HashMap<*, *>?) {
        kind = 27
        first = url
        third = queryParams
        second = HashMap<String, String>()
    }

    // View-model layout (kind 1): getViewModel uses the store, the factory and the default extras,
    // which are copied for each new model.
    constructor(
        store: androidx.lifecycle.r0,
        factory: androidx.lifecycle.q0_2?,
        defaultExtras: ExtrasMap
    ) {
        kind = 1
        first = store
        second = factory
        third = defaultExtras
    }

    // Analytics layout (kind 18): second is a private lock object for logEvent, and third holds a
    // latch only while a logEvent call is waiting.
    constructor(originLogger: OriginEventLogger?) {
        kind = 18
        second = Any()
        first = originLogger
    }

    // Hidden-child layout (kind 2): third lists the views that add has marked hidden, and the
    // object in second is passed the hidden flag for each inserted position by addView and
    // attachView.
    constructor(callback: androidx.recyclerview.widget.b0_2?) {
        kind = 2
        first = callback
        second = androidx.recyclerview.widget.c()
        third = ArrayList<View>()
    }

    // Uses DefaultExtras.EMPTY as the default extras.
    constructor(store: androidx.lifecycle.r0, factory: androidx.lifecycle.q0_2?) :
        this(store, factory, DefaultExtras.EMPTY)

    constructor(runnable: Runnable?) {
        kind = 0
        second = CopyOnWriteArrayList<Any?>()
        third = HashMap<Any?, Any?>()
        first = runnable
    }

    // TypedArray wrapper (kind 12) used by the resolve methods. Callers must end with
    // recycleTypedArray, and the wrapper must not be used after that.
    constructor(context: Context?, typedArray: TypedArray?) {
        kind = 12
        first = context
        second = typedArray
    }

    // Kind 11 starts with a fresh LocationState in third, next to the context and the location
    // manager.
    constructor(context: Context?, locationManager: LocationManager?) {
        kind = 11
        third = LocationState()
        first = context
        second = locationManager
    }

    // Kind 6 starts from two empty events; kind 16 gets a main-thread handler, a single-thread
    // executor and a base address with trailing slashes removed. Every other value yields three
    // zeroed LongArray(10) slots and kind 5, so the kind passed in is not kept.
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            6 -> {
                first = com.google.android.gms.internal.measurement.b_2("", 0L, null)
                second = com.google.android.gms.internal.measurement.b_2("", 0L, null)
                third = ArrayList<Any?>()
            }
            16 -> {
                second = Handler(Looper.getMainLooper())
                third = Executors.newSingleThreadExecutor()
                // Removes every trailing slash, so an address ending in "//" loses both.
                first = "https://service.example".replace(Regex("/+$"), "")
            }
            else -> {
                first = LongArray(10)
                second = LongArray(10)
                third = LongArray(10)
                this.kind = 5
            }
        }
    }

    // Copies the three arrays of a kind-5 holder, so later writes to either holder never reach the
    // other. Arrays.copyOf pads any shorter source with zeros up to 10 entries.
    constructor(other: SwitchableHolder) {
        kind = 5
        first = Arrays.copyOf(other.first as LongArray, 10)
        second = Arrays.copyOf(other.second as LongArray, 10)
        third = Arrays.copyOf(other.third as LongArray, 10)
    }

    // unmodifiableMap wraps the map instead of copying it, so later changes to the caller's
    // LinkedHashMap still show through third.
    constructor(firstList: List<*>?, secondList: List<*>?, map: LinkedHashMap<*, *>) {
        kind = 17
        first = firstList
        second = secondList
        third = Collections.unmodifiableMap(map)
    }

    companion object {
        @JvmField
        var instance: SwitchableHolder? = null

        @JvmField
        var fallbackInstance: SwitchableHolder? = null

        @JvmStatic
        fun isTransientNetworkError(message: String?): Boolean {
            // A null message becomes an empty string and returns false. Matching is a
            // case-insensitive substring test: "java.net.SocketTimeoutException: read" lowercases
            // to text containing "sockettimeoutexception", so it returns true. Any message
            // containing "timeout" at all also matches.
            val normalized = message?.trim()?.lowercase(Locale.getDefault()).orEmpty()
            return normalized.contains("unknownhost") ||
                normalized.contains("unable_to_resolve_host") ||
                normalized.contains("connection reset") ||
                normalized.contains("connectexception") ||
                normalized.contains("sockettimeoutexception") ||
                normalized.contains("timeout") ||
                normalized.contains("temporarily unavailable")
        }

        @JvmStatic
        fun obtainStyledAttributes(
            context: Context,
            set: AttributeSet?,
            attrs: IntArray,
            defStyleAttr: Int
        ): SwitchableHolder {
            // Passes 0 as the default style resource, so only defStyleAttr and the attribute set
            // supply values.
            return SwitchableHolder(context, context.obtainStyledAttributes(set, attrs, defStyleAttr, 0))
        }

        @JvmStatic
        fun firstNonBlank(vararg values: String?): String {
            // Returns the first value that is not null or blank, trimmed: (null, "  ", " ab ")
            // gives "ab". If every value is blank or none is passed, it returns "".
            for (value in values) {
                if (value != null && value.isNotBlank()) return value.trim()
            }
            return ""
        }

        @JvmStatic
        @Throws(IOException::class, JSONException::class)
        fun requestJson(method: String, url: String, body: JSONObject?, bearerToken: String?): JSONObject {
            // Sends one request, returns the parsed JSON object on 2xx, and turns every other
            // status into an IllegalStateException.
            val connection = URL(url).openConnection() as HttpURLConnection

            try {
                connection.requestMethod = method
                // Allows 5 seconds to connect and 8 seconds between reads; expiry surfaces as an
                // IOException.
                connection.connectTimeout = 5_000
                connection.readTimeout = 8_000
                connection.setRequestProperty("Accept", "application/json")
                connection.setRequestProperty("User-Agent", "SampleClient/1.0.291")
                // A null or blank token sends no Authorization header. Otherwise the token is
                // trimmed before "Bearer " is prepended.
                if (!bearerToken.isNullOrBlank()) {
                    connection.setRequestProperty("Authorization", "Bearer ${bearerToken.trim()}")
                }
                if (body != null) {
                    connection.doOutput = true
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                    val bytes = body.toString().toByteArray(StandardCharsets.UTF_8)
                    // A fixed length must be set before the output stream is opened. It sends an
                    // exact Content-Length instead of having the connection buffer or chunk the
                    // body.
                    connection.setFixedLengthStreamingMode(bytes.size)
                    connection.outputStream.write(bytes)
                }

                // Reading the status code sends the request and waits for the response headers.
                val responseCode = connection.responseCode
                // Non-2xx responses are read from the error stream, which can be null; the
                // null-safe use with orEmpty then gives an empty body.
                val rawInput = if (responseCode in 200..299) {
                    connection.inputStream
                } else {
                    connection.errorStream
                }
                // readLine drops line terminators, so a multi-line body is joined without
                // newlines. That does not change how a JSON document parses.
                val text = rawInput?.use { input ->
                    BufferedReader(InputStreamReader(input, StandardCharsets.UTF_8)).use { reader ->
                        buildString {
                            while (true) {
                                val line = reader.readLine() ?: break
                                append(line)
                            }
                        }
                    }
                }.orEmpty()

                // Two statuses carry a reason code: a 401 with reason INVALID_DEVICE_TOKEN throws
                // that reason, and so does a 403 with PREMIUM_INACTIVE. Any other non-2xx,
                // including a 401 with another reason, throws "HTTP_" plus the code, for example
                // "HTTP_500". A body not starting with "{" counts as having no reason.
                if (responseCode !in 200..299) {
                    if (responseCode == 401 || responseCode == 403) {
                        val payload = if (text.startsWith("{")) JSONObject(text) else JSONObject()
                        val reason = payload.optString("reason", "")
                        if (responseCode == 401 && reason == "INVALID_DEVICE_TOKEN") {
                            throw IllegalStateException(reason)
                        }
                        if (responseCode == 403 && reason == "PREMIUM_INACTIVE") {
                            throw IllegalStateException(reason)
                        }
                    }
                    throw IllegalStateException("HTTP_$responseCode")
                }

                // A 2xx body must be a JSON object; an empty body throws JSONException.
                return JSONObject(text)
            } finally {
                // Runs on both the return and every throw, so the connection is always released.
                connection.disconnect()
            }
        }

        @JvmStatic
        fun parsePairingResponse(payload: JSONObject): PairingResponse {
            // A missing status counts as "pending", and status is trimmed and lowercased, so "
            // Approved " compares equal to "approved". deviceToken wins over accessToken when both
            // are non-blank.
            val status = payload.optString("status", "pending").trim().lowercase(Locale.getDefault())
            val token = firstNonBlank(payload.optString("deviceToken"), payload.optString("accessToken"))
            // Result codes: 2 for authorized or approved with a token, 3 for denied, 4 for
            // expired, and 1 otherwise, including authorized with no token. For example
            // {"status":"approved","accessToken":" t "} gives code 2 with token "t" and both
            // languages "en".
            if (("authorized" != status && "approved" != status) || token.isEmpty()) {
                if ("denied" == status) {
                    return PairingResponse(3, null, "en", "en")
                }
                if ("expired" == status) {
                    return PairingResponse(4, null, "en", "en")
                }
                return PairingResponse(1, null, "en", "en")
            }
            return PairingResponse(
                2,
                token,
                payload.optString("nativeLanguage", "en"),
                payload.optString("learningLanguage", "en")
            )
        }

        @JvmStatic
        fun parsePlaybackSegments(array: JSONArray?): List<TranslationSegment> {
            // A null array returns the shared empty list.
            if (array == null) return Collections.emptyList()
            val segments = ArrayList<TranslationSegment>()
            // Examines at most the first 24 entries. Non-object entries and bad references are
            // skipped without replacement, so fewer than 24 segments can come back even from a
            // longer array.
            for (index in 0 until minOf(array.length(), 24)) {
                val item = array.optJSONObject(index) ?: continue
                val playbackReferenceId = item.optString("playbackReferenceId", "").trim().lowercase(Locale.getDefault())
                // After trimming and lowercasing, the reference must be exactly 64 hex characters,
                // so uppercase hex is accepted and anything else drops the entry.
                if (!playbackReferenceId.matches(Regex("^[a-f0-9]{64}$"))) continue
                val stremioItemId = StremioItemId.parse(
                    item.optString("contentType", ""),
                    item.optString("contentMetaId", ""),
                    item.optString("contentVideoId", ""),
                    item.optString("title", ""),
                )
                // Missing numbers default to 0, sourceSlow to false, strings to "" trimmed, and
                // origin to "tv", trimmed and lowercased.
                segments += TranslationSegment(
                    item.optString("title", "").trim(),
                    playbackReferenceId,
                    item.optLong("positionMs", 0L),
                    item.optLong("durationMs", 0L),
                    item.optLong("updatedAt", 0L),
                    item.optBoolean("sourceSlow", false),
                    item.optString("artworkUrl", "").trim(),
                    item.optString("origin", "tv").trim().lowercase(Locale.getDefault()),
                    stremioItemId,
                )
            }
            return segments
        }

        // Expects at least one parameter; the first entry is read without a hasNext() check.
        @JvmStatic
        @Throws(UnsupportedEncodingException::class)
        fun appendQueryParams(baseUrl: String, params: HashMap<String, String?>): String {
            val loggingParams = StringBuilder()
            val iterator = params.entries.iterator()
            // Pairs follow HashMap iteration order, not insertion order. Keys are appended as
            // given and only values are URL-encoded; a null value yields "key=".
            val firstEntry = iterator.next()
            val firstValue = firstEntry.value
            loggingParams.append(firstEntry.key)
                .append("=")
                .append(if (firstValue != null) URLEncoder.encode(firstValue, "UTF-8") else "")
            while (iterator.hasNext()) {
                val entry = iterator.next()
                val value = entry.value
                loggingParams.append("&")
                loggingParams.append(entry.key)
                    .append("=")
                    .append(if (value != null) URLEncoder.encode(value, "UTF-8") else "")
            }
            val query = loggingParams.toString()
            if (query.isEmpty()) {
                return baseUrl
            }
            // Joins onto the base: "a" gives "a?k=v", "a?x=1" gives "a?x=1&k=v", and "a?x=1&"
            // gives "a?x=1&k=v" with no doubled "&". A base ending in "?" still gets "&", as in
            // "a?&k=v".
            return if (baseUrl.contains("?")) {
                val separator = if (baseUrl.endsWith("&")) "" else "&"
                baseUrl + separator + query
            } else {
                "$baseUrl?$query"
            }
        }
    }

    // Delegates with schedulePersistedJob false, so the pending-job check below always runs for
    // this entry point.
    override fun schedule(job: Job, attempt: Int) = schedule(job, attempt, false)

    // The job id is a checksum of package, backend name, priority and extras.
    fun schedule(
        backendKey: Job,
        priority: Int,
        schedulePersistedJob: Boolean
    ) {
        // Needs the kind-8 layout built by get for kind 4: Context in first, the event repository
        // in second, JobConfig in third.
        val schedulerConfig = third as JobConfig
        val appContext = first as Context
        val componentName = ComponentName(
            appContext,
            JobInfoSchedulerService::class.java
        )
        val jobScheduler =
            appContext.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        // The job id is an Adler32 checksum over the package name, the backend name, the priority
        // as a 4-byte big-endian int, and the extras bytes when present. The same inputs always
        // give the same id, and JobScheduler replaces a pending job that has the same id.
        val checksum = Adler32()
        checksum.update(appContext.packageName.toByteArray(Charset.forName("UTF-8")))
        val backendName = backendKey.backendName
        checksum.update(backendName.toByteArray(Charset.forName("UTF-8")))
        val buffer = ByteBuffer.allocate(4)
        val backendPriority = backendKey.priority
        checksum.update(buffer.putInt(PriorityMapping.toInt(backendPriority)).array())
        val extrasBytes = backendKey.extras
        if (extrasBytes != null) {
            checksum.update(extrasBytes)
        }
        // toInt keeps the low 32 bits of the checksum, so the id can be negative.
        val jobInfoId = checksum.value.toInt()
        // Only the first pending job with this id is checked. If its stored attemptNumber is at
        // least the requested value, nothing is scheduled. For example, pending 2 with request 1
        // returns, while request 3 breaks out and reschedules.
        if (!schedulePersistedJob) {
            for (jobInfo in jobScheduler.allPendingJobs) {
                val attemptNumber: Int = jobInfo.extras.getInt("attemptNumber")
                if (jobInfo.id == jobInfoId) {
                    if (attemptNumber >= priority) {
                        Logging.debug(
                            "JobInfoScheduler",
                            "Upload for context %s is already scheduled. Returning...",
                            backendKey
                        )
                        return
                    }
                    break
                }
            }
        }
        // Reads the backend's next allowed request time for this backend and priority; with no
        // matching row the value is 0.
        val cursor: Cursor = (second as SqlEventRepository).getDatabase().rawQuery(
            "SELECT next_request_ms FROM transport_contexts WHERE backend_name = ? and priority = ?",
            arrayOf(backendName, PriorityMapping.toInt(backendPriority).toString())
        )
        val nextRequestMs: Long = try {
            if (cursor.moveToNext()) cursor.getLong(0) else 0L
        } finally {
            cursor.close()
        }
        val jobInfo2Builder = JobInfo.Builder(jobInfoId, componentName)
        jobInfo2Builder.setMinimumLatency(schedulerConfig.getScheduleDelay(backendPriority, nextRequestMs, priority))
        // The config must have an entry for this priority, or the cast or the flags lookup fails
        // before any job is built.
        val flags = ((schedulerConfig.values as Map<Any?, Any?>)[backendPriority] as JobConfigValue).flags
        val state: Int =
            if (flags.contains(JobFlag.NETWORK_UNMETERED)) {
                2
            } else {
                1
            }
        jobInfo2Builder.setRequiredNetworkType(state)
        if (flags.contains(JobFlag.DEVICE_CHARGING)) {
            jobInfo2Builder.setRequiresCharging(true)
        }
        if (flags.contains(JobFlag.DEVICE_IDLE)) {
            jobInfo2Builder.setRequiresDeviceIdle(true)
        }
        // These extras let the attemptNumber check above read the attempt back from a pending job.
        // The binary extras are stored as Base64 because a PersistableBundle cannot hold a byte
        // array.
        val extras = PersistableBundle()
        extras.putInt("attemptNumber", priority)
        extras.putString("backendName", backendName)
        extras.putInt("priority", PriorityMapping.toInt(backendPriority))
        if (extrasBytes != null) {
            extras.putString(
                "extras",
                Base64.encodeToString(extrasBytes, 0)
            )
        }
        jobInfo2Builder.setExtras(extras)
        // Order must match the format below: %s for the job key, then four %d values for the id,
        // the delay, the next call time and the attempt.
        val args = arrayOf<Any?>(
            backendKey,
            jobInfoId,
            schedulerConfig.getScheduleDelay(backendPriority, nextRequestMs, priority),
            nextRequestMs,
            priority
        )
        val tag = Logging.getTag("JobInfoScheduler")
        // Level 3 is Log.DEBUG, so the message is only built when debug logging is enabled for the
        // tag.
        if (Log.isLoggable(tag, 3)) {
            Log.d(
                tag,
                String.format(
                    "Scheduling upload for context %s with jobId=%d in %dms(Backend next call timestamp %d). Attempt %d",
                    *args
                )
            )
        }
        jobScheduler.schedule(jobInfo2Builder.build())
    }

    @Throws(IOException::class)
    fun encode(
        request: EncodableRequest,
        outputStream: ByteArrayOutputStream
    ) {
        // Encoders are looked up by the exact EncodableRequest class. A missing entry throws
        // EncodingException before anything is written to the stream.
        val encoders = third as HashMap<Any?, Any?>
        val context = ProtoEncoderContext(
            outputStream,
            encoders,
            first as HashMap<Any?, Any?>,
            second as ObjectEncoder
        )
        val encoder: Encoder = encoders[EncodableRequest::class.java] as ObjectEncoder?
            ?: throw EncodingException(
                "No encoder for " + EncodableRequest::class.java.toString()
            )
        encoder.encode(request, context)
    }

    // With the kind-16 layout, third is a single-thread executor, so submitted operations run one
    // at a time in submission order off the caller's thread.
    fun invoke(
        task: ResultCallback,
        jsonOperation: JsonOperation,
    ) {
        (third as ExecutorService).execute(
            androidx.emoji2.text.m_2(this, jsonOperation, task, 8)
        )
    }

    // Counts down only for the "_ae" event and only while logEvent has a latch in third; at any
    // other time the event is ignored.
    override fun onEvent(name: String?, params: Bundle?) {
        val latch = third as CountDownLatch?
        if (latch != null && "_ae" == name) {
            latch.countDown()
        }
    }

    // Holding the lock in second allows one latch at a time. The method installs a fresh latch,
    // logs through the origin logger, and waits up to 500 ms for onEvent to see "_ae". A timeout
    // or an interruption is only logged. third is reset to null afterwards, so late callbacks are
    // ignored.
    override fun logEvent(params: Bundle?) {
        synchronized(second as Any) {
            val logger = CrashLogger.DEFAULT
            logger.debug("Logging event _ae to Firebase Analytics with params $params")
            third = CountDownLatch(1)
            (first as OriginEventLogger).logEvent(params)
            logger.debug("Awaiting app exception callback from Analytics...")
            try {
                if ((third as CountDownLatch).await(500, TimeUnit.MILLISECONDS)) {
                    logger.debug("App exception callback received from Analytics listener.")
                } else {
                    logger.warn("Timeout exceeded while awaiting app exception callback from Analytics listener.", null)
                }
            } catch (e: InterruptedException) {
                Log.e(
                    "FirebaseCrashlytics",
                    "Interrupted while awaiting app exception callback from Analytics listener.",
                    null
                )
            }
            third = null
        }
    }

    // Returns the model stored under key when it is already an instance of modelClass. In that
    // case, if the factory is an l0_2 whose p is not null, h0_2.a is called first with the model,
    // q and p. Otherwise the factory creates a model, which replaces whatever was stored under
    // key.
    fun getViewModel(
        modelClass: Class<*>,
        key: String
    ): androidx.lifecycle.n0_2 {
        val vVM2 = second as androidx.lifecycle.q0_2
        val store = first as androidx.lifecycle.r0
        val mViewModelStore2 = store.a as LinkedHashMap<String, androidx.lifecycle.n0_2?>
        val mViewModelStore3 = mViewModelStore2[key]
        if (modelClass.isInstance(mViewModelStore3)) {
            val requeryFactory =
                if (vVM2 is androidx.lifecycle.l0_2) vVM2 else null
            if (requeryFactory != null) {
                val lifecycle = requeryFactory.p
                if (lifecycle != null) {
                    androidx.lifecycle.h0_2.a(mViewModelStore3!!, requeryFactory.q!!, lifecycle)
                }
            }
            return mViewModelStore3!!
        }
        // generate a new viewmodel and add it
        val internalViewModel = MutableExtras(third as ExtrasMap)
        (internalViewModel.map as LinkedHashMap<Any?, Any?>)[androidx.lifecycle.o0_2.n] = key
        val mViewModel: androidx.lifecycle.n0_2 = try {
            vVM2.f(modelClass, internalViewModel)
        } catch (unused: AbstractMethodError) {
            vVM2.b(modelClass)
        }
        // The previous value under this key, which failed the instance check above, has b called
        // on it once it is replaced.
        val oldViewModel = mViewModelStore2.put(key, mViewModel)
        oldViewModel?.b()
        return mViewModel
    }

    // Content-info layout: first holds the content URI, second the description and third the link
    // URI.
    override fun getContentUri(): Uri? = first as Uri?

    override fun requestPermission() {
    }

    override fun getLinkUri(): Uri? = third as Uri?

    override fun getInputContentInfo(): Any? = null

    override fun getDescription(): ClipDescription? = second as ClipDescription?

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        // Only kind 6 can be cloned, and any other kind throws CloneNotSupportedException. The
        // copy's first is a clone of this first, and its second is a clone of that clone rather
        // than of this second. Each event in third is cloned into the copy's own list.
        when (kind) {
            6 -> {
                val copy = SwitchableHolder(
                    (first as com.google.android.gms.internal.measurement.b_2).clone()
                )
                val events = third as ArrayList<*>
                val size = events.size
                var i = 0
                while (i < size) {
                    val event = events[i]
                    i++
                    (copy.third as ArrayList<Any?>).add(
                        (event as com.google.android.gms.internal.measurement.b_2).clone()
                    )
                }
                return copy
            }
            else -> throw CloneNotSupportedException()
        }
    }

    // Appends a kind-13 node after the current tail and makes it the new tail; this needs the
    // kind-14 layout. On a holder named "X", set("a", 1) then set("b", null) makes toString return
    // "X{a=1, b=null}".
    fun set(key: String?, value: Any?) {
        val node = SwitchableHolder(13, false)
        (third as SwitchableHolder).third = node
        third = node
        node.second = value
        node.first = key
    }

    // Builds a new object on every call: kind 4 gives a kind-8 scheduling holder, kind 24 a data
    // store with a corruption handler, and every other kind a SettingsRepository. Each dependency
    // is resolved through its own supplier at call time.
    override fun get(): Any? {
        return when (kind) {
            4 -> {
                val context = (first as InstanceSource).get() as Context
                val eventStore = (second as InstanceSource).get() as EventRepository
                val config = (third as ValueSupplier).get() as JobConfig
                SwitchableHolder(context, eventStore, config, 8)
            }
            24 -> {
                val appContext = (first as ContextHolder).context as Context
                val dispatcher = (second as InstanceSource).get() as CoroutineContext
                val serializer = (third as CachedFactory).get() as SessionSerializer
                DataStoreBuilder.create(
                    serializer,
                    CorruptionHandler(CorruptionCallback(3, serializer)),
                    ScopeFactory.create(dispatcher),
                    StoreFileProducer(appContext, 1)
                )
            }
            else -> {
                val dispatcher = (first as InstanceSource).get() as CoroutineContext
                val sessionConfig = (second as InstanceSource).get() as SessionConfig
                val preferenceStore = (third as CachedFactory).get() as PreferenceStore
                SettingsRepository(dispatcher, sessionConfig, preferenceStore)
            }
        }
    }

    // An attribute that names a resource is loaded through ResourceLoader with the stored Context.
    // Missing attributes and resource id 0 fall back to the TypedArray's own lookup.
    fun resolveDrawable(i: Int): Drawable? {
        val typedArray = second as TypedArray
        if (typedArray.hasValue(i)) {
            val resourceId = typedArray.getResourceId(i, 0)
            if (resourceId != 0) {
                return ResourceLoader.getDrawable(first as Context, resourceId)
            }
        }
        return typedArray.getDrawable(i)
    }

    // Also falls back to the TypedArray when the loader returns null for a valid resource id.
    fun resolveColorStateList(i: Int): ColorStateList? {
        val typedArray = second as TypedArray
        if (typedArray.hasValue(i)) {
            val resourceId = typedArray.getResourceId(i, 0)
            if (resourceId != 0) {
                val list = ResourceLoader.getColorStateList(first as Context, resourceId)
                if (list != null) {
                    return list
                }
            }
        }
        return typedArray.getColorStateList(i)
    }

    // The version comes from the logger's version task when it has succeeded, and otherwise from a
    // lookup by library name, so dispatch never waits on that task. The log event is then run on
    // the background executor.
    fun dispatch(
        eventState: TranslateEventBuilder,
        requestType: EventName
    ) {
        val builder = LogEventBuilder()
        builder.sdkType = SdkType.TYPE_THICK
        builder.event = TranslatorEvent(eventState)
        val payload = androidx.emoji2.text.q_2(builder)
        val removeLogger = first as TranslateLogger
        val versionTask = removeLogger.versionTask
        val version: String = if (versionTask.isSuccessful()) {
            versionTask.getResult() as String
        } else {
            VersionLookup.instance.getVersion(removeLogger.libraryName)
        }
        val runnable = SwitchableRunnable(2, removeLogger, payload, requestType, version, false)
        BackgroundExecutor.INSTANCE.execute(runnable)
    }

    // Uses the translator options held in third, which is also what report uses.
    fun dispatchWithDetails(details: EventDetails, requestType: EventName) {
        val event = TranslateEventBuilder(0)
        event.options = third as TranslatorOptions
        event.details = details
        dispatch(event, requestType)
    }

    // Synchronized, so concurrent callers cannot both pass the staleness test. Logging happens
    // only when nothing has been recorded (-1) or more than 30 minutes (1,800,000 ms) have passed:
    // a last value of 1,000,000 and a current time of 2,700,000 differ by 1,700,000, so nothing is
    // sent.
    @Synchronized
    fun recordLatencyIfStale(
        durationMs: Long,
        errorCount: Int,
        valueCount: Int,
        valueSize: Long
    ) {
        val elapsedRealtime = SystemClock.elapsedRealtime()
        val lastLogged = third as AtomicLong
        if (lastLogged.get() == -1L || elapsedRealtime - lastLogged.get() > TimeUnit.MINUTES.toMillis(
                30L
            )
        ) {
            val task = (second as TelemetryClient).log(
                TelemetryData(
                    0,
                    Arrays.asList(
                        MethodInvocation(
                            36301,
                            errorCount,
                            0,
                            durationMs,
                            valueSize,
                            null,
                            null,
                            0,
                            valueCount
                        )
                    )
                )
            )
            // The listener receives the timestamp taken before logging, not the time the log
            // completes.
            task.addListener(
                TaskExecutors.executor,
                androidx.recyclerview.widget.c(
                    this,
                    elapsedRealtime,
                    4
                )
            )
        }
    }

    fun report(e: Exception?, start: Long) {
        // Duration is measured from start on the elapsed-realtime clock, so start must come from
        // SystemClock.elapsedRealtime as well.
        val elapsedRealtime = SystemClock.elapsedRealtime() - start
        Timers.get("translate-load").record(elapsedRealtime)
        val builder = LoadEventBuilder()
        // Masking with Long.MAX_VALUE clears the sign bit of the duration.
        builder.durationMs = elapsedRealtime and Long.MAX_VALUE
        if (e != null) {
            builder.errorCode = ErrorCode.UNKNOWN_ERROR
        }
        val loadEvent = LoadEvent(builder)
        val event = TranslateEventBuilder(0)
        event.options = third as TranslatorOptions
        event.loadStats = loadEvent
        // Any exception marks the load as UNKNOWN_ERROR. A TranslateException cause also copies
        // its own code onto the event.
        if (e != null && e.cause is TranslateException) {
            event.errorCode = (e.cause as TranslateException).code
        }
        dispatch(event, EventName.ON_DEVICE_TRANSLATOR_LOAD)
    }

    // Runs on the uploader's worker thread. 200, 204 and 304 with no error count as SUCCESS. A
    // failure whose status appears in the comma-separated backoff flag becomes BACKOFF, and any
    // other failure FAILURE: with a flag of "429,503", 503 backs off and 500 fails. Items are not
    // trimmed, so " 503" would not match.
    override fun onUploadResponse(status: Int, error: Throwable?, body: ByteArray?) {
        val uploader = first as SgtmUploader
        uploader.checkOnWorkerThread()
        val batch = third as UploadBatch
        val result: UploadStatus
        if ((status == 200 || status == 204 || status == 304) && error == null) {
            val logger = (uploader.runtime as MeasurementRuntime).logger
            MeasurementRuntime.checkInitialized(logger)
            logger.verbose.log("[sgtm] Upload succeeded for row_id", batch.rowId)
            result = UploadStatus.SUCCESS
        } else {
            val logger = (uploader.runtime as MeasurementRuntime).logger
            MeasurementRuntime.checkInitialized(logger)
            logger.error.log("[sgtm] Upload failed for row_id. response, exception", batch.rowId, status, error)
            result = if ((MeasurementFlags.backoffResponseCodes.get(null) as String).split(",")
                    .contains(status.toString())
            ) {
                UploadStatus.BACKOFF
            } else {
                UploadStatus.FAILURE
            }
        }
        val statusRef = second as AtomicReference<Any?>
        val client = (uploader.runtime as MeasurementRuntime).getServiceClient()
        val rowId = batch.rowId
        val update = UploadStatusUpdate(rowId, result.code, batch.timestamp)
        client.checkOnWorkerThread()
        client.checkInitialized()
        val metadata = client.buildMetadata(true)
        // The status update for the row is sent to the service client before any waiting thread is
        // released.
        client.runOnService(TaskRunnable(client, metadata, update, 8))
        val logger = (uploader.runtime as MeasurementRuntime).logger
        MeasurementRuntime.checkInitialized(logger)
        logger.verbose.logWith(rowId, result, "[sgtm] Updated status for row_id")
        // Threads waiting on this reference's monitor are woken only after the result is set, so
        // they read the final status.
        synchronized(statusRef) {
            statusRef.set(result)
            (statusRef as java.lang.Object).notifyAll()
        }
    }

    override fun onResponse(
        appId: String?,
        status: Int,
        error: Throwable?,
        body: ByteArray?,
        headers: Map<*, *>?
    ) {
        // Kind 22 hands the raw response straight to the service. Every other kind handles one
        // queued upload, and the finally block clears uploading and calls finishUpload even on the
        // early returns.
        when (kind) {
            22 -> {
                (third as MeasurementService).handleUploadResult(
                    true,
                    status,
                    error,
                    body,
                    first as String?,
                    second as ArrayList<*>?
                )
            }
            else -> {
                val uploadId = (second as QueuedUpload).id
                val service = third as MeasurementService
                val queuedAppId = first as String?
                service.getWorker().checkOnWorkerThread()
                service.checkInitialized()
                try {
                    var response = body
                    // A null body is replaced with an empty array so the preview below can always
                    // be built.
                    if (response == null) {
                        response = ByteArray(0)
                    }
                    // Only 200 and 204 with no error count as success here, unlike
                    // onUploadResponse, which also accepts 304.
                    if ((status == 200 || status == 204) && error == null) {
                        val database = service.database
                        MeasurementService.ensureInitialized(database)
                        database.deleteQueuedUpload(uploadId)
                        service.getLogger().verbose.logWith(
                            queuedAppId,
                            status,
                            "Successfully uploaded batch from upload queue. appId, status"
                        )
                        val network = service.network
                        MeasurementService.ensureInitialized(network)
                        // While connected, the next batch queued for the same app is sent right
                        // away. Otherwise, or when none is left, scheduleNext takes over.
                        if (network.isNetworkConnected()) {
                            val queue = service.database
                            MeasurementService.ensureInitialized(queue)
                            if (queue.hasQueuedUploads(queuedAppId)) {
                                service.uploadQueued(queuedAppId)
                                return
                            }
                        }
                        service.scheduleNext()
                        return
                    }
                    val text = String(response, StandardCharsets.UTF_8)
                    // The log shows at most the first 32 characters of the body, and only when no
                    // exception is present.
                    val preview = text.substring(0, Math.min(32, text.length))
                    service.getLogger().warning.log(
                        "Network upload failed. Will retry later. appId, status, error",
                        queuedAppId,
                        status,
                        if (error == null) preview else error
                    )
                    val database = service.database
                    MeasurementService.ensureInitialized(database)
                    database.markUploadRetry(uploadId)
                    service.scheduleNext()
                } finally {
                    service.uploading = false
                    service.finishUpload()
                }
            }
        }
    }

    // Must come last, since every resolve method reads the TypedArray in second.
    fun recycleTypedArray() {
        (second as TypedArray).recycle()
    }

    // Marks a view as hidden; if it has a view holder, that holder is told it entered the hidden
    // state. Calling it twice adds the view twice.
    fun add(view: View) {
        (third as ArrayList<View>).add(view)
        val responseBody =
            first as androidx.recyclerview.widget.b0_2
        val childViewHolder = RecyclerView.G(view)
        if (childViewHolder != null) {
            childViewHolder.onEnteredHiddenState(responseBody.a)
        }
    }

    // Notifies the view holder only when the view was actually in the hidden list, so removing a
    // non-hidden view does nothing.
    fun remove(rv: View) {
        if ((third as ArrayList<View>).remove(rv)) {
            val responseBody = first as androidx.recyclerview.widget.b0_2
            val childViewHolder = RecyclerView.G(rv)
            if (childViewHolder != null) {
                childViewHolder.onLeftHiddenState(responseBody.a)
            }
        }
    }

    // Maps an index among visible children to the raw child index, skipping hidden ones.
    fun findChildIndex(childCount: Int): Int {
        val state = second as androidx.recyclerview.widget.c
        // A negative index maps to -1 at once.
        if (childCount < 0) {
            return -1
        }
        val count = (first as androidx.recyclerview.widget.b0_2).a.childCount
        var i = childCount
        // i moves forward by the shortfall limb until limb is zero, then past each position where
        // d(i) is true. Running past the raw child count returns -1.
        while (i < count) {
            val limb: Int = childCount - (i - state.b(i))
            if (limb == 0) {
                while (state.d(i)) {
                    ++i
                }
                return i
            } else {
                i += limb
            }
        }

        return -1
    }

    // A negative index appends after the last raw child. Otherwise the visible index is mapped to
    // a raw offset before the hidden flag for that offset is recorded. Hidden views are listed
    // before the RecyclerView adds them.
    fun addView(child: View, index: Int, hidden: Boolean) {
        val recyclerView = (first as androidx.recyclerview.widget.b0_2).a
        val offset =
            if (index < 0) recyclerView.childCount else findChildIndex(index)
        (second as androidx.recyclerview.widget.c).e(offset, hidden)
        if (hidden) {
            add(child)
        }
        recyclerView.addView(child, offset)
        val childViewHolder = RecyclerView.G(child)
        val adapter = recyclerView.y
        if (adapter != null && childViewHolder != null) {
            adapter.onViewAttachedToWindow(childViewHolder)
        }
    }

    // The view holder must be temporarily detached or ignored, or attach throws. Its
    // temporary-detach flag is cleared before the view is reattached at the mapped offset.
    fun attachView(
        view: View,
        index: Int,
        lp: ViewGroup.LayoutParams,
        hidden: Boolean
    ) {
        val recyclerView = (first as androidx.recyclerview.widget.b0_2).a
        val offset =
            if (index < 0) recyclerView.childCount else findChildIndex(index)
        (second as androidx.recyclerview.widget.c).e(offset, hidden)
        if (hidden) {
            add(view)
        }
        val childViewHolder = RecyclerView.G(view)
        if (childViewHolder != null) {
            val wasIgnored = childViewHolder.isTmpDetached || childViewHolder.shouldIgnore()
            if (!wasIgnored) {
                throw IllegalArgumentException(
                    "Called attach on a child which is not detached: $childViewHolder${recyclerView.w()}"
                )
            } else {
                childViewHolder.clearTmpDetachFlag()
            }
        }
        RecyclerView.a(recyclerView, view, offset, lp)
    }

    // Throws when the child is already temporarily detached and not ignored. Otherwise its holder
    // gets flag 256 before the RecyclerView detaches it.
    fun detachView(index: Int) {
        val offset = findChildIndex(index)
        (second as androidx.recyclerview.widget.c).g(offset)
        val recyclerView = (first as androidx.recyclerview.widget.b0_2).a
        val view = recyclerView.getChildAt(offset)
        if (view != null) {
            val childViewHolder = RecyclerView.G(view)
            if (childViewHolder != null) {
                if (childViewHolder.isTmpDetached && !childViewHolder.shouldIgnore()) {
                    throw IllegalArgumentException(
                        "called detach on an already detached child $childViewHolder${recyclerView.w()}"
                    )
                }
                childViewHolder.addFlags(256)
            }
        }
        RecyclerView.b(recyclerView, offset)
    }

    // Maps a visible index through findChildIndex; a -1 result makes ViewGroup.getChildAt return
    // null.
    fun getChildAt(index: Int): View? {
        val offset = findChildIndex(index)
        return (first as androidx.recyclerview.widget.b0_2).a.getChildAt(offset)
    }

    // Uses the raw index directly, so hidden children are included.
    fun getRawChildAt(index: Int): View? =
        (first as androidx.recyclerview.widget.b0_2).a.getChildAt(index)

    fun getChildCount(): Int = (first as androidx.recyclerview.widget.b0_2).a.childCount

    // Returns the raw child count minus the hidden list size: 10 children with 3 hidden gives 7.
    fun getHiddenCount(): Int =
        (first as androidx.recyclerview.widget.b0_2).a.childCount - (third as ArrayList<*>).size

    // Kind 2 prints the state followed by the hidden-list size. Kinds 7, 14 and 29 print the name
    // and then the node values in braces, with kind 14 adding "key=" for each keyed node. Every
    // other kind uses Object.toString.
    override fun toString(): String {
        when (kind) {
            2 -> {
                return (second as androidx.recyclerview.widget.c).toString() + ", hidden list:" + (third as ArrayList<*>).size
            }
            7 -> {
                val builder = StringBuilder(32)
                builder.append(first as String?)
                builder.append('{')
                var node = (second as com.google.android.gms.internal.play_billing.m_2).b
                var separator = ""
                while (node != null) {
                    val value = node.a
                    builder.append(separator)
                    if (value != null && value.javaClass.isArray) {
                        // Wrapping the array in a one-element array and stripping the outer
                        // brackets prints its contents: an int array {1, 2} appears as "[1, 2]".
                        val text = Arrays.deepToString(arrayOf<Any?>(value))
                        builder.append(text, 1, text.length - 1)
                    } else {
                        builder.append(value)
                    }
                    node = node.b
                    separator = ", "
                }
                return builder.append('}').toString()
            }
            14 -> {
                val builder = StringBuilder(32)
                builder.append(first as String?)
                builder.append('{')
                var node = (second as SwitchableHolder).third as SwitchableHolder?
                var separator = ""
                while (node != null) {
                    val value = node.second
                    builder.append(separator)
                    val name = node.first as String?
                    if (name != null) {
                        builder.append(name)
                        builder.append('=')
                    }
                    if (value != null && value.javaClass.isArray) {
                        val text = Arrays.deepToString(arrayOf<Any?>(value))
                        builder.append(text, 1, text.length - 1)
                    } else {
                        builder.append(value)
                    }
                    node = node.third as SwitchableHolder?
                    separator = ", "
                }
                return builder.append('}').toString()
            }
            29 -> {
                val builder = StringBuilder(32)
                builder.append(first as String?)
                builder.append('{')
                var node = (second as SwitchableNode).next as SwitchableNode?
                var separator = ""
                while (node != null) {
                    val value = node.value
                    builder.append(separator)
                    if (value != null && value.javaClass.isArray) {
                        val text = Arrays.deepToString(arrayOf<Any?>(value))
                        builder.append(text, 1, text.length - 1)
                    } else {
                        builder.append(value)
                    }
                    node = node.next as SwitchableNode?
                    separator = ", "
                }
                return builder.append('}').toString()
            }
        }
        return super.toString()
    }

    // Unlike resolveDrawable, there is no TypedArray fallback: missing attributes and resource id
    // 0 return null. Lookups are serialized on the shared DrawableManager.
    fun resolveCachedDrawable(i: Int): Drawable? {
        val typedArray = second as TypedArray
        if (typedArray.hasValue(i)) {
            val resourceId = typedArray.getResourceId(i, 0)
            if (resourceId != 0) {
                val manager = DrawableManager.get()
                val context = first as Context
                return synchronized(manager) {
                    manager.resourceManager.getDrawable(context, resourceId, true)
                }
            }
        }
        return null
    }

    // One TypedValue is created on first use and kept in third for later calls. A missing resource
    // or a restricted context returns null without loading anything.
    fun resolveTypeface(i: Int, i2: Int, fontApplier: FontApplier?): Typeface? {
        val resourceId = (second as TypedArray).getResourceId(i, 0)
        if (resourceId != 0) {
            if (third == null) {
                third = TypedValue()
            }
            val context = first as Context
            val typedValue = third as TypedValue
            if (!context.isRestricted) {
                return FontResources.loadFont(
                    context,
                    resourceId,
                    typedValue,
                    i2,
                    fontApplier,
                    true
                )
            }
        }
        return null
    }

    @Throws(IOException::class)
    fun fetchGetResponse(): IndexedText {
        // Must run off the main thread.
        ThreadChecks.checkWorkerThread()
        var body: String? = null
        var stream: InputStream? = null
        var connection: HttpsURLConnection? = null
        try {
            // Needs the kind-27 layout, with at least one query parameter, since appendQueryParams
            // reads the first entry without a check.
            val httpGetRequestUrl = appendQueryParams(first as String, third as HashMap<String, String?>)
            val message = "GET Request URL: $httpGetRequestUrl"
            // Level 2 is Log.VERBOSE, so the full URL with its query is logged only when verbose
            // logging is enabled.
            if (Log.isLoggable("FirebaseCrashlytics", 2)) {
                Log.v("FirebaseCrashlytics", message, null)
            }
            connection = URL(httpGetRequestUrl).openConnection() as HttpsURLConnection
            // Allows 10 seconds each for connecting and for reads.
            connection.readTimeout = 10000
            connection.connectTimeout = 10000
            connection.requestMethod = "GET"
            for ((key, value) in second as HashMap<String, String>) {
                connection.addRequestProperty(key, value)
            }
            connection.connect()
            val responseCode = connection.responseCode
            // HttpURLConnection throws IOException here for error statuses, so non-success bodies
            // are never returned.
            stream = connection.inputStream
            if (stream != null) {
                val reader: Reader = BufferedReader(InputStreamReader(stream, "UTF-8"))
                // Reads in 8192-character chunks and keeps line breaks, unlike requestJson.
                val buffer = CharArray(8192)
                val builder = StringBuilder()
                while (true) {
                    val read = reader.read(buffer)
                    if (read == -1) {
                        break
                    }
                    builder.append(buffer, 0, read)
                }
                body = builder.toString()
            }
            return IndexedText(responseCode, body)
        } finally {
            stream?.close()
            connection?.disconnect()
        }
    }

    // Adds a request header for fetchGetResponse; putting the same key again replaces the earlier
    // value.
    fun putEntry(key: String, value: String) {
        (second as HashMap<String, String>)[key] = value
    }

}
