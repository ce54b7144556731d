/*
 * Runs one of several unrelated jobs chosen by kind, casting target and payload to the types that
 * kind expects. The jobs include rethrowing a fragment strict-mode violation, cancelling a work
 * future, completing a worker's future, filling a lazy collection, notifying a listener, and
 * running a runnable under given thread settings. Any other kind completes a task from
 * FirebaseMessaging.
 */
package app.tasks

import android.os.StrictMode
import android.util.Log
import androidx.fragment.app.strictmode.Violation
import androidx.work.impl.workers.ConstraintTrackingWorker
import com.google.firebase.messaging.FirebaseMessaging
import components.LazyCollection
import concurrent.ObservableFuture
import database.SqlExecutor
import future.AbstractResultFuture
import inject.Provider
import listeners.Listener
import tasks.TaskCompletion
import threading.ThreadSettings
import work.WorkRunner

internal class TaskRunnable(
    private val target: Any,
    private val kind: Int,
    private val payload: Any?,
) : Runnable {

    /**
     * If target or payload has the wrong type for its kind, the cast fails with
     * ClassCastException.
     */
    override fun run() {
        when (kind) {
            0 -> {
                val policyLabel = target as String
                val violation = payload as Violation
                Log.e("FragmentStrictMode", "Policy violation with PENALTY_DEATH in $policyLabel", violation)
                throw violation
            }

            1 -> {
                payload as SqlExecutor
                target as String
                throw NullPointerException()
            }

            2 -> {
                target as WorkRunner
                val workTask = payload as ObservableFuture<*>
                // Only a cancellation result is passed on to workTask, with interruption allowed;
                // any other state leaves workTask running.
                if (target.future.value is AbstractResultFuture.Cancellation) {
                    workTask.cancel(true)
                }
            }

            3 -> {
                target as ConstraintTrackingWorker
                @Suppress("UNCHECKED_CAST")
                val workTask = payload as ObservableFuture<androidx.work.c_2.a_2>
                // Reading i and setting j both happen while holding h's monitor.
                synchronized(target.h) {
                    if (target.i) {
                        target.j.set(androidx.work.c_2.a_2.b_2())
                    } else {
                        target.j.setFuture(workTask)
                    }
                }
            }

            4 -> {
                target as LazyCollection<Any?>
                val workItem = payload as Provider<Any?>
                // The null check and the add happen under the collection's lock. Until values
                // exists, providers wait in pendingProviders; after that, each one is resolved at
                // once with get().
                synchronized(target) {
                    if (target.values == null) {
                        target.pendingProviders.add(workItem)
                    } else {
                        target.values.add(workItem.get())
                    }
                }
            }

            5 -> {
                @Suppress("UNCHECKED_CAST")
                val entry = target as Map.Entry<Listener, Any?>
                entry.key.onEvent()
            }

            6 -> {
                target as ThreadSettings
                payload as Runnable
                android.os.Process.setThreadPriority(target.priority)
                // If no policy is set, the thread keeps its current StrictMode policy.
                target.threadPolicy?.let {
                    StrictMode.setThreadPolicy(it)
                }
                payload.run()
            }

            else -> {
                target as FirebaseMessaging
                payload as TaskCompletion
                val firebaseMessaging = FirebaseMessaging.m
                try {
                    // An Exception here fails the task instead of leaving run; Errors still
                    // propagate.
                    payload.setResult(target.a())
                } catch (e: Exception) {
                    payload.task.setException(e)
                }
            }
        }
    }
}
