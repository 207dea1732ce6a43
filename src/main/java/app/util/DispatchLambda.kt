package app.util

import android.content.Context
import app.background.BackgroundHost
import app.background.BackgroundTask
import app.executors.ExecutorHolder
import app.executors.ExecutorTask
import app.factory.PreferencesFactory
import app.state.FailureEntry
import app.state.PurchaseState
import app.state.StateEntry
import app.tv.SelectionRequest
import app.tv2.UiTask
import com.google.android.gms.internal.play_billing.v0_2
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

/**
 * Zero-argument callback whose behaviour is chosen by [id]; most variants post
 * a task to the receiver's executor.
 */
class DispatchLambda(
    @JvmField val receiver: Any?,
    @JvmField val argument: Any?,
    @JvmField val id: Int
) : Lambda<Any?>(0), Function0<Any?> {

    /**
     * Always selects variant 0, which hands the argument's element to the callback.
     */
    constructor(callback: Function1<Any?, Any?>, ref: Ref.ObjectRef<*>) : this(callback, ref, 0)

    override fun invoke(): Any? {
        // Each id expects fixed receiver and argument types. A mismatched pairing fails with
        // ClassCastException only when invoked, not at construction.
        return when (id) {
            0 -> {
                @Suppress("UNCHECKED_CAST")
                (receiver as Function1<Any?, Any?>).invoke((argument as Ref.ObjectRef<*>).element)
                Unit
            }
            1 -> {
                val holder = receiver as ExecutorHolder
                // The trailing integer picks the task's behaviour. These ids only post work:
                // Unit is returned before the task runs on the executor.
                holder.executor().execute(UiTask(holder, argument as SelectionRequest, 9))
                Unit
            }
            2 -> {
                val holder = receiver as ExecutorHolder
                holder.executor().execute(UiTask(holder, argument as Ref.ObjectRef<*>, 10))
                Unit
            }
            3 -> {
                val holder = receiver as ExecutorHolder
                holder.executor().execute(ExecutorTask(holder, argument as PurchaseState, 1))
                Unit
            }
            4 -> {
                val holder = receiver as ExecutorHolder
                holder.executor().execute(UiTask(holder, argument as FailureEntry, 11))
                Unit
            }
            5 -> {
                val host = receiver as BackgroundHost
                host.executor().execute(UiTask(host, argument as SelectionRequest, 12))
                Unit
            }
            6 -> {
                val host = receiver as BackgroundHost
                host.executor().execute(UiTask(host, argument as Ref.ObjectRef<*>, 13))
                Unit
            }
            7 -> {
                val host = receiver as BackgroundHost
                host.executor().execute(BackgroundTask(host, argument as PurchaseState, 1))
                Unit
            }
            8 -> {
                val host = receiver as BackgroundHost
                host.executor().execute(UiTask(host, argument as FailureEntry, 14))
                Unit
            }
            9 -> {
                val host = receiver as BackgroundHost
                host.executor().execute(UiTask(host, argument as StateEntry, 15))
                Unit
            }
            // Mode 0 is Context.MODE_PRIVATE. Id 10 and any id above it return a preferences
            // object instead of Unit. Ids other than 0..10 append ".preferences_pb" to the
            // argument's a field to form the file name.
            10 -> (receiver as Context).getSharedPreferences(argument as String, 0)
            else -> PreferencesFactory.create(receiver as Context, (argument as v0_2).a + ".preferences_pb")
        }
    }
}
