package com.telverel.core.data

import android.net.ConnectivityManager
import com.telverel.HostedTest
import com.telverel.app.R
import com.telverel.core.data.model.CallResult
import com.telverel.core.data.model.VerificationType
import com.telverel.registration.RegistrationRepository
import com.telverel.verification.VerificationRepository
import kotlinx.coroutines.CoroutineStart.UNDISPATCHED
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeoutOrNull
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/** Registration, verification and link verification repositories, built from AppContainer as the screens build them. */
class RepositoriesTest : HostedTest() {
    private val registration get() = RegistrationRepository(container.api, container.session, container.prefs)
    private val verification get() = VerificationRepository(container.api, container.session, container.appsList)

    private fun register(phone: String) = awaitCall { registration.tryRegistration(phone, VerificationType.PHONE) }

    /** Verifies with code; the app count and the error the repository reported, if any. */
    private fun verify(code: String): Pair<Int, CallResult.Error?> = awaitCall {
        val repository = verification
        val count = async(start = UNDISPATCHED) { repository.appCountFlow.first() }
        val error = async(start = UNDISPATCHED) { repository.subscribeLocalError().first() }
        repository.tryVerificationWithCode(code)
        // A count of 0 comes with an error, which may reach its collector a moment later.
        val result = count.await().let { it to if (it == 0) withTimeoutOrNull(5_000) { error.await() } else null }
        error.cancel()
        result
    }

    private fun sentCode() = server.codeFor(container.session.registrationCode)

    @Test
    fun registrationFillsTheSessionAndEmits() {
        val emitted = awaitCall {
            val repository = registration
            val success = async(start = UNDISPATCHED) { repository.successFlow.first() }
            repository.tryRegistration("anna.holm@mail.example", VerificationType.EMAIL)
            success.await()
        }

        assertTrue(emitted)
        assertEquals(server.lastRequestId(), container.session.registrationCode)
        assertEquals("anna.holm@mail.example", container.session.loginInput)
        assertEquals(VerificationType.EMAIL, container.session.verificationType)
    }

    @Test
    fun registrationFailureReachesTheErrorChannelOnly() {
        val error = awaitCall {
            val repository = registration
            val error = async(start = UNDISPATCHED) { repository.subscribeLocalError().first() }
            repository.tryRegistration("+4599999999", VerificationType.PHONE)
            error.await()
        }

        assertEquals(404, (error as CallResult.Error.NetworkError.HttpError).code)
        assertNull(container.session.registrationCode)
    }

    @Test
    fun verifyingOneAppStoresIt() {
        register(ONE_APP)

        assertEquals(1 to null, verify(sentCode()))
        assertEquals(2101, container.prefs.telverelApp?.contactId)
        assertEquals(101, container.session.clientId)
    }

    @Test
    fun verifyingSeveralAppsListsThemInTheSession() {
        register(TWO_APPS)

        assertEquals(2 to null, verify(sentCode()))
        assertEquals(listOf(2201, 2202), container.session.tempTelverelList.map { it.contactId })
        assertNull(container.prefs.telverelApp)
    }

    @Test
    fun wrongOrMissingCodeIsAnErrorAndStoresNothing() {
        val (noRequest, missing) = verify("1234")
        assertEquals(0, noRequest)
        assertTrue(missing is CallResult.Error.GeneralError)

        register(ONE_APP)
        val (count, error) = verify(if (sentCode() == "0000") "1111" else "0000")

        assertEquals(0, count)
        assertEquals(401, (error as CallResult.Error.NetworkError.HttpError).code)
        assertNull(container.prefs.telverelApp)
    }

    @Test
    fun linkOfAnAllowedTypeVerifies() {
        val app = appsOf(ONE_APP).single()
        container.appsList.registerApp(app)

        val result = awaitCall { container.webContainer.verifyLink(app.domainWithLink()) }
        // A link without a scheme is read as https.
        val noScheme = awaitCall { container.webContainer.verifyLink("nordhavn-dental.example/nordhavn-dental/50017") }

        assertEquals("message", (result as CallResult.Success).data?.data?.settings?.type)
        assertTrue(noScheme is CallResult.Success)
    }

    @Test
    fun linkOfVerificationTypeIsRefused() {
        val app = appsOf(REFUSED_LINK).single()
        container.appsList.registerApp(app)

        val result = awaitCall { container.webContainer.verifyLink(app.domainWithLink()) }

        assertTrue(result is CallResult.Error.GeneralError)
    }

    @Test
    fun linkWithoutStoredAppFailsAndIdentityProviderLinksAreNotChecked() {
        val web = container.webContainer

        val result = awaitCall { web.verifyLink("https://nordhavn-dental.example/nordhavn-dental/50017") }
        val login = awaitCall { web.verifyLink("https://app.telverel.com/api/v1/identityProvider/app/redirect?x=1") }

        assertEquals(app.getString(R.string.verification_error_label), (result as CallResult.Error).message)
        assertNull(login)
    }

    @Test
    fun offlineLinkCheckIsAnOfflineError() {
        val app = appsOf(ONE_APP).single()
        container.appsList.registerApp(app)
        val connectivity = this.app.getSystemService(ConnectivityManager::class.java)!!
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance())

        val result = awaitCall { container.webContainer.verifyLink(app.domainWithLink()) }

        assertTrue(result is CallResult.Error.NetworkError.OfflineError)
    }
}
