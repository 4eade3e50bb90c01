/*
 * Runs three account operations against the CRM web API: member sign-up, a check whether an email
 * address is already registered, and sending an email-authentication message. Each one first
 * requests a client token, parses it with ResultParser into oauthResult, and takes the access
 * token out through hasAccessToken before it makes its main call. Results are integer codes: 200
 * for success, -4 for missing or unusable data, -2 when a ResultException is thrown, and otherwise
 * the server's header code or HTTP status. checkEmail and requestSendEmailAuth turn a non-200 code
 * into ApiException2, and the on* handlers pass results or errors to the BaseCallback listener
 * under fixed action names. oauthResult, accessToken and signUpResult are instance state that
 * every call overwrites, so concurrent calls on one instance would share them.
 */
package app.store.request;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import io.reactivex.disposables.Disposable;

import app.model.IntHolder;
import app.model.LoginResultParser;
import app.model.ResultParser;
import app.model.ShopResponse;
import app.model.ResultException;
import product.info.InfoTag;
import product.info.ProductInfo;
import app.net.callback.BaseCallback;
import app.net.crm.CrmApiClient;
import app.util.ApiException2;
import app.util.AppSettingsHolder;
import app.util.NetUtilKt;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AccountAuthRequest {
    public Context context;
    /**
     * Parsed token response from the most recent call. hasAccessToken reads it, so it must be set
     * and non-null first. It is reset to null when a ResultException is caught.
     */
    public ShopResponse oauthResult;
    /**
     * Outcome of the latest signUp. Its resultCode is what signUp returns, and requestSignUp hands
     * the whole object to the caller.
     */
    public InfoTag signUpResult;
    /**
     * Set by hasAccessToken and passed to the registration and search calls that follow it.
     */
    public String accessToken;
    /**
     * Receiver for the on* handlers. Each handler checks it for null and sends nothing when it is
     * unset.
     */
    public BaseCallback listener;

    public AccountAuthRequest(Context context) {
        this.context = context;
    }

    /**
     * Copies the token from oauthResult.detail into accessToken and reports whether it was
     * present. oauthResult and its detail must be non-null here, and a missing token leaves
     * accessToken null.
     */
    public final boolean hasAccessToken() {
        accessToken = oauthResult.detail.token;
        if (accessToken != null) {
            return true;
        }
        n.a.a.b("token=null OTHER ERROR");
        return false;
    }

    /**
     * Registers a member in two requests: a client-token request, then a registration carrying the
     * token. The XML reply is parsed by LoginResultParser, and a returned loginId is stored under
     * "assigned_loginid" in the default shared preferences. Returns 200 on success, the token
     * header code when it is not 200, the registration status when its body is empty, -2 on
     * ResultException and -4 for other failures.
     */
    public final int signUp(ProductInfo info)
    {
        String feed, loginId;
        // Created fresh on each call so a previous result is not reused. 200 is only the starting
        // value; each branch below sets its own code.
        signUpResult = new InfoTag();
        signUpResult.resultCode = 200;
        String json = new CrmApiClient(context).requestClientToken("https://crm-api.shop.example/webapi/oauth/");
        // A null or empty token response ends the call with -4 before any parsing.
        if (json == null || json.equals(""))
        {
            n.a.a.b("json(access token)=null");
            signUpResult.resultCode = -4;
            return -4;
        }
        ResultParser shopParser = new ResultParser();
        try {
            oauthResult = (ShopResponse) shopParser.parse(json);
            if (oauthResult != null)
            {
                if (oauthResult.header.code != 200)
                {
                    n.a.a.a("Result Not OK = " + oauthResult.header.code);
                    signUpResult.resultCode = oauthResult.header.code;
                }
                else
                {
                    if (hasAccessToken()) {
                        CrmApiClient crm = new CrmApiClient(context);
                        feed = crm.registerMember("https://crm-api.shop.example/webapi/user/", accessToken, info);
                        // Read right after the registration call, while it still holds that
                        // request's status. It is used only when the body comes back empty.
                        int resultCode = crm.statusCode;
                        if (feed != null && !feed.equals(""))
                        {
                            XmlPullParser xpp = crm.parseXml(feed);
                            LoginResultParser parser = new LoginResultParser();
                            // The parser's InfoTag replaces the one created above. If the parser
                            // returns null, a new InfoTag is built so the method can still return
                            // a code.
                            signUpResult = parser.parse(xpp);
                            if(signUpResult != null){
                                loginId = signUpResult.loginId;
                                if (loginId != null){
                                    signUpResult.resultCode = 200;
                                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
                                            .edit();
                                    editor.putString("assigned_loginid", loginId);
                                    // apply writes in the background, so the id is visible through
                                    // the preferences object at once but may reach storage later.
                                    editor.apply();
                                    n.a.a.a("SignUp LoginId Set OK");
                                }
                                else{
                                    n.a.a.b("feed(signup loginid)=null");
                                    signUpResult.resultCode = -4;
                                }
                            }
                            else{
                                n.a.a.b("feed(signup data)=null");
                                signUpResult = new InfoTag();
                                signUpResult.resultCode = -4;
                            }
                        }
                        else{
                            n.a.a.b("http request(signup data)=" + resultCode);
                            signUpResult.resultCode = resultCode;
                        }
                    }
                    else
                    {
                        n.a.a.b("json(access token)=null");
                        signUpResult.resultCode = -4;
                    }
                }
            }
            else
            {
                n.a.a.b("Json data invalid!");
                signUpResult.resultCode = -4;
            }
        } catch (ResultException e) {
            // A ResultException gives -2 and clears oauthResult, so no half-used token response
            // stays behind.
            signUpResult.resultCode = -2;
            oauthResult = null;
            n.a.a.b("feed=null INVALID_SIZE");
        } catch (Exception e) {
            n.a.a.b(e.toString());
            signUpResult.resultCode = -4;
        }
        return signUpResult.resultCode;
    }

    /**
     * Returns 200 only when the search reply's value reads "0". A registered address, an empty
     * reply or a missing token all fall through to -4. A non-200 token header code is returned as
     * is, and a ResultException gives -2.
     */
    public final IntHolder checkEmailRegistered(String email)
    {
        String feed;
        IntHolder result = new IntHolder();
        result.value = 200;
        String json = new CrmApiClient(context).requestClientToken("https://crm-api.shop.example/webapi/oauth/");

        if (json == null || json.equals(""))
        {
            n.a.a.b("json(access token)=null");
            result.value = -4;
            return result;
        }
        ResultParser shopParser = new ResultParser();
        try {
            oauthResult = (ShopResponse) shopParser.parse(json);

            if (oauthResult != null)
            {
                if (oauthResult.header.code != 200)
                {
                    n.a.a.a("Result Not OK = " + oauthResult.header.code);
                    result.value = oauthResult.header.code;
                    return result;
                }
                else
                {
                    if (hasAccessToken())
                    {
                        CrmApiClient crmApiClient = new CrmApiClient(context);
                        feed = crmApiClient.searchMemberByEmail("https://crm-api.shop.example/webapi/user/", email, accessToken);
                        if (feed != null && !feed.equals(""))
                        {
                            XmlPullParser xpp = crmApiClient.parseXml(feed);
                            // 0 equals XmlPullParser.START_DOCUMENT, so the first pass of the loop
                            // only advances the parser.
                            int eventType = 0;
                            String tag, text = "";
                            while (eventType != XmlPullParser.END_DOCUMENT)
                            {
                                try {
                                    if (eventType == XmlPullParser.START_TAG)
                                    {
                                        tag = xpp.getName();
                                        int depth = xpp.getDepth();
                                        // Only a value element at depth 5 is read. text keeps the
                                        // last such value, so when there are several matches the
                                        // final one decides the check.
                                        if(depth == 5){
                                            if(tag.equalsIgnoreCase("value")){
                                                text = xpp.nextText();
                                            }
                                        }
                                    }
                                    eventType = xpp.next();
                                } catch (XmlPullParserException | IOException e) {
                                    e.printStackTrace();
                                    break;
                                }
                            }

                            // a search count of 0 means the address is not registered yet
                            if(text.equals("0")){
                                return result;
                            }

                        }
                        else{
                            n.a.a.b("feed(search email)=null");
                        }
                    }
                    else
                    {
                        n.a.a.b("json(access token)=null");
                    }
                }
            }
            else
            {
                n.a.a.b("Json data invalid!");
            }

            // Sits after all the branches, so any branch added above must return early if it is to
            // report a different code.
            result.value = -4; // email is already registered or the lookup failed
        } catch (ResultException e) {
            result.value = -2;
            oauthResult = null;
        } catch (Exception e) {
            n.a.a.b(e.toString());
            result.value = -4;
        }
        return result;
    }

    /**
     * Fetches and checks a client token, then sends the email-authentication request and returns
     * that call's HTTP status as resultCode. Token failures give -4, a non-200 token header code
     * is returned as is, and a ResultException gives -2. accessToken is checked for presence but
     * is not passed to the send call.
     */
    public final EmailAuthResult sendEmailAuth(String fromAddr, String body, String subject)
    {
        EmailAuthResult result = new EmailAuthResult();
        result.resultCode = 200;

        // hashed before sending when the setting is enabled
        if(AppSettingsHolder.INSTANCE.isEnabled())
        {
            // Applied before the token request, so body is transformed even when the call fails
            // later.
            body = NetUtilKt.hashPassword(body);
        }

        String json = new CrmApiClient(context).requestClientToken("https://crm-api.shop.example/webapi/oauth/");

        if (json == null || json.equals(""))
        {
            n.a.a.b("json(access token)=null");
            result.resultCode = -4;
            return result;
        }
        ResultParser shopParser = new ResultParser();
        try {
            oauthResult = (ShopResponse) shopParser.parse(json);

            if (oauthResult != null)
            {
                if (oauthResult.header.code != 200)
                {
                    n.a.a.a("Result Not OK = " + oauthResult.header.code);
                    result.resultCode = oauthResult.header.code;
                    return result;
                }
                else
                {
                    if (hasAccessToken())
                    {
                        CrmApiClient crmApiClient = new CrmApiClient(context);
                        crmApiClient.login("https://crew.shop.example/app/api/v1/registration/email/create", fromAddr, body, subject);
                        // The send call's status is returned unchanged, including error statuses;
                        // it is not mapped to -4.
                        int resultCode = crmApiClient.statusCode;
                        n.a.a.a("http request(SendEmailAuth data)=" + resultCode);
                        result.resultCode = resultCode;
                        return result;
                    }
                    else
                    {
                        n.a.a.b("json(access token)=null");
                    }
                }
            }
            else
            {
                n.a.a.b("Json data invalid!");
            }

            result.resultCode = -4;
        } catch (ResultException e) {
            result.resultCode = -2;
            oauthResult = null;
            n.a.a.b("feed=null INVALID_SIZE");
        } catch (Exception e) {
            n.a.a.b(e.toString());
            result.resultCode = -4;
        }
        return result;

    }

    /**
     * Any code other than 200, such as -2, -4 or a server code, is thrown as
     * ApiException2.networkFailure. A returned holder therefore always carries 200.
     */
    public IntHolder checkEmail(final String email) throws ApiException2 {
        final IntHolder intVal = checkEmailRegistered(email);

        if (intVal.value != 200) {
            throw ApiException2.networkFailure();
        }

        return intVal;
    }

    public static void onCheckEmailComplete() {
        n.a.a.a("fa", "requestSendEmailAuth onCompleted()");
    }

    public static void onCheckEmailSubscribe(Disposable d) {
        n.a.a.a("fa", "requestSendEmailAuth onSubscribe()");
    }

    public void onCheckEmailSuccess(IntHolder intVal) {
        n.a.a.a("fa", "requestSendEmailAuth onNext()");
        if(listener!=null &&listener!=null){
            // Passes the int value, not the holder, under ACTION_SEARCH_EMAIL.
            listener.notifyValue("ACTION_SEARCH_EMAIL", intVal.value);
        }
    }

    public void onCheckEmailError(Throwable throwable) {
        n.a.a.b("fa", "requestSendEmailAuth onError,, err=" + throwable.getMessage());

        if (listener != null) {
            // Throwables that are not already ApiException2 become networkError, so the listener
            // only ever receives ApiException2.
            ApiException2 error = throwable instanceof ApiException2 ? (ApiException2) throwable : ApiException2.networkError();
            listener.notifyResult("ACTION_SEARCH_EMAIL", error);
        }
    }


    /**
     * Same rule as checkEmail: a returned result always has resultCode 200, and every other code
     * becomes ApiException2.networkFailure.
     */
    public EmailAuthResult requestSendEmailAuth(String fromAddr, String body, String subject) throws ApiException2 {
        final EmailAuthResult intVal = sendEmailAuth(fromAddr, body, subject);

        if (intVal.resultCode != 200) {
            throw ApiException2.networkFailure();
        }

        return intVal;
    }

    public static void onSendEmailAuthComplete() {
        n.a.a.a("fa", "requestSendEmailAuth onCompleted()");
    }

    public static void onSendEmailAuthSubscribe(Disposable d) {
        n.a.a.a("fa", "requestSendEmailAuth onSubscribe()");
    }

    public void onSendEmailAuthResult(EmailAuthResult intVal) {
        n.a.a.a("fa", "requestSendEmailAuth onNext()");
        if(listener!=null &&listener!=null){
            // Sends only the integer code under ACTION_SIGN_UP_SEND_EMAIL.
            listener.notifyValue("ACTION_SIGN_UP_SEND_EMAIL", intVal.resultCode);
        }
    }

    public void onSendEmailAuthError(Throwable throwable) {
        n.a.a.b("fa", "requestSendEmailAuth onError,, err=" + throwable.getMessage());

        if (listener != null) {
            ApiException2 error = throwable instanceof ApiException2 ? (ApiException2) throwable : ApiException2.networkError();
            listener.notifyResult("ACTION_SIGN_UP_SEND_EMAIL", error);
        }
    }

    /**
     * Unlike the other two request methods, this does not turn failure codes into exceptions. The
     * caller must check resultCode in the returned InfoTag.
     */
    public InfoTag requestSignUp(ProductInfo ftd)
    {
        signUp(ftd);
        return signUpResult;
    }

    public static void onSignUpComplete() {
        n.a.a.a("fa", "requestSignUp onCompleted()");
    }

    public static void onSignUpSubscribe(Disposable d) {
        n.a.a.a("fa", "requestSignUp onSubscribe()");
    }

    public void onSignUpResult(InfoTag intVal) {
        n.a.a.a("fa", "requestSignUp onNext()");
        if(listener!=null){
            // Passes the whole InfoTag, not just its code, under ACTION_SIGN_UP.
            listener.notifyValue("ACTION_SIGN_UP", intVal);
        }
    }

    public void onSignUpError(Throwable throwable) {
        n.a.a.b("fa", "requestSignUp onError,, err=" + throwable.getMessage());
        if (listener != null) {
            ApiException2 error = throwable instanceof ApiException2 ? (ApiException2) throwable : ApiException2.networkError();
            listener.notifyResult("ACTION_SIGN_UP", error);
        }
    }

    /**
     * Holder for the status from sendEmailAuth. 200 means the send call itself returned 200.
     */
    public static class EmailAuthResult
    {
        public int resultCode;
    }
}
