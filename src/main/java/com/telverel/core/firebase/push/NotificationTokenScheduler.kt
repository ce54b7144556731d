/*
 * Queues a one-off background job that runs UpdateNotificationTokenWorker, with at most one such
 * job kept under a fixed unique name; a call without a token is dropped while the worker reports
 * itself running.
 */
package com.telverel.core.firebase.push

import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import com.telverel.App
import timber.log.Timber

object NotificationTokenScheduler {
    fun enqueueTokenUpdate(
        application: App?,
        token: String?,
    ) {
        // Without an application there is no WorkManager to use, so nothing is scheduled.
        application ?: return
        // Without a new token there is nothing to do while an update is already running
        if (token == null && UpdateNotificationTokenWorker.isRunning.get()) {
            Timber.d("Update notification token work already in progress")
            return
        }
        val notificationTokenUpdateWorkRequestBuilder = OneTimeWorkRequestBuilder<UpdateNotificationTokenWorker>()
        val updateNotificationWorkRequest = notificationTokenUpdateWorkRequestBuilder.build()
        val workManager = WorkManager.getInstance(application)
        // REPLACE cancels any pending or running work under this name and queues the new request,
        // so repeated calls collapse into the latest one.
        workManager.enqueueUniqueWork(
            "update-backend-notification-work",
            ExistingWorkPolicy.REPLACE,
            listOf(updateNotificationWorkRequest),
        )
        Timber.d("Update notification token work scheduled")
    }
}
