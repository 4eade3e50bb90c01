/*
 * Checks ResultParser.parse on the CRM oauth token reply. A good reply becomes a ShopResponse with
 * three parts: header holds the result code as an int, detail holds the token, and footer holds
 * the expiry. A body that is not JSON, or that has no access_token, gives null. An empty token
 * throws instead.
 */
package app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** CRM client token reply (oauth). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResultParserTest {

    @Test
    public void tokenReplyGivesCodeTokenAndExpiry() throws Exception {
        ShopResponse response = (ShopResponse) new ResultParser().parse(
                "{\"result_code\":\"200\",\"result_message\":\"success\","
                        + "\"access_token\":\"abc123\",\"expires\":\"2030/01/31 23:59:59\"}");
        // result_code arrives as the string "200" and is read into an int.
        assertEquals(200, response.header.code);
        assertEquals("abc123", response.detail.token);
        assertEquals("2030/01/31 23:59:59", response.footer.expires);
    }

    @Test
    public void textThatIsNotJsonGivesNull() throws Exception {
        // A non-JSON body, such as an HTML error page, returns null rather than throwing.
        assertNull(new ResultParser().parse("<html>Service Unavailable</html>"));
    }

    @Test
    public void missingTokenGivesNull() throws Exception {
        assertNull(new ResultParser().parse(
                "{\"result_code\":\"200\",\"result_message\":\"success\",\"expires\":\"2030/01/31 23:59:59\"}"));
    }

    @Test(expected = ResultException.class)
    public void emptyTokenThrowsResultException() throws Exception {
        // An access_token that is present but empty is handled differently from a missing one: it
        // raises ResultException instead of returning null.
        new ResultParser().parse(
                "{\"result_code\":\"200\",\"result_message\":\"success\",\"access_token\":\"\",\"expires\":\"x\"}");
    }
}
