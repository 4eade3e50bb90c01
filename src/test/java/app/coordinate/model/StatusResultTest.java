/*
 * Checks that StatusResult keeps only status and code, as strings. Null or missing values become
 * empty strings, so callers can compare the code without a null check.
 */
package app.coordinate.model;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Back order request: the answer whose code picks the dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StatusResultTest {

    @Test
    public void answerGivesStatusAndCode() throws Exception {
        StatusResult result = new StatusResult(new JSONObject("{\"status\":\"true\",\"code\":\"200\",\"list\":[]}"));

        assertEquals("true", result.status);
        assertEquals("200", result.code);
    }

    @Test
    public void nullAndMissingValuesBecomeEmpty() throws Exception {
        // status is JSON null and code is absent; both are read as "".
        StatusResult result = new StatusResult(new JSONObject("{\"status\":null}"));

        assertEquals("", result.status);
        assertEquals("", result.code);
    }
}
