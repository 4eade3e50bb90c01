// Stand-in for the KARTE SDK's event name, under the minified name the app calls
// (g.a.a.e.g_2); the KARTE SDK is not served by any registry.
package g.a.a.e;

/**
 * The name of a tracked event, e.g. "view" or a custom name.
 */
public class g_2 {

    public final String value;

    public g_2(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
