// Stand-in for the KARTE SDK's logger under the renamed internal name the io.karte.android files
// use (sdk.analytics.client.core.log.KarteLogger); the KARTE SDK is not served by any registry.
package sdk.analytics.client.core.log;

/**
 * KARTE debug lines, written like those of g.a.a.b.d.f_2.
 */
public final class KarteLogger {

    private KarteLogger() {
    }

    /**
     * @param defaults the Kotlin default-argument mask of the caller, not used
     */
    public static void log(String tag, String message, Throwable error, int defaults) {
        g.a.a.b.d.f_2.d(tag, message, error, defaults);
    }
}
