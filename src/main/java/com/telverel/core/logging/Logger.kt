/*
 * Routes app log calls to every handler in the handlers list, which here holds one Datadog
 * handler. Each public level method funnels into the private log. That method asks the provider
 * for a domain and base extras, merges in the call-site extras, and attaches the current app and
 * its verification type. It then hands one LogData to each handler. ExtrasBuilder collects
 * attribute values, dropping nulls and empty collections and turning throwables into message,
 * cause and stack trace.
 */
package com.telverel.core.logging

import android.content.Context
import android.util.Log
import com.telverel.core.data.model.TelverelApp
import com.telverel.core.data.model.CallResult
import com.telverel.core.data.model.VerificationType
import com.telverel.core.di.AppContainer
import com.telverel.registration.RegistrationRepository
import injection.ModuleAware
import injection.required

object Logger : ModuleAware<AppContainer> {

    private val registrationRepository by required { RegistrationRepository(api, session, prefs) }
    private val appsRepository by required { appsList }

    /**
     * Every record goes to each handler in this list, in list order.
     */
    val handlers = listOf<LogHandler>(
        DatadogLogger()
    )

    fun debug(logProvider: LogProvider, message: String, extrasBuilder: ExtrasBuilder.() -> Unit) = log(Log.DEBUG, logProvider, message, extrasBuilder = extrasBuilder)
    fun error(logProvider: LogProvider, message: String, extrasBuilder: ExtrasBuilder.() -> Unit) = log(Log.ERROR, logProvider, message, extrasBuilder = extrasBuilder)
    fun errorForDomain(domain: String, message: String, extrasBuilder: ExtrasBuilder.() -> Unit) = error(DomainLogProvider(domain), message, extrasBuilder = extrasBuilder)
    fun info(logProvider: LogProvider, message: String, extrasBuilder: ExtrasBuilder.() -> Unit) = log(Log.INFO, logProvider, message, extrasBuilder = extrasBuilder)
    fun infoForDomain(domain: String, message: String, extrasBuilder: ExtrasBuilder.() -> Unit) = info(DomainLogProvider(domain), message, extrasBuilder = extrasBuilder)
    /**
     * Shorthand with an empty extras lambda, so the record carries only the provider's extras.
     */
    fun info(logProvider: LogProvider, message: String) = info(logProvider, message) { }
    fun warnWithThrowable(
        provider: LogProvider,
        message: String,
        throwable: Throwable? = null,
        extrasBuilder: ExtrasBuilder.() -> Unit
    ) {
        log(Log.WARN, provider, message, throwable, extrasBuilder)
    }
    /**
     * Passes no throwable, so the record goes out at WARN level without one.
     */
    fun warn(logProvider: LogProvider, message: String, extrasBuilder: ExtrasBuilder.() -> Unit) = warnWithThrowable(logProvider, message, extrasBuilder = extrasBuilder)
    fun warnForPush(message: String, extrasBuilder: ExtrasBuilder.() -> Unit) = warn(DomainLogProvider("Push"), message, extrasBuilder)

    private fun log(level: Int, logProvider: LogProvider, message: String, throwable: Throwable? = null, extrasBuilder: (ExtrasBuilder.() -> Unit)?) {

        // A fresh builder is made per call, so the domain and extras set by one provider never
        // leak into another record.
        val builder = LogProvider.ProviderBuilder()
        logProvider.configure(builder)

        // Falls back to "Telverel" when the provider leaves the domain unset.
        val domain = builder.domain ?: "Telverel"

        val extrasData = mutableMapOf<String, Any?>().apply {
            putAll(builder.extras.extras)
            // Call-site extras are added after provider extras, so on a shared key the call-site
            // value wins. If both are empty, the map becomes null.
            putAll(ExtrasBuilder().also { extrasBuilder?.invoke(it) }.extras)
        }.takeUnless { it.isEmpty() }

        val currentApp = appsRepository.telverelApp
        // The verification type is read only when a current app exists, so records without an app
        // carry neither.
        val verificationType = if (currentApp != null) registrationRepository.sessionManager.verificationType else null

        val data = LogHandler.LogData(level, domain, message, throwable, extrasData, currentApp, verificationType)
        handlers.forEach { it.log(data) }
    }

    class ExtrasBuilder {
        internal val extras = mutableMapOf<String, Any?>()

        /**
         * If the nested block throws, the key holds an error text instead. If the block adds
         * nothing, put drops the empty map and the key is absent.
         */
        fun addNested(key: String, builder: ExtrasBuilder.() -> Unit) {
            try {
                put(key, ExtrasBuilder().apply(builder).extras)
            } catch (e: Throwable) {
                extras[key] = "Failed collecting sub-key data: $e"
            }
        }

        fun put(key: String, value: Any?) {
            try {
                // Empty maps, empty collections and nulls are skipped entirely, and throwables
                // become a map. Anything else is stored as is, and each case replaces any earlier
                // value under the same key.
                when (value) {
                    is Map<*, *> -> {
                        if (value.isNotEmpty()) {
                            extras[key] = value
                        }
                    }
                    is Collection<*> -> {
                        if (value.isNotEmpty()) {
                            extras[key] = value
                        }
                    }
                    is Throwable -> {
                        // Here "reason" holds the cause Throwable itself, not its text.
                        extras[key] = mapOf(
                            "message" to value.message,
                            "reason" to value.cause,
                            "stack_trace" to Log.getStackTraceString(value))
                    }
                    null -> { /* skip null values */ }
                    else -> extras[key] = value
                }
            } catch (e: Throwable) { // just in case
                extras[key] = "Failed parsing value: $e"
            }
        }

        /**
         * Requested lists denied first, then granted. With granted [A] and denied [] the record
         * has requested [A] and no denied key.
         */
        fun putPermissions(granted: List<String>, denied: List<String>) {
            put("requested", denied + granted)
            put("denied", denied)
        }

        /**
         * A null type is skipped. The nested reason reads as the result's simple class name, a
         * space, then its reason.
         */
        fun putCallResult(result: CallResult.Error, type: String?) {
            put("type", type)
            addNested("error") {
                put("code", result.code)
                put("message", result.message)
                put("reason", "${result.javaClass.simpleName} ${result.reason}")
            }
        }

        fun putThrowable(message: String? = null, throwable: Throwable) {
            addNested("error") {
                put("message", throwable.message)
                // A given message replaces the cause as the reason, while the throwable's own
                // message is still kept.
                put("reason", message ?: throwable.cause)
                put("stack_trace", Log.getStackTraceString(throwable))
            }
        }
    }

    /**
     * Lets a caller fill a ProviderBuilder with a domain and base extras for each record.
     */
    interface LogProvider {
        class ProviderBuilder {
            var domain: String? = null
            val extras: ExtrasBuilder = ExtrasBuilder()
        }

        fun configure(builder: ProviderBuilder)
    }

    /**
     * Receives each finished record. initialize takes a Context for setup before logging.
     */
    interface LogHandler {
        data class LogData(
            val level: Int,
            val domain: String,
            val message: String,
            val throwable: Throwable?,
            val extras: Map<String, Any?>?,
            val currentApp: TelverelApp?,
            val currentVerificationType: VerificationType?,
        )

        fun initialize(context: Context)

        fun log(data: LogData)
    }
}
