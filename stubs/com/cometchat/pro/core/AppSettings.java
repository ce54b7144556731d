// Stand-in for the CometChat SDK: only the members this app calls exist; no network is used.
package com.cometchat.pro.core;

public final class AppSettings {
    final String region;

    private AppSettings(String region) {
        this.region = region;
    }

    public static final class AppSettingsBuilder {
        private String region;

        public AppSettingsBuilder setRegion(String region) {
            this.region = region;
            return this;
        }

        /** Accepted and ignored: this stand-in opens no socket. */
        public AppSettingsBuilder autoEstablishSocketConnection(boolean autoEstablish) {
            return this;
        }

        public AppSettings build() {
            return new AppSettings(region);
        }
    }
}
