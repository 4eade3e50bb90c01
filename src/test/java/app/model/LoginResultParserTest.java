/*
 * Checks that LoginResultParser reads a CRM sign-up reply into an InfoTag: c_loginId gives
 * loginId, result_message gives resultMessage, and the name of an error gives name. When the
 * document breaks, the tag is still returned with everything read up to that point.
 */
package app.model;

import static app.model.CrmXml.xml;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import product.info.InfoTag;

/** Sign-up reply of the CRM user API. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginResultParserTest {

    @Test
    public void signUpReplyGivesTheAssignedLoginId() throws Exception {
        InfoTag tag = new LoginResultParser().parse(xml(
                "<result><result_code>200</result_code><result_message>OK</result_message>"
                        + "<c_loginId>1000234</c_loginId></result>"));
        assertEquals("1000234", tag.loginId);
        assertEquals("OK", tag.resultMessage);
        // name is filled only from an error entry, so a successful reply leaves it null.
        assertNull(tag.name);
    }

    @Test
    public void validationErrorGivesMessageAndFieldName() throws Exception {
        // On a 400 reply there is no login id, and the error's name is kept rather than its
        // message.
        InfoTag tag = new LoginResultParser().parse(xml(
                "<result><result_code>400</result_code><result_message>validate_error</result_message>"
                        + "<errors><error><name>c_email</name><message>already used</message></error></errors>"
                        + "</result>"));
        assertNull(tag.loginId);
        assertEquals("validate_error", tag.resultMessage);
        assertEquals("c_email", tag.name);
    }

    @Test
    public void brokenDocumentKeepsWhatWasReadBeforeTheError() throws Exception {
        // The unclosed tag at the end raises the parse error only after both values have been
        // read.
        InfoTag tag = new LoginResultParser().parse(xml(
                "<result><result_message>OK</result_message><c_loginId>77</c_loginId><broken"));
        assertNotNull(tag);
        assertEquals("OK", tag.resultMessage);
        assertEquals("77", tag.loginId);
    }
}
