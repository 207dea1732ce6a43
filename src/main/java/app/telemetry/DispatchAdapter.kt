/*
 * Puts several callback interfaces behind one class, where the type code passed at construction
 * picks the behaviour of apply and createComponents. The settings failure, ignored-error and
 * report-result handlers behave the same for every type code. handleReportResult logs whether a
 * report reached the transport and deletes its file on success. apply turns either a session event
 * or a crash report into UTF-8 bytes. createComponents builds a component from a container or
 * delegates it to the sessions registrar.
 */
package app.telemetry

import android.util.Log
import com.google.firebase.concurrent.ExecutorsRegistrar
import com.google.firebase.sessions.FirebaseSessionsRegistrar
import components.ComponentContainer
import components.Qualifier
import crashcore.ReportFile
import crashreport.CrashReport
import encoding.Charsets
import logging.Logger
import platform.Aggregator
import platform.DialogAction
import platform.Subscriber
import serialization.ReportSerializer
import sessions.SessionEvent
import sessions.SessionEventEncoder
import tasks.Task
import java.nio.charset.Charset

class DispatchAdapter(val type: Int) :
    components.Callback,
    tasks.SuccessListener,
    inject.SupplierHandler,
    tasks.ErrorListener,
    transport.ResultHandler,
    transport.Listener {

    /**
     * The extra argument is discarded, so this constructor builds the same adapter as the primary
     * one.
     */
    constructor(type: Int, @Suppress("UNUSED_PARAMETER") extra: Any?) : this(type)

    /**
     * Exceptions passed to this listener are dropped without logging.
     */
    override fun onIgnoredError(e: Exception) {}

    /**
     * Logs every settings failure under the Crashlytics tag with its stack trace; nothing is
     * retried here.
     */
    override fun onFailure(e: Exception) {
        android.util.Log.e("FirebaseCrashlytics", "Error fetching settings.", e)
    }

    override fun failUnsupported(supplier: inject.Supplier<*>): Nothing {
        supplier.get()
        throw ClassCastException()
    }

    /**
     * Returns true only when the task succeeded. A failed file deletion is logged as a warning but
     * still returns true, so the report counts as enqueued. A failed task logs its exception and
     * returns false.
     */
    override fun handleReportResult(task: Task<*>): Boolean {
        val logger: Logger
        if (task.isSuccessful()) {
            // The cast requires a successful task to carry a ReportFile; any other result type
            // throws ClassCastException.
            val report = task.getResult() as ReportFile
            logger = Logger.instance
            logger.debug("Crashlytics report successfully enqueued to DataTransport: " + report.sessionId)
            val reportFile = report.file
            if (reportFile.delete()) {
                logger.debug("Deleted report file: " + reportFile.path)
            } else {
                logger.warn("Crashlytics could not delete report file: " + reportFile.path, null)
            }
            return true
        }
        android.util.Log.w("FirebaseCrashlytics", "Crashlytics report could not be enqueued to DataTransport", task.getException())
        return false
    }

    /**
     * Type 5 expects a SessionEvent and logs it as a session start. Every other type expects a
     * CrashReport. An input of the wrong class throws ClassCastException.
     */
    override fun apply(input: Any?): Any? =
        when (type) {
            5 -> run {
                val encoded = SessionEventEncoder.ENCODER.encode(input as SessionEvent)
                Log.d("FirebaseSessions", "Session Event Type: SESSION_START")
                encoded.toByteArray(Charsets.UTF_8)
            }
            else -> ReportSerializer.ENCODER.encode(input as CrashReport).toByteArray(
                Charset.forName("UTF-8")
            )
        }

    /**
     * Type 3 builds an Aggregator from all Subscriber components in the container plus one
     * process-wide DialogAction. Type 7 delegates to FirebaseSessionsRegistrar.b, and all
     * remaining codes go to FirebaseSessionsRegistrar.a.
     */
    override fun createComponents(container: ComponentContainer): Any? =
        when (type) {
            0 -> run {
                val executors = ExecutorsRegistrar.a
                MainThreadExecutor.INSTANCE
            }
            3 -> run {
                val set = container.setOf(Qualifier.forClass(Subscriber::class.java))
                // Lazily created shared instance, guarded by double-checked locking.
                var registrar = DialogAction.instance
                if (registrar == null) {
                    synchronized(DialogAction::class.java) {
                        // Re-reading inside the lock lets a thread that lost the race reuse the
                        // instance the winner stored instead of creating a second one.
                        registrar = DialogAction.instance
                        if (registrar == null) {
                            registrar = DialogAction(0)
                            DialogAction.instance = registrar
                        }
                    }
                }
                Aggregator(set, registrar)
            }
            7 -> FirebaseSessionsRegistrar.b(container)
            else -> FirebaseSessionsRegistrar.a(container)
        }
}
