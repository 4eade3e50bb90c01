// Stand-in for KARTE Variables, under the minified name the app calls (e.i.a.e_2: e_2.f(key) gets
// a variable, a(default) reads it as text); the KARTE SDK is not served by any registry. The
// values come from the data file stubs/data/karte_variables.json (another folder through the
// system property "stubs.data.dir"): a JSON object from variable name to value, where a value
// that is not text (a list of goods, say) is read as its JSON text.
package e.i.a;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * One KARTE variable.
 */
public final class e_2 {

    public static final String FILE_NAME = "karte_variables.json";
    private static final String TAG = "Karte.Variables";
    private static JSONObject values;

    public final String name;

    private e_2(String name) {
        this.name = name;
    }

    /**
     * The variable of that name.
     */
    public static e_2 f(String name) {
        return new e_2(name);
    }

    /**
     * The variable's value as text, or defaultValue when it is not set.
     */
    public String a(String defaultValue) {
        Object value = load().opt(name);
        if (value == null || value == JSONObject.NULL) {
            return defaultValue;
        }
        return value.toString();
    }

    /**
     * Reads the data file once. A missing or broken file leaves every variable unset.
     */
    private static synchronized JSONObject load() {
        if (values == null) {
            File file = new File(System.getProperty("stubs.data.dir", "stubs/data"), FILE_NAME);
            try {
                values = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            } catch (IOException | JSONException e) {
                Log.w(TAG, "no variables from " + file.getAbsolutePath() + ": " + e);
                values = new JSONObject();
            }
        }
        return values;
    }
}
