// Stand-in for the Datadog SDK v1: only the members this app calls exist; no network is used.
package com.datadog.android.core.configuration;

public final class Credentials {
    public Credentials(String clientToken, String envName, String variant, String rumApplicationId) {
    }
}
