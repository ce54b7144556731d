// Stand-in for the Datadog SDK v1: only the members this app calls exist; no network is used.
// Tracks no views here.
package com.datadog.android.rum.tracking;

public class FragmentViewTrackingStrategy implements ViewTrackingStrategy {
    public FragmentViewTrackingStrategy(boolean trackArguments) {
    }
}
