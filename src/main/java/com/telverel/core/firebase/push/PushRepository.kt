/*
 * Registers this device's push token with the backend, then reports whether the system lets the
 * app show notifications. registerPushToken drives the flow: it reads the contact from
 * SharedPreferencesManager and fetches the contact's registered devices. It then updates the
 * device whose token matches the new or stored token, or adds a new device when none matches.
 * Successful updates and adds write the device id, token and registered flag to preferences, and
 * the allow or deny calls write pushAllowed. RegistrationState carries the inputs, a snapshot of
 * stored values taken before those writes, and the results the private steps share.
 */
package com.telverel.core.firebase.push

import android.content.Context
import androidx.core.app.NotificationManagerCompat
import com.telverel.core.data.API
import com.telverel.core.data.SharedPreferencesManager
import com.telverel.core.data.model.AddPushKeyBody
import com.telverel.core.data.model.CallResult
import com.telverel.core.data.model.PushAllowBody
import com.telverel.core.data.model.PushKeyInfo
import com.telverel.core.data.model.UpdatePushKeyBody
import com.telverel.core.data.model.fetch
import com.google.firebase.messaging.FirebaseMessaging
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import timber.log.Timber

class PushRepository(
    context: Context,
    private val api: API,
    private val sharedPref: SharedPreferencesManager,
) {
    private val context: Context = context.applicationContext

    /**
     * Returns the first error met, the result of the allow or deny call, or Success(true) when the
     * stored registration matches on every count checked below.
     */
    suspend fun registerPushToken(pushToken: String): CallResult<Any> {
        val telverelApp = sharedPref.telverelApp
            ?: return CallResult.Error.NotLoggedInError()
        val contactId = telverelApp.contactId
        // Both the app record and its auth code must be present; if either is null, the call ends
        // with NotLoggedInError before any network request.
        val contactAuthCode = sharedPref.telverelApp?.contactAuthCode
            ?: return CallResult.Error.NotLoggedInError()

        // Built before any preference writes, so its stored values describe the state left by
        // earlier runs.
        val registration = RegistrationState(
            contactId = contactId,
            contactAuthCode = contactAuthCode,
            pushToken = pushToken,
            sharedPref = sharedPref,
        )
        Timber.i(
            "Token: register: ContactId: $contactId",
        )

        Timber.i("Reading registered devices list")
        val listResult = api.getDevice(
            authCode = contactAuthCode,
            contactId = contactId,
        ).fetch()
        // A failed device list read aborts the whole registration and returns that error
        // unchanged; on success, the list becomes the input for matching, and that list may be
        // null.
        when (listResult) {
            is CallResult.Error -> {
                Timber.e("Failed reading registered devices list: $listResult")
                return listResult
            }
            is CallResult.Success -> {
                registration.registeredDevices = listResult.data
                Timber.i(
                    "Registered devices count: ${listResult.data?.size}",
                )
            }
        }

        // Adding happens only when updateExistingRegistration returns null, meaning no listed
        // device matched; an error from updating is returned as is and does not fall back to
        // adding.
        val updateResult = updateExistingRegistration(registration)
            ?: addNewRegistration(registration)

        val systemAllowed = NotificationManagerCompat.from(context).areNotificationsEnabled()
        // Each of these three flags is true when the current value equals the stored one; for
        // example, stored device id 7 with matched device 7 gives deviceIdChanged true, and no
        // match at all gives false.
        val allowedChanged = systemAllowed == registration.storedAllowed
        val deviceIdChanged = registration.matchedDeviceId != null &&
            registration.matchedDeviceId == registration.storedDeviceId
        val tokenChanged = registration.pushToken == registration.storedToken
        Timber.i(
            "Registration status: Registered: ${registration.storedRegistered} | " +
                "SameDevice: $deviceIdChanged | " +
                "SameToken: $tokenChanged | " +
                "SameStatus: $allowedChanged",
        )

        // An error from updating or adding stops here, so no allow or deny call is made for a
        // registration the backend did not accept.
        when (updateResult) {
            is CallResult.Error -> {
                Timber.e("Failed updating registration: $updateResult")
                return updateResult
            }
            is CallResult.Success -> Unit
        }

        // Only push the allowed/denied status when something differs from the stored registration
        if (!(
                registration.storedRegistered &&
                deviceIdChanged &&
                tokenChanged &&
                allowedChanged
            )
        ) {
            // The status call is skipped only when the snapshot says registered and the device id,
            // token and notification setting all equal their stored values; for example, stored
            // pushAllowed true with notifications now off makes allowedChanged false and leads to
            // the deny call.
            Timber.i("Registration updated")

            val pushAllowed = NotificationManagerCompat.from(context).areNotificationsEnabled()
            // The app record is read again for clientId; if it is gone now, NotLoggedInError is
            // returned even though the device registration above succeeded.
            val telverelApp = sharedPref.telverelApp ?: return CallResult.Error.NotLoggedInError()
            val clientId = telverelApp.clientId
            Timber.i("Token: registering push status: PushAllowed: $pushAllowed")
            // The endpoint follows the system setting read just above, and its result, success or
            // error, becomes the result of the whole registration.
            return if (pushAllowed) {
                acceptPushNotifications(registration, clientId)
            } else {
                deniedPushNotifications(registration, clientId)
            }
        }

        Timber.i("Push already registered")
        return CallResult.Success(true)
    }

    private suspend fun updateExistingRegistration(
        registration: RegistrationState,
    ): CallResult<Any>? {
        val registeredDevices = registration.registeredDevices
        // A device matches on either token, so with stored token A and new token B, a listed
        // device holding A gets an update carrying its own id and token B instead of a second
        // device being added.
        val registeredDevice = registeredDevices?.find { pushKeyInfo ->
            pushKeyInfo.pushToken.equals(registration.pushToken) ||
                pushKeyInfo.pushToken.equals(registration.storedToken)
        } ?: return null
        // Recorded before the update call, so the comparison in registerPushToken sees the matched
        // id whatever the update returns.
        registration.matchedDeviceId = registeredDevice.id
        Timber.i("Updating existing device registration")
        val updatePushKeyBody = UpdatePushKeyBody(
            id = registeredDevice.id,
            pushToken = registration.pushToken,
        )
        return when (
            val result = api.updateDevice(
                registration.contactAuthCode,
                registration.contactId,
                updatePushKeyBody,
            ).fetch()
        ) {
            is CallResult.Error -> {
                Timber.e("Failed updating device registration: $result")
                result
            }
            is CallResult.Success -> {
                Timber.i("Device registration updated")
                // Success is kept only when the returned list holds an entry with the new token;
                // otherwise it becomes GeneralError and preferences keep their previous device id
                // and token.
                val pushInfo = saveMatchingPushKey(registration, result.data)
                if (pushInfo == null) {
                    Timber.e("Updated device registration missing from API response")
                    CallResult.Error.GeneralError("Device registration failed on backend")
                } else {
                    Timber.i("Updated device registration data found in API response")
                    result
                }
            }
        }
    }

    private suspend fun addNewRegistration(registration: RegistrationState): CallResult<Any> {
        Timber.i("Adding new device registration")
        // Cleared before the request, so a failed add, or a response without the new token, leaves
        // the device marked unregistered; saveMatchingPushKey sets it back to true on a match.
        sharedPref.pushRegistered = false
        val addPushKeyBody = AddPushKeyBody(
            pushToken = registration.pushToken,
        )
        return when (
            val result = api.addDevice(
                registration.contactAuthCode,
                registration.contactId,
                addPushKeyBody,
            ).fetch()
        ) {
            is CallResult.Error -> {
                Timber.e("Failed adding new device registration: $result")
                result
            }
            is CallResult.Success -> {
                Timber.i("New device registration successful")
                val pushKeyInfo = saveMatchingPushKey(registration, result.data)
                if (pushKeyInfo == null) {
                    Timber.e("New device registration missing from API response")
                    CallResult.Error.GeneralError("Device registration failed on backend")
                } else {
                    Timber.i("New device registration data found in API response")
                    result
                }
            }
        }
    }

    /**
     * Stores the id and token of the entry matching the token being registered, and marks the
     * device registered, only when such an entry exists; returns that entry, or null when none
     * matches or the list is null.
     */
    private fun saveMatchingPushKey(
        registration: RegistrationState,
        pushKeys: List<PushKeyInfo>?,
    ): PushKeyInfo? {
        val pushKeyInfo = pushKeys?.find { pushKeyInfo ->
            pushKeyInfo.pushToken.equals(registration.pushToken)
        }
        if (pushKeyInfo != null) {
            sharedPref.pushDeviceId = pushKeyInfo.id
            sharedPref.pushToken = pushKeyInfo.pushToken
            sharedPref.pushRegistered = true
        }
        return pushKeyInfo
    }

    private suspend fun acceptPushNotifications(
        registration: RegistrationState,
        clientId: Int,
    ): CallResult<Any> {
        Timber.i("Updating push allowed")
        val pushAllowBody = PushAllowBody(
            clientId = clientId,
            pushToken = registration.pushToken,
        )
        val result = api.acceptPushMessages(
            registration.contactAuthCode,
            registration.contactId,
            pushAllowBody,
        ).fetch()
        // pushAllowed is stored only when the backend accepts the call; on error preferences stay
        // unchanged, so the next run still compares against the old value.
        when (result) {
            is CallResult.Error -> {
                Timber.e("Push allowed update failed: $result")
            }
            is CallResult.Success -> {
                Timber.i("Push allowed updated")
                sharedPref.pushAllowed = true
            }
        }
        return result
    }

    private suspend fun deniedPushNotifications(
        registration: RegistrationState,
        clientId: Int,
    ): CallResult<Any> {
        Timber.i("Updating push denied")
        val pushForbiddenBody = PushAllowBody(
            clientId = clientId,
            pushToken = registration.pushToken,
        )
        val result = api.denyPushMessages(
            registration.contactAuthCode,
            registration.contactId,
            pushForbiddenBody,
        ).fetch()
        // As with the allow call, pushAllowed becomes false only on success.
        when (result) {
            is CallResult.Error -> {
                Timber.e("Push denied update failed: $result")
            }
            is CallResult.Success -> {
                Timber.i("Push denied updated")
                sharedPref.pushAllowed = false
            }
        }
        return result
    }

    /**
     * Per-call state shared by the private steps: the constructor values stay fixed, while the two
     * mutable fields are filled in as registration proceeds.
     */
    class RegistrationState(
        val contactId: Int,
        val contactAuthCode: String,
        val pushToken: String,
        sharedPref: SharedPreferencesManager,
    ) {
        // Snapshot of the registration stored locally before this run
        val storedDeviceId: Int = sharedPref.pushDeviceId
        val storedToken: String? = sharedPref.pushToken
        val storedAllowed = sharedPref.pushAllowed
        val storedRegistered = sharedPref.pushRegistered

        /**
         * Set from the device list response; when that response carries no data it stays null, no
         * device can match, and a new device is added.
         */
        var registeredDevices: List<PushKeyInfo>? = null
        /**
         * Null until a listed device matches, and while null it makes deviceIdChanged false.
         */
        var matchedDeviceId: Int? = null
    }
}

/** The FCM token, or null when it cannot be had (no Firebase app, no Google servers). */
suspend fun fetchPushToken(context: Context): String? = suspendCoroutine { continuation ->
    try {
        // The coroutine resumes once, either from the listener with the token, or null when the
        // task failed, or from the catch block if setting up the request throws.
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            continuation.resume(if (task.isSuccessful) task.result else null)
        }
    } catch (e: Exception) {
        Timber.w(e, "Push token not available for ${context.packageName}")
        continuation.resume(null)
    }
}
