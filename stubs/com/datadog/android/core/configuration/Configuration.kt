// Stand-in for the Datadog SDK v1: only the members this app calls exist; no network is used.
// The builder's settings are accepted and ignored. Kotlin, since the app names its arguments.
package com.datadog.android.core.configuration

import com.datadog.android.DatadogSite
import com.datadog.android.rum.tracking.ViewTrackingStrategy

class Configuration private constructor() {

    @Suppress("UNUSED_PARAMETER")
    class Builder(
        logsEnabled: Boolean,
        tracesEnabled: Boolean,
        crashReportsEnabled: Boolean,
        rumEnabled: Boolean
    ) {
        fun trackInteractions(): Builder = this

        fun trackLongTasks(longTaskThresholdMs: Long): Builder = this

        fun useViewTrackingStrategy(strategy: ViewTrackingStrategy): Builder = this

        fun useSite(site: DatadogSite): Builder = this

        fun build(): Configuration = Configuration()
    }
}
