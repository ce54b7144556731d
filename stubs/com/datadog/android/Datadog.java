// Stand-in for the Datadog SDK v1: only the members this app calls exist; no network is used.
package com.datadog.android;

import android.content.Context;

import com.datadog.android.core.configuration.Configuration;
import com.datadog.android.core.configuration.Credentials;
import com.datadog.android.privacy.TrackingConsent;

public final class Datadog {
    private Datadog() {
    }

    /** Accepted and ignored: nothing is collected or uploaded. */
    public static void initialize(Context context, Credentials credentials, Configuration configuration,
            TrackingConsent trackingConsent) {
    }
}
