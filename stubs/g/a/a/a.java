// Stand-in for the KARTE SDK's app object, under the minified names the app calls (g.a.a.a with
// its instance r, tracker f and visitor g_3); the KARTE SDK is not served by any registry.
package g.a.a;

import g.a.a.e.u;
import g.a.a.e.w;

/**
 * The KARTE app: one per process, ready from the start.
 */
public final class a {

    public static final a r = new a();

    /** The tracker. */
    public u f = new u();
    /** The visitor id. */
    public w g_3 = new w();

    private a() {
    }
}
