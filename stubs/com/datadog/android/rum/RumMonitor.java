// Stand-in for the Datadog SDK v1: only the members this app calls exist; no network is used.
package com.datadog.android.rum;

public interface RumMonitor {
    final class Builder {
        public RumMonitor build() {
            return new RumMonitor() {
            };
        }
    }
}
