// Stand-in for the Datadog SDK v1: only the members this app calls exist; no network is used.
package com.datadog.android;

public enum DatadogSite {
    EU1
}
