/*
 * A WorkManager coroutine worker fetches the current Firebase Cloud Messaging token and reports it
 * twice: to the backend through PushRepository, then to the chat service through ChatRepository.
 * Its dependencies come from the AppContainer module looked up in Registry during construction, so
 * that module must be registered before the worker is created. doWork sets a process-wide running
 * flag, fetches the token, makes both reports in order, and clears the flag in a finally block.
 * The overall result is the backend result unless that is success, in which case the chat result
 * is returned. getForegroundInfo supplies a silent notification for when the work runs in the
 * foreground.
 */
package com.telverel.core.firebase.push

import android.content.Context
import android.content.pm.ServiceInfo
import androidx.core.app.NotificationCompat
import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import androidx.work.WorkerParameters
import com.telverel.app.R
import com.telverel.core.data.model.CallResult
import com.telverel.core.di.AppContainer
import com.telverel.core.di.ModuleNotFoundException
import com.telverel.core.di.Registry
import com.telverel.core.extensions.getPackageInfoCompat
import com.telverel.core.logging.Logger
import com.telverel.core.repository.ChatRepository
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging
import injection.ModuleAware
import injection.inject
import injection.required
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.runBlocking
import timber.log.Timber

@Suppress("unused")
class UpdateNotificationTokenWorker(context: Context, parameters: WorkerParameters) : CoroutineWorker(context, parameters), Logger.LogProvider, ModuleAware<AppContainer> {

    companion object {
        /**
         * Process-wide flag shared by all instances, set at the start of doWork and cleared in its
         * finally block, so callers can see whether a token update is in progress.
         */
        val isRunning = AtomicBoolean(false)
    }

    /**
     * These delegates read from the AppContainer module attached by inject in init.
     */
    private val pushRepository: PushRepository by required { pushRepository }
    private val chatRepository: ChatRepository by required { chatRepository }
    private val context: Context by required { appContext }

    init {
        // Looks up the registered module and attaches it to this worker
        val moduleClass = AppContainer::class
        val module = Registry.modules[moduleClass]
        // The type check also rejects a missing entry, because null is not an AppContainer, so
        // construction throws in both cases.
        if (module !is AppContainer) {
            throw ModuleNotFoundException("Module of type ${moduleClass.java.simpleName} not found")
        }
        inject(module)
    }

    override suspend fun doWork(): Result {
        return try {
            isRunning.set(true)
            Timber.i("Update token work started")
            // A token that could not be fetched ends the work as success, so both reports are
            // skipped and WorkManager does not retry.
            val token = fetchToken() ?: return Result.success()
            val resultBackend = reportTokenToBackend(token)
            // The chat report runs even when the backend report failed.
            val resultChat = reportTokenToChat(token)
            // Backend retry and chat success gives retry. Backend success and chat retry gives
            // retry. Both success gives success.
            if (resultBackend is Result.Success) {
                resultChat
            } else {
                resultBackend
            }
        } finally {
            Timber.i("Update token work completed")
            isRunning.set(false)
        }
    }

    // ---------------------------------------------------------------------------------------------
    // private

    private suspend fun fetchToken(): String? = suspendCoroutine { continuation ->
        var token: String? = null
        // The listener registration returns at once; the value reaches the caller only when the
        // completion callback resumes the continuation.
        runBlocking {
            FirebaseMessaging.getInstance().token.addOnCompleteListener { result: Task<String> ->
                if (result.isSuccessful) {
                    result.result?.also {
                        Timber.i("FCM token fetched successfully")
                        token = it
                    }
                    // A successful task whose result is null still resumes with null.
                    continuation.resume(token)
                } else {
                    // The Play services availability code and package version are gathered only to
                    // enrich the failure log; the token is null either way.
                    val googleApi = GoogleApiAvailability.getInstance()
                    val code = googleApi.isGooglePlayServicesAvailable(context)
                    Timber.w("Failed fetching FCM token")
                    try {
                        val packageInfo = context.packageManager.getPackageInfoCompat("com.google.android.gms", 0)
                        if (packageInfo != null) {
                            val version = packageInfo.versionName
                            // longVersionCode exists from API 28; on older devices the int
                            // versionCode is widened to Long.
                            val versionCode = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                                packageInfo.longVersionCode
                            } else {
                                @Suppress("DEPRECATION")
                                packageInfo.versionCode.toLong()
                            }
                            logFetchFailure(result, "GPS available result: $code, version: $version ($versionCode)")
                        } else {
                            logFetchFailure(result, "GPS available result: $code")
                        }
                    } catch (e : Exception) {
                        logFetchFailure(result, "GPS available result: $code, get package info error: $e")
                    }
                    continuation.resume(null)
                }
            }
        }
    }

    private fun logFetchFailure(result: Task<String>, gpsError: String) {
        // If the task carries an exception, it is attached with the Play services text; otherwise
        // a nested error entry records a generic message and that text as the reason.
        Logger.warnForPush("token registration failed") {
            result.exception?.also {
                putThrowable(gpsError, it)
            } ?: kotlin.run {
                addNested("error") {
                    put("message", "FCM fetch failed")
                    put("reason", gpsError)
                }
            }
        }
    }

    override suspend fun getForegroundInfo(): ForegroundInfo {
        val channelId = context.getString(R.string.notification_channel_silent_id)
        val notification = NotificationCompat.Builder(context, channelId)
            .setLocalOnly(true)
            .setSmallIcon(R.drawable.ic_telverel_logo)
            .setContentText("Registering push notification")
            .build()
        // Notification id 1 with FOREGROUND_SERVICE_TYPE_NONE.
        return ForegroundInfo(1, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_NONE)
    }

    private suspend fun reportTokenToBackend(token: String): Result {
        Timber.i("Updating FCM token on backend")
        // Branch order matters: the cancellation and not-logged-in subtypes must come before the
        // generic Error branch, which would otherwise match them. Those two end as success so no
        // retry happens; every other error asks for a retry.
        return when (val result = pushRepository.registerPushToken(token)) {
            is CallResult.Error.CancellationError -> {
                Timber.d("Update cancelled")
                Result.success()
            }
            is CallResult.Error.NotLoggedInError -> {
                Timber.d("User logged out")
                Result.success()
            }
            is CallResult.Error -> {
                Timber.e("Could not refresh notifications token: $result")
                Logger.warn(this@UpdateNotificationTokenWorker, "token registration failed") {
                    putCallResult(result, null)
                }
                Result.retry()
            }
            is CallResult.Success -> {
                Timber.d("Token updated on backend")
                Result.success()
            }
        }
    }

    private suspend fun reportTokenToChat(token: String): Result {
        Timber.i("Updating FCM token on chat")
        // Uses the same mapping as the backend report, but the call is a chat login with the
        // token, and errors are logged with the "chat" tag.
        return when (val result = chatRepository.login(token)) {
            is CallResult.Error.CancellationError -> {
                Timber.d("Update cancelled")
                Result.success()
            }
            is CallResult.Error.NotLoggedInError -> {
                Timber.d("User logged out")
                Result.success()
            }
            is CallResult.Error -> {
                Timber.e("Could not refresh notifications token: $result")
                Logger.warn(this@UpdateNotificationTokenWorker, "token registration failed") {
                    putCallResult(result, "chat")
                }
                Result.retry()
            }
            is CallResult.Success -> {
                Timber.d("Token updated on chat")
                Result.success()
            }
        }
    }

    // ---------------------------------------------------------------------------------------------
    // LogProvider

    override fun configure(builder: Logger.LogProvider.ProviderBuilder) {
        // Tags log entries from this provider with the "Push" domain.
        builder.domain = "Push"
    }


}
