/*
 * Requests Android runtime permissions from a FragmentActivity and routes the outcome to a caller
 * lambda. requestPermissions checks each permission and logs the split. If every permission is
 * already held, it answers at once; otherwise it stores the callback and context and fires
 * permissionLauncher. The launcher's result must then be passed to dispatchResults, which splits
 * the map into granted and denied lists, logs them, invokes the stored callback and clears the
 * callback and context, so each launch serves one pending request.
 */
package com.telverel.core.utils

import android.content.Context
import android.content.pm.PackageManager
import androidx.activity.result.ActivityResultLauncher
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.telverel.core.logging.Logger

class PermissionRequester : Logger.LogProvider {

    /**
     * dispatchResults calls onDenied before onResult; the adapter used by requestPermissions
     * ignores onDenied.
     */
    interface PermissionCallback {
        fun onResult(granted: List<String>, denied: List<String>)
        fun onDenied(denied: List<String>)
    }

    /**
     * Set only when a launch is needed and reset by dispatchResults; a second request before the
     * result arrives replaces it.
     */
    var callback: PermissionCallback? = null
    /**
     * Non-null only between a launch and dispatchResults; ConfigurationLogLambda reports it as
     * is_handling_possible.
     */
    var context: Context? = null
    /**
     * Must be assigned by the owner; if it is null, a request with missing permissions stores its
     * state but launches nothing.
     */
    var permissionLauncher: ActivityResultLauncher<Array<String>>? = null

    fun requestPermissions(
        context: Context?,
        permissions: Array<String>,
        callback: (List<String>, List<String>) -> Unit
    ) {
        val permissionsList = permissions.toList()
        val callbackAdapter = PermissionResultAdapter(callback)

        // For any other context, including null, nothing is logged or launched and the callback is
        // not invoked.
        if (context is FragmentActivity) {
            val activity = context

            // Each permission is sorted by its current check; for example, [CAMERA, RECORD_AUDIO]
            // with only CAMERA held gives alreadyGranted [CAMERA] and notGranted [RECORD_AUDIO].
            val notGranted = permissionsList.filter {
                ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_DENIED
            }
            val alreadyGranted = permissionsList.filter {
                ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED
            }

            // Only missing permissions are checked, and the flag is true if any of them needs a
            // rationale; it is used only for logging.
            val shouldShowRationale = notGranted.any { permission ->
                ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)
            }

            Logger.debug(
                this,
                "requesting",
                extrasBuilder = RequestDetailsLogLambda(
                    permissionsList,
                    alreadyGranted,
                    notGranted,
                    shouldShowRationale,
                    null
                )
            )

            // All held: the callback runs synchronously with an empty denied list, and no state is
            // stored.
            if (notGranted.isEmpty()) {
                callbackAdapter.onResult(alreadyGranted, notGranted)
            } else {
                this.callback = callbackAdapter
                this.context = context
                // The full requested list is launched, not just notGranted, so the result map also
                // covers permissions that are already held.
                permissionLauncher?.launch(permissionsList.toTypedArray())
            }
        }
    }

    companion object {
        @JvmStatic
        fun dispatchResults(requester: PermissionRequester, permissions: Map<String, Boolean>) {
            // Entries mapped to true count as granted; for example, {CAMERA=true,
            // RECORD_AUDIO=false} gives granted [CAMERA] and denied [RECORD_AUDIO].
            val granted = permissions.filter { it.value }.keys.toList()
            val denied = permissions.filter { !it.value }.keys.toList()
            // Runs before the log and onResult; through PermissionResultAdapter it does nothing.
            requester.callback?.onDenied(denied)
            Logger.debug(
                requester,
                "completed",
                extrasBuilder = RequestLogLambda(granted, denied, requester, null)
            )
            if (denied.isEmpty()) {
            }
            requester.callback?.onResult(granted, denied)
            // Cleared after onResult, so a later result with no pending request finds a null
            // callback and is only logged.
            requester.callback = null
            requester.context = null
        }
    }

    /**
     * Tags this provider's log lines with the Permissions domain.
     */
    override fun configure(builder: Logger.LogProvider.ProviderBuilder) {
        builder.domain = "Permissions"
    }

    /**
     * Bridges the lambda API to PermissionCallback; only onResult forwards to the lambda.
     */
    private class PermissionResultAdapter(
        private val block: (List<String>, List<String>) -> Unit
    ) : PermissionCallback {
        override fun onResult(granted: List<String>, denied: List<String>) {
            block(granted, denied)
        }

        override fun onDenied(denied: List<String>) {}
    }
}
