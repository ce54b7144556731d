/*
 * Runs the resend-code and verify-code API calls, storing results in sessionManager and reporting
 * outcomes through flows. Errors go to the inherited localErrorChannel, the verification outcome
 * goes to appCountFlow as an app count, and a finished resend goes to resendCompletedFlow.
 * Verification needs a registrationCode, which a successful resend writes.
 */
package com.telverel.verification

import com.telverel.appslist.TelverelAppsRepository
import com.telverel.core.data.API
import com.telverel.core.data.TelverelRepository
import com.telverel.core.data.SessionManager
import com.telverel.core.data.model.CallResult
import com.telverel.core.data.model.RegBody
import com.telverel.core.data.model.VerifyCodeBody
import com.telverel.core.data.model.fetch
import com.telverel.core.utils.MinDelay
import kotlinx.coroutines.flow.MutableSharedFlow
import timber.log.Timber

internal class VerificationRepository(
  private val api: API,
  val sessionManager: SessionManager,
  private val appsRepository: TelverelAppsRepository
) : TelverelRepository(sessionManager) {
  /**
   * Has no replay or buffer, so an emit with no collector is dropped. It emits 0 on any
   * verification failure or a missing registration code.
   */
  val appCountFlow: MutableSharedFlow<Int> = MutableSharedFlow()
  val resendCompletedFlow: MutableSharedFlow<Boolean> = MutableSharedFlow()

  suspend fun requestResendVerificationCode() {
    // Without a loginInput, the call returns without emitting to any flow.
    val input = sessionManager.loginInput ?: return
    Timber.d("Requesting verification code resend")
    MinDelay(0).let { minDelay ->
      api.register(RegBody(input, sessionManager.verificationType)).fetch().also {
        // Runs after the response arrives and before the result is handled.
        minDelay.waitRemaining()
        when (it) {
          is CallResult.Error -> {
            Timber.e("Failed requesting verification code resend: $it")
            localErrorChannel.emit(it)
            return
          }

          is CallResult.Success -> {
            // Only the first item's requestId is read; a null or empty list yields null and takes
            // the error branch.
            val code = it.data?.get(0)?.requestId
            if (!code.isNullOrEmpty()) {
              Timber.d("Verification code resend successful")
              sessionManager.registrationCode = code
            } else {
              Timber.e("Verification code resend successful, missing registration code")
              localErrorChannel.emit(CallResult.Error.GeneralError("RegistrationCode is empty"))
            }
          }
        }
      }
    }
    resendCompletedFlow.emit(true)
  }

  suspend fun tryVerificationWithCode(code: String) {
    val registrationCode = sessionManager.registrationCode
    Timber.d("Verifying user")
    // A missing code emits both an error and a count of 0 so collectors still get an outcome.
    if (registrationCode.isNullOrEmpty()) {
      Timber.e("Registration code is empty, ignoring")
      localErrorChannel.emit(CallResult.Error.GeneralError("Verification code is empty"))
      appCountFlow.emit(0)
      return
    }

    MinDelay(0).let { minDelay ->
      api.verify(registrationCode, VerifyCodeBody(code)).fetch().also {
        minDelay.waitRemaining()
        when (it) {
          is CallResult.Error -> {
            Timber.e("Failed verifying user: $it")
            localErrorChannel.emit(it)
            appCountFlow.emit(0)
          }

          is CallResult.Success -> {
            it.data.let { list ->
              val size = list?.size ?: 0
              when (size) {
                0 -> Timber.e("No app available, ignoring")
                1 -> {
                  Timber.d("User verification successful, selecting one and only app")
                  // list is non-null here because a size of 1 can only come from a non-null list.
                  appsRepository.registerApp(list!![0])
                }

                else -> {
                  Timber.d("User verification successful, $size apps, asking for selection")
                  sessionManager.tempTelverelList = list!!
                }
              }
              appCountFlow.emit(size)
            }
          }
        }
      }
    }
  }
}
