/*
 * Declares the Retrofit HTTP endpoints for device registration and verification, push key
 * management, push consent, link verification and chat. Each method returns an unexecuted Call, so
 * the caller must execute or enqueue it to send the request. Every result is wrapped in
 * ApiResponse, and most payloads are lists. Device, push and chat calls identify the caller with
 * an auth-code header and usually a numeric contactId path segment.
 */
package com.telverel.core.data

import com.telverel.core.data.model.TelverelApp
import com.telverel.core.data.model.AddPushKeyBody
import com.telverel.core.data.model.ApiResponse
import com.telverel.core.data.model.ChatDeliveryBody
import com.telverel.core.data.model.ChatInfo
import com.telverel.core.data.model.PushAllowBody
import com.telverel.core.data.model.PushKeyInfo
import com.telverel.core.data.model.RegBody
import com.telverel.core.data.model.RegistrationResponse
import com.telverel.core.data.model.RemovePushKeyBody
import com.telverel.core.data.model.UpdatePushKeyBody
import com.telverel.core.data.model.VerificationResponse
import com.telverel.core.data.model.VerifyCodeBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path
import retrofit2.http.POST
import retrofit2.http.PUT

interface API {
    /**
     * The registration id goes into the path as a string, unlike the Int contactId used elsewhere,
     * and a successful reply carries the list of TelverelApp entries.
     */
    @PUT("device/{regId}/verify")
    fun verify(
        @Path("regId") regId: String,
        @Body body: VerifyCodeBody
    ): Call<ApiResponse<List<TelverelApp>>>

    @PUT("device/register")
    fun register(
        @Body body: RegBody
    ): Call<ApiResponse<List<RegistrationResponse>>>

    /**
     * Reads the push key records stored for the contact, the same PushKeyInfo list that the three
     * PUT variants below return.
     */
    @GET("device/{contactId}")
    fun getDevice(
        @Header("auth-code") authCode: String,
        @Path("contactId") contactId: Int
    ): Call<ApiResponse<List<PushKeyInfo>>>

    /* Add/Update Push */

    @PUT("device/{contactId}")
    fun addDevice(
        @Header("auth-code") authCode: String,
        @Path("contactId") contactId: Int,
        @Body body: AddPushKeyBody
    ): Call<ApiResponse<List<PushKeyInfo>>>

    /**
     * Uses the same verb and path as addDevice and removeDevice, so only the serialized body type
     * tells the server which action to take.
     */
    @PUT("device/{contactId}")
    fun updateDevice(
        @Header("auth-code") authCode: String,
        @Path("contactId") contactId: Int,
        @Body body: UpdatePushKeyBody
    ): Call<ApiResponse<List<PushKeyInfo>>>

    @PUT("device/{contactId}")
    fun removeDevice(
        @Header("auth-code") authCode: String,
        @Path("contactId") contactId: Int,
        @Body body: RemovePushKeyBody
    ): Call<ApiResponse<List<PushKeyInfo>>>

    /* Push Accept/Deny */

    @PUT("device/{contactId}/register-action/system/accepted")
    fun acceptPushMessages(
        @Header("auth-code") authCode: String,
        @Path("contactId") contactId: Int,
        @Body body: PushAllowBody
    ): Call<ApiResponse<List<Any?>>>

    /**
     * Matches acceptPushMessages except for the final path segment, with the same body type and an
     * untyped list result.
     */
    @PUT("device/{contactId}/register-action/system/denied")
    fun denyPushMessages(
        @Header("auth-code") authCode: String,
        @Path("contactId") contactId: Int,
        @Body body: PushAllowBody
    ): Call<ApiResponse<List<Any?>>>

    /**
     * Sends a Cookie header rather than auth-code, takes the link as two separate path segments,
     * and returns a single VerificationResponse instead of a list.
     */
    @GET("viewer/stripped/{messageLinkPart1}/{messageLinkPart2}")
    fun verifyLink(
        @Header("Cookie") cookie: String,
        @Path("messageLinkPart1") messageLinkPart1: String,
        @Path("messageLinkPart2") messageLinkPart2: String
    ): Call<ApiResponse<VerificationResponse>>

    @GET("chat/{contactId}")
    fun chatInfo(
        @Header("auth-code") authCode: String,
        @Path("contactId") contactId: Int
    ): Call<ApiResponse<List<ChatInfo>>>

    /**
     * The path has no contactId, so the caller's identity comes only from the auth-code header and
     * the body.
     */
    @POST("chat/delivered")
    fun chatDelivered(
        @Header("auth-code") authCode: String, @Body body: ChatDeliveryBody
    ): Call<ApiResponse<List<Any?>>>
}
