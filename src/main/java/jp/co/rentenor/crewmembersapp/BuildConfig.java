package jp.co.rentenor.crewmembersapp;

/**
 * Build settings. The Android build generates this class; this project's Maven build does not,
 * so it is written here. The app is built and run for development only, so DEBUG is on: the web
 * view screens then log their page events.
 */
public final class BuildConfig {

    public static final boolean DEBUG = true;

    private BuildConfig() {
    }
}
