/*
 * Forwards log records to the Datadog SDK and sets that SDK up. initialize configures logs,
 * traces, crash reports and RUM on the EU1 site and registers a global RUM monitor. log turns each
 * record into a message prefixed with its domain plus a nested attribute map. It then hands both
 * to a lazily built Datadog logger that also echoes to logcat and bundles trace and RUM context.
 */
package com.telverel.core.logging

import android.content.Context
import android.os.Build
import com.datadog.android.Datadog
import com.datadog.android.DatadogSite
import com.datadog.android.core.configuration.Configuration
import com.datadog.android.core.configuration.Credentials
import com.datadog.android.privacy.TrackingConsent
import com.datadog.android.rum.GlobalRum
import com.datadog.android.rum.RumMonitor
import com.datadog.android.rum.tracking.FragmentViewTrackingStrategy
import com.datadog.android.log.Logger as LogsLogger

class DatadogLogger : Logger.LogHandler {

    /**
     * Built on the first log call rather than at construction. The device attributes are added
     * once and then ride along on every entry.
     */
    private val logger = lazy {
        LogsLogger.Builder()
            .setLogcatLogsEnabled(true)
            .setDatadogLogsEnabled(true)
            .setNetworkInfoEnabled(false)
            .setBundleWithTraceEnabled(true)
            .setBundleWithRumEnabled(true)
            .build()
            .apply {
                addAttribute("os_version", Build.VERSION.RELEASE)
                addAttribute("device_manufacturer", Build.MANUFACTURER)
                addAttribute("device_model", Build.MODEL)
            }
    }

    override fun log(data: Logger.LogHandler.LogData) {
        val attributeData = buildMap<String, Any?> {
            data.extras?.let { put("data", it) }
            data.currentApp?.let { currentApp ->
                put("info", buildMap {
                    put("organization", buildMap {
                        put("name", currentApp.clientName)
                        put("id", currentApp.clientId)
                    })
                    // A null verification type becomes the text "null" here, since toString is
                    // called on the nullable value.
                    put("login_type", data.currentVerificationType.toString().lowercase())
                })
            }
        }

        // For domain "Push" and message "token refreshed" the entry text is "Push: token
        // refreshed". When there are no extras and no app, an empty attribute map is passed.
        logger.value.log(data.level, "${data.domain}: ${data.message}", data.throwable, attributeData)
    }

    override fun initialize(context: Context) {
        val configuration = Configuration.Builder(
            logsEnabled = true,
            tracesEnabled = true,
            crashReportsEnabled = true,
            rumEnabled = true
        )
            .apply {
                trackInteractions()
                // Tasks running longer than this threshold, in milliseconds, are reported as long
                // tasks.
                trackLongTasks(100L)
                useViewTrackingStrategy(FragmentViewTrackingStrategy(false))
            }
            .useSite(DatadogSite.EU1)
            .build()

        // library global features
        Datadog.initialize(context, Credentials("<CLIENT_TOKEN>", "<ENVIRONMENT>", "", "<APPLICATION_ID>"), configuration, TrackingConsent.PENDING)

        // rum feature
        GlobalRum.registerIfAbsent(RumMonitor.Builder().build())
    }
}
