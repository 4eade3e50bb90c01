package app.store.request;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import app.client.core.common.model.api.ApplicationData;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Application data reply read for the start-up version check. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceRegistrationTest {

    @Test
    public void replyGivesVersionAndUpdateUrl() throws Exception {
        ApplicationData data = DeviceRegistration.parseApplicationData(
                "[{\"version\":\"2.1.0\",\"update_url\":\"https://play.example/app\"}]\r\n");
        assertEquals("2.1.0", data.version);
        assertEquals("https://play.example/app", data.updateUrl);
    }

    @Test
    public void missingKeysGiveEmptyTexts() throws Exception {
        ApplicationData data = DeviceRegistration.parseApplicationData("{\"status\":\"1\"}");
        assertEquals("", data.version);
        assertEquals("", data.updateUrl);
    }

    @Test(expected = JSONException.class)
    public void brokenReplyThrows() throws Exception {
        DeviceRegistration.parseApplicationData("{\"version\":");
    }
}
