// Stand-in for the Datadog SDK v1: only the members this app calls exist; no network is used.
// The logger writes each entry to logcat (android.util.Log.println) when setLogcatLogsEnabled(true)
// asked for it: "message {attributes}" under the tag "Datadog", followed by the throwable's stack
// trace. The other builder settings are accepted and ignored.
package com.datadog.android.log;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Logger {
    private static final String TAG = "Datadog";

    private final boolean logcatLogsEnabled;
    private final Map<String, Object> attributes = new LinkedHashMap<>();

    private Logger(boolean logcatLogsEnabled) {
        this.logcatLogsEnabled = logcatLogsEnabled;
    }

    public void addAttribute(String key, String value) {
        attributes.put(key, value);
    }

    public void log(int priority, String message, Throwable throwable, Map<String, Object> localAttributes) {
        if (!logcatLogsEnabled) {
            return;
        }
        Map<String, Object> all = new LinkedHashMap<>(attributes);
        all.putAll(localAttributes);
        String text = all.isEmpty() ? message : message + " " + all;
        if (throwable != null) {
            text += "\n" + Log.getStackTraceString(throwable);
        }
        Log.println(priority, TAG, text);
    }

    public static final class Builder {
        private boolean logcatLogsEnabled;

        public Builder setLogcatLogsEnabled(boolean enabled) {
            logcatLogsEnabled = enabled;
            return this;
        }

        public Builder setDatadogLogsEnabled(boolean enabled) {
            return this;
        }

        public Builder setNetworkInfoEnabled(boolean enabled) {
            return this;
        }

        public Builder setBundleWithTraceEnabled(boolean enabled) {
            return this;
        }

        public Builder setBundleWithRumEnabled(boolean enabled) {
            return this;
        }

        public Logger build() {
            return new Logger(logcatLogsEnabled);
        }
    }
}
