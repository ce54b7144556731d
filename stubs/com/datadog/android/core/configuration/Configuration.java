// Stand-in for the Datadog SDK v1: only the members this app calls exist; no network is used.
// The builder's settings are accepted and ignored.
package com.datadog.android.core.configuration;

import com.datadog.android.DatadogSite;
import com.datadog.android.rum.tracking.ViewTrackingStrategy;

public final class Configuration {
    private Configuration() {
    }

    public static final class Builder {
        public Builder(boolean logsEnabled, boolean tracesEnabled, boolean crashReportsEnabled,
                boolean rumEnabled) {
        }

        public Builder trackInteractions() {
            return this;
        }

        public Builder trackLongTasks(long longTaskThresholdMs) {
            return this;
        }

        public Builder useViewTrackingStrategy(ViewTrackingStrategy strategy) {
            return this;
        }

        public Builder useSite(DatadogSite site) {
            return this;
        }

        public Configuration build() {
            return new Configuration();
        }
    }
}
