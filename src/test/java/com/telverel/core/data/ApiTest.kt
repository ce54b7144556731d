package com.telverel.core.data

import backend.BackendServer
import com.telverel.core.data.model.CallResult
import com.telverel.core.data.model.RegBody
import com.telverel.core.data.model.VerificationType
import com.telverel.core.data.model.fetch
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** How fetch() reads the register call's failures from the backend stand-in. */
class ApiTest {
    private lateinit var server: BackendServer
    private lateinit var api: API

    private fun api(baseUrl: String): API = Retrofit.Builder().baseUrl(baseUrl)
        .addConverterFactory(GsonConverterFactory.create())
        .build().create(API::class.java)

    @Before
    fun startServer() {
        server = BackendServer("stubs/backend/contacts.json", 0)
        server.start()
        api = api(server.baseUrl())
    }

    @After
    fun stopServer() = server.stop()

    private fun register(input: String, type: VerificationType) =
        runBlocking { api.register(RegBody(input, type)).fetch() }

    @Test
    fun unknownPhoneIs404WithTheBodysMessage() {
        val error = register("+4599999999", VerificationType.PHONE) as CallResult.Error.NetworkError.HttpError
        assertEquals(404, error.code)
        assertEquals("No contact with this phone number", error.message)
    }

    @Test
    fun badRequestBodyIsReadThroughBadRequestResponse() {
        val error = register("12ab", VerificationType.PHONE) as CallResult.Error.NetworkError.HttpError
        assertEquals(400, error.code)
        assertEquals("phone_number is missing or malformed", error.message)
    }

    @Test
    fun unreachableServerIsAnOfflineError() {
        val closedPort = ServerSocket(0).use { it.localPort }
        api = api("http://127.0.0.1:$closedPort/api/v1/")

        val error = register("+4512345678", VerificationType.PHONE)

        assertTrue(error is CallResult.Error.NetworkError.OfflineError)
    }
}
