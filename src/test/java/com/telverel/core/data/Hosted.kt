package com.telverel.core.data

import android.os.Looper
import com.telverel.HostedTest
import com.telverel.core.data.model.CallResult
import com.telverel.core.data.model.RegBody
import com.telverel.core.data.model.TelverelApp
import com.telverel.core.data.model.VerificationType
import com.telverel.core.data.model.VerifyCodeBody
import com.telverel.core.data.model.fetch
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf

/** Idles the main looper until condition holds, for at most 10 seconds. */
fun idleUntil(condition: () -> Boolean) {
    repeat(200) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(50)
    }
    throw AssertionError("Timed out waiting")
}

/** Runs block off the main thread while idling the main looper; its result. */
fun <T> awaitCall(block: suspend CoroutineScope.() -> T): T {
    val call = CoroutineScope(Dispatchers.IO).async(block = block)
    idleUntil { call.isCompleted }
    return runBlocking { call.await() }
}

/** The apps the stand-in lists for this phone number, fetched through the app's API. */
fun HostedTest.appsOf(phone: String): List<TelverelApp> = awaitCall {
    val api = container.api
    val request = (api.register(RegBody(phone, VerificationType.PHONE)).fetch() as CallResult.Success).data
    val requestId = request.single().requestId
    (api.verify(requestId, VerifyCodeBody(HostedTest.server.codeFor(requestId))).fetch() as CallResult.Success).data
}

const val ONE_APP = "+4512345678"
const val TWO_APPS = "+4587654321"
const val REFUSED_LINK = "+4523456789"
