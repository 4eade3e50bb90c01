// Stand-in for the KARTE SDK's notifications module, under the minified names the app calls
// (g.a.a.d.d_2, its instance g_3 and token registrar a_4); the KARTE SDK is not served by any
// registry. Analytics: the FCM token is kept and logged instead of being sent to KARTE.
package g.a.a.d;

/**
 * The push module of KARTE, ready from the start.
 */
public final class d_2 {

    public static d_2 g_3 = new d_2();

    /** Registers the device's FCM token for KARTE pushes. */
    public final TokenRegistrar a_4 = new TokenRegistrar();

    private d_2() {
    }

    public static final class TokenRegistrar {

        public volatile String token;

        /**
         * Registers the token for the current visitor; the same token again changes nothing.
         */
        public void h(String token) {
            if (token == null || token.equals(this.token)) {
                return;
            }
            this.token = token;
            String visitor = g.a.a.a.r.g_3 != null ? g.a.a.a.r.g_3.getVisitorId() : null;
            g.a.a.b.d.f_2.d("Karte.Notifications", "registered FCM token " + token + " for visitor " + visitor, null, 4);
        }
    }
}
