package config;

/**
 * Build constants the app reads.
 */
public final class BuildConfig {
    /** Pinned home-screen shortcuts for the chosen app are kept up to date. */
    public static final boolean ENABLE_APP_SHORTCUTS = true;
}
