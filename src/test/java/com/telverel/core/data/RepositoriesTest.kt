package com.telverel.core.data

import com.telverel.HostedTest
import com.telverel.app.R
import com.telverel.core.data.model.CallResult
import com.telverel.verification.VerificationRepository
import kotlinx.coroutines.CoroutineStart.UNDISPATCHED
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Error branches of the verification and link repositories that no screen reaches, built from AppContainer as the screens build them. */
class RepositoriesTest : HostedTest() {

    @Test
    fun verifyingWithoutARegistrationRequestIsAnError() {
        val (count, error) = awaitCall {
            val repository = VerificationRepository(container.api, container.session, container.appsList)
            val error = async(start = UNDISPATCHED) { repository.subscribeLocalError().first() }
            val count = async(start = UNDISPATCHED) { repository.appCountFlow.first() }
            repository.tryVerificationWithCode("1234")
            count.await() to error.await()
        }

        assertEquals(0, count)
        assertTrue(error is CallResult.Error.GeneralError)
    }

    @Test
    fun linkWithoutASchemeIsReadAsHttps() {
        container.appsList.registerApp(appsOf(ONE_APP).single())

        val result = awaitCall { container.webContainer.verifyLink("nordhavn-dental.example/nordhavn-dental/50017") }

        assertTrue(result is CallResult.Success)
    }

    @Test
    fun linkWithoutAStoredAppFails() {
        val result = awaitCall { container.webContainer.verifyLink("https://nordhavn-dental.example/nordhavn-dental/50017") }

        assertEquals(app.getString(R.string.verification_error_label), (result as CallResult.Error).message)
    }
}
