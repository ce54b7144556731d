/*
 * Runs one of many small jobs chosen by an integer id, casting target and arg to the types that
 * job expects, so a mismatched pair fails with ClassCastException only when run. The jobs cover
 * serial executor chaining, database invalidation fan-out, listener notification, future
 * completion, event batching, NDK crash reporting, job scheduler finishing and one-shot provider
 * setup. Any id without its own branch, such as 2, runs the producer-and-sink job at the end.
 */
package app.runtime

import android.app.job.JobParameters
import android.content.Intent
import android.graphics.Typeface
import app.async.ResultSink
import app.collections.MapFactory
import app.concurrent.ResolvableFutureBase
import app.db.InvalidationClient
import app.messaging.IntentRelay
import app.messaging.ResultProducer
import app.sdk.LogSink
import app.sdk.SdkCore
import app.tasks.TaskFuture
import app.telemetry.FieldIdReader
import app.telemetry.NdkCrashReporter
import app.tuples.Duo
import app.tuples.Trio
import app.util.SingleEntryMaps
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import java.util.Locale
import java.util.concurrent.Callable

/**
 * target and arg are stored as given and only interpreted inside run, so the creator must pair
 * them with the types the id's branch expects.
 */
class DispatchTask(val target:Any?,val id:Int,val arg:Any?) :Runnable{

    /**
     * Puts the Runnable into arg, the slot that ids 0 and 14 read their command from.
     */
    constructor(runnable: Runnable, target: Any?, id: Int) : this(target, id, runnable)

    override fun run() {
        when(id){
            0->{
                val realSelf=target as TaskExecutors.SerialExecutor
                val command=arg as Runnable
                try {
                    command.run()
                } finally {
                    // Called in finally so the serial executor moves on to its next command even
                    // when this one throws; the exception still propagates afterwards.
                    realSelf.scheduleNext()
                }
            }
            1->{
                val realSelf=target as app.fonts.FontResources.FontCallback
                val typeface=arg as Typeface
                // Hands the loaded typeface straight to the callback on whatever thread runs this
                // task.
                realSelf.onTypefaceReady(typeface)
            }
            3->{
                val realSelf=target as InvalidationClient
                val tableNames=arg as Array<String>
                val networkDatabase = realSelf.tracker
                // One copy of the table names is shared by all notified observers, so none of them
                // sees later writes to the caller's array.
                val tablesSet = tableNames.copyOf()
                // The loop holds the observers map's lock, so each wrapper's notifyTables also
                // runs under that lock.
                synchronized(networkDatabase.observers) {
                    for ((observer, wrapper) in networkDatabase.observers) {
                        // The client's own observer is not notified of its own changes.
                        if (observer !is InvalidationClient.ClientObserver) {
                            wrapper.notifyTables(tablesSet)
                        }
                    }
                }
            }
            4->{
                val realSelf=target as app.db.QueryTracer
                val str=arg as String
                throw NullPointerException()
            }
            5->{
                val command = arg as Runnable?
                app.util.TypeChecks.check(target)
                throw NullPointerException()
            }
            6->{
                val callbacks=target as List<app.listeners.StateListener>
                val workSpec=arg as app.tracking.StateTracker
                // currentState is read again for each listener, so a state change during the loop
                // can give later listeners a newer value.
                for(callback in callbacks){
                    callback.onStateChanged(workSpec.currentState)
                }
            }
            7->{
                val realSelf=target as app.worker.ForegroundTask
                val completer=arg as app.futures.CompletableResult
                // A cancelled result future is passed on as cancel(true); otherwise the worker's
                // result is fetched now and set, and a throw from fetchResult escapes run.
                if (realSelf.resultFuture.state is app.futures.BaseFuture.Cancelled) {
                    completer.cancel(true)
                } else {
                    completer.set(realSelf.worker.fetchResult())
                }
            }
            8->{
                val realSelf=target as app.events.EventForwarder
                val file=arg as Any
                // arg goes to the consumer unchanged; a null arg fails at the cast to Any.
                realSelf.consumer.accept(file)
            }
            9->{
                val realSelf = target as app.metrics.EventBatcher
                val file=arg as app.records.Record
                val concurrentHashMap = realSelf.pending
                // The add happens under the pending collection's lock; the flush is posted
                // afterwards, outside the lock, once per record, with FLUSH_DELAY as the delay.
                synchronized(concurrentHashMap) {
                    realSelf.pending.add(file, realSelf.context)
                }
                realSelf.handler.postDelayed(realSelf.flushTask, app.metrics.EventBatcher.FLUSH_DELAY)
            }
            10->{
                val realSelf=target as NdkCrashReporter
                val sdkCore = arg as SdkCore
                // These locals are named crosswise to what they hold: lastErrorEventId holds the
                // view event JSON, lastViewEventId the user info JSON and ndkCrashTimestamp the
                // network info JSON.
                val lastErrorEventId=realSelf.lastViewEventJson
                val lastViewEventId=realSelf.userInfoJson
                val ndkCrashData = realSelf.crashLogJson
                val ndkCrashTimestamp = realSelf.networkInfoJson
                // Nothing is reported unless crash log JSON is stored; whatever happens here, the
                // four stored fields are cleared at the end.
                if(ndkCrashData!=null){
                    val ndkCrashDataDeserialized=realSelf.crashLogParser.parse(ndkCrashData)
                    // Each optional part is parsed only when present; a missing one stays null and
                    // is sent as a null value.
                    val lastErrorEventData=lastErrorEventId?.let { realSelf.viewEventParser.parse(it) }
                    val userInfoData=lastViewEventId?.let {realSelf.userInfoParser.parse(it)}
                    val networkInfoData=ndkCrashTimestamp?.let {realSelf.networkInfoParser.parse(it)}
                    // Once the crash log parses, a log event is attempted with errorAttributes and
                    // the optional network and user info; when getFeature("logs") returns null, an
                    // INFO message is logged instead.
                    if(ndkCrashDataDeserialized!=null){
                        val signalName=ndkCrashDataDeserialized.signalName
                        val nativeStackTrace=ndkCrashDataDeserialized.stacktrace
                        val timeStamp = ndkCrashDataDeserialized.timestamp
                        // Locale.US keeps the text independent of the device locale, e.g. signal
                        // SIGSEGV gives "NDK crash detected with signal: SIGSEGV".
                        val message = String.format(Locale.US, "NDK crash detected with signal: %s", signalName)
                        val target=LogSink.Target.USER
                        val level=LogSink.Level.INFO
                        val errorAttributes: Map<String, Any?>
                        // Session linkage and the RUM event are only attempted when a view event
                        // was stored and parsed; otherwise attributes hold just error.stack.
                        if (lastErrorEventData != null) {
                            // A malformed view event is logged as a warning to maintainers and
                            // treated as having no IDs, rather than aborting the report.
                            val viewEventId = try {
                                val eventObj =
                                    FieldIdReader(lastErrorEventData)
                                Trio(
                                    eventObj("application") as String?,
                                    eventObj("session") as String?,
                                    eventObj("view") as String?,
                                )
                            } catch (e: Exception) {
                                realSelf.internalLogger.log(
                                    LogSink.Level.WARN,
                                    LogSink.Target.MAINTAINER,
                                    "Cannot read application, session, view IDs data from view event.",
                                    e
                                )
                                Trio(
                                    null,
                                    null,
                                    null
                                )
                            }
                            val applicationId = viewEventId.first as String?
                            val sessionId = viewEventId.second as String?
                            val viewId = viewEventId.third as String?
                            errorAttributes = if (applicationId == null || sessionId == null || viewId == null) {
                                SingleEntryMaps.mapOfEntry(Duo("error.stack", nativeStackTrace))
                            } else {
                                MapFactory.mapOfPairs(
                                    Duo("session_id", sessionId),
                                    Duo("application_id", applicationId),
                                    Duo("view.id", viewId),
                                    Duo("error.stack", nativeStackTrace)
                                )
                            }

                            //Log the crash info as a RUM error
                            val rumFeatureContext = sdkCore.getFeature("rum")
                            // A missing rum feature is logged at INFO for users, and the log event
                            // below is still attempted.
                            if (rumFeatureContext != null) {
                                rumFeatureContext.sendEvent(MapFactory.mapOfPairs(
                                    Duo("type", "ndk_crash"),
                                    Duo("timestamp", timeStamp),
                                    Duo("signalName", signalName),
                                    Duo("stacktrace", nativeStackTrace),
                                    Duo("message", message),
                                    Duo("lastViewEvent", lastErrorEventData),
                                )
                                )
                            }else {
                                realSelf.internalLogger.log(
                                    level, target,
                                    "RUM feature is not registered, won't report NDK crash info as RUM error.",
                                    null)
                            }
                        } else errorAttributes = SingleEntryMaps.mapOfEntry(Duo("error.stack", nativeStackTrace))

                        //Log the crash info as a log
                        val logFeatureContext = sdkCore.getFeature("logs")?.sendEvent(MapFactory.mapOfPairs(
                            Duo("loggerName","ndk_crash"),
                            Duo("type", "ndk_crash"),
                            Duo("message", message),
                            Duo("attributes", errorAttributes),
                            Duo("timestamp", timeStamp),
                            Duo("networkInfo",networkInfoData),
                            Duo("userInfo",userInfoData),
                        ))?:realSelf.internalLogger.log(
                            level, target, "Logs feature is not registered, won't report NDK crash info as log.", null)
                    }
                }
                // Cleared even when parsing failed or no feature was registered, so a later run
                // does not report the same stored crash again.
                realSelf.crashLogJson=null
                realSelf.networkInfoJson=null
                realSelf.lastViewEventJson=null
                realSelf.userInfoJson=null
            }
            11 -> {
                val realSelf=target as JobInfoSchedulerService
                val jobParameters = arg as JobParameters
                // wantsReschedule is false, so the scheduler is told this job is done and should
                // not be retried.
                realSelf.jobFinished(jobParameters, false)
            }
            12->{
                val realSelf=target as app.inject.DeferredProvider
                val executor = arg as app.providers.ValueSource
                // Only the first provide succeeds; a later call throws once delegate is no longer
                // EMPTY.
                if (realSelf.delegate !== app.inject.DeferredProvider.EMPTY) {
                    throw IllegalStateException("provide() can be called only once.")
                }
                // The pending callback is swapped out and the delegate installed under the
                // provider's lock; the old callback is handled after the lock is released, so its
                // handle code runs without holding it.
                val oldExecutor = synchronized(realSelf) {
                    val oldExecutor: app.callbacks.DeferredCallback? = realSelf.pendingCallback
                    realSelf.pendingCallback = null
                    realSelf.delegate = executor
                    oldExecutor
                }
                oldExecutor?.handle(executor)
            }
            13->{
                val callable = target as Callable<*>
                val resolver = arg as TaskFuture.Resolver
                try {
                    val result = callable.call()
                    val outputFuture: TaskFuture = (resolver as TaskFuture.ResolverImpl).owner
                    // A null result is stored as NULL_VALUE because the compare-and-set below
                    // treats a null value slot as unresolved.
                    val valueToSet = result ?: ResolvableFutureBase.NULL_VALUE
                    // Completion runs only if this write wins; if the future was already resolved
                    // by another path, the result is dropped.
                    if (ResolvableFutureBase.ATOMIC_HELPER.compareAndSetValue(outputFuture, null, valueToSet)) {
                        ResolvableFutureBase.complete(outputFuture)
                    }
                } catch (e: Exception) {
                    (resolver as TaskFuture.ResolverImpl).setException(e)
                }
            }
            14->{
                val command=arg as Runnable
                // Here target is the resolver and arg the command, the layout the Runnable-first
                // constructor produces.
                val resolver = target as TaskFuture.Resolver
                try {
                    command.run()
                    val outputFuture: TaskFuture = (resolver as TaskFuture.ResolverImpl).owner
                    // Resolves with NULL_VALUE since a Runnable has no result; as with id 13, an
                    // exception from run goes to setException instead.
                    if (ResolvableFutureBase.ATOMIC_HELPER.compareAndSetValue(outputFuture, null, ResolvableFutureBase.NULL_VALUE)) {
                        ResolvableFutureBase.complete(outputFuture)
                    }
                } catch (e: Exception) {
                    (resolver as TaskFuture.ResolverImpl).setException(e)
                }
            }
            15->{
                val realSelf = target as IntentRelay
                val intent=arg as Intent
                // The intent goes to IntentRelay's static handler; target is cast only to check
                // its type and is not otherwise used.
                IntentRelay.handleIntent(intent)
            }
            else->{
                // Reached by every id without its own branch, 2 included; produce's value goes to
                // the sink, and any Exception fails the sink's task instead.
                val realSelf=target as ResultProducer
                val resolver = arg as ResultSink
                try {
                    val data = realSelf.produce()
                    resolver.setResult(data)
                } catch (e: Exception) {
                    resolver.task.fail(e)
                }
            }
        }
    }
}
