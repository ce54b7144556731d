// Stand-in for the Datadog SDK v1: only the members this app calls exist; no network is used.
package com.datadog.android.rum;

public final class GlobalRum {
    private static RumMonitor monitor;

    private GlobalRum() {
    }

    /** Keeps the first monitor; answers whether this one was registered. */
    public static boolean registerIfAbsent(RumMonitor rumMonitor) {
        if (monitor != null) {
            return false;
        }
        monitor = rumMonitor;
        return true;
    }
}
