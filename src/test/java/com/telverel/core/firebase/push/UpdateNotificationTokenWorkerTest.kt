package com.telverel.core.firebase.push

import android.os.Looper
import androidx.work.Configuration
import androidx.work.ListenableWorker
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import com.google.firebase.provider.FirebaseInitProvider
import com.telverel.HostedTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** The token worker under WorkManager's test helper; Google's servers cannot be reached, so no token. */
class UpdateNotificationTokenWorkerTest : HostedTest() {

    @Test
    fun workSucceedsThroughTheFetchFailurePathWhenNoTokenCanBeHad() {
        // Robolectric does not start the manifest's providers; the host would start this one.
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "com.telverel.app.firebaseinitprovider")
        WorkManagerTestInitHelper.initializeTestWorkManager(
            app, Configuration.Builder().setExecutor(SynchronousExecutor()).build()
        )
        val work = TestListenableWorkerBuilder<UpdateNotificationTokenWorker>(app).build().startWork()

        val deadline = System.currentTimeMillis() + 60_000
        while (!work.isDone && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }

        assertTrue("work did not end within 60 s", work.isDone)
        assertEquals(ListenableWorker.Result.success(), work.get())
        // Success with this log is the fetch-failure branch: a failed backend or chat report would retry.
        assertTrue(ShadowLog.getLogs().any { it.msg.contains("token registration failed") })
    }
}
