// Stand-in for the CometChat SDK: only the members this app calls exist; no network is used.
package com.cometchat.pro.core;

public final class AppSettings {
    private AppSettings() {
    }

    public static final class AppSettingsBuilder {
        /** Accepted and ignored: this stand-in has no servers to choose among. */
        public AppSettingsBuilder setRegion(String region) {
            return this;
        }

        /** Accepted and ignored: this stand-in opens no socket. */
        public AppSettingsBuilder autoEstablishSocketConnection(boolean autoEstablish) {
            return this;
        }

        public AppSettings build() {
            return new AppSettings();
        }
    }
}
