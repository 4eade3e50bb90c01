/*
 * Runs five member-profile operations against a CRM web API and reports each outcome to an
 * optional MenuListener. execute picks the operation from the event code in the task arguments,
 * performs it synchronously, and either returns an IntHolder holding 200 or throws ApiException2;
 * onSuccess and onError map the same code to one action name. Codes 1 to 4 post form parameters
 * with an XML payload, while code 0 goes through CrmApiClient.login. A photo upload has two
 * stages: uploadPhoto puts a JPEG on S3 under a fresh key, and only when that transfer completes
 * does it request code 3 to record the key. Deleting a photo pairs the static deletePhoto, which
 * removes the S3 object, with onPhotoDeleted, which updates the member record through code 4.
 */
package app.store.request;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.AmazonS3Exception;

import app.model.IntHolder;
import app.member.MemberInfo;
import app.net.callback.MenuListener;
import app.net.crm.CrmApiClient;
import app.net.crm.NamedValue;
import app.storage.AppPreferences;
import app.util.ApiException2;
import app.util.NetUtilKt;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.UUID;

import okhttp3.Response;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;


/**
 * Uses getEventCode, getException, request and requestWithAuthCheck from CrmAuthRequest. Per-case
 * inputs are read from tasks[1] onward with unchecked casts.
 */
public class MemberProfileApi extends CrmAuthRequest {

    /**
     * Receives every outcome. It may be null, and each notify call checks for that, so an
     * operation with no listener finishes without any report.
     */
    public MenuListener listener;
    /**
     * Used to build each CrmApiClient and to read the access token and member number from
     * AppPreferences.
     */
    public Context context;

    /**
     * The context is handed to the base class and also kept in this class's own field.
     */
    public MemberProfileApi(Context context) {
        super(context);
        this.context = context;
    }

    // Escapes a value for use as XML text content
    private static String escapeXml(Object value) {
        // A null field is sent as empty text.
        return value == null ? "" : TextUtils.htmlEncode(String.valueOf(value));
    }

    /**
     * Each case creates its own CrmApiClient, so no request state carries over between calls. An
     * unknown code reaches default and returns null without sending anything.
     */
    @Override
    public Object execute(Object... tasks) throws ApiException2 {
        int code = getEventCode(tasks);
        switch (code) {
            case 0:// retransmissionAuthEmail
            {
                // tasks[1], tasks[2] and tasks[3] must be Strings. Any other type throws
                // ClassCastException, which onError reports as networkError because it is not an
                // ApiException2.
                String email = (String)tasks[1];
                String csrfToken = (String)tasks[2];
                String token  = (String)tasks[3];

                IntHolder holder = new IntHolder();
                holder.value = 200;

                CrmApiClient client = new CrmApiClient(context);
                // The HTTP status is left in client.statusCode, and the checks below read it.
                String response = client.login("https://crew.example/app/api/v1/registration/email/confirm", email, csrfToken, token);

                // An HTTP failure throws its status; a 200 whose body is anything but exactly
                // "true", null included, throws networkFailure.
                if (client.statusCode != 200) {
                    throw ApiException2.fromCode(client.statusCode);
                } else if (response==null || !response.equals("true")) {
                    throw ApiException2.networkFailure();
                }

                return holder;
            }

            case 1:// searchEmail
            {
                String email = (String)tasks[1];

                IntHolder holder = new IntHolder();
                holder.value = 200;

                CrmApiClient client = new CrmApiClient(context);
                // Starting from "" means a missing, failed or non-200 response ends up at the
                // empty-response check below.
                client.searchEmailResponse = "";

                ArrayList<NamedValue> params = new ArrayList<>();
                params.add(new NamedValue("api_id", "search_email"));
                params.add(new NamedValue("client_id", "YOUR_CRM_CLIENT_ID"));

                String transactionId = CrmApiClient.getTransactionId(client.context);
                // The transaction id is the fixed prefix with the value from getTransactionId
                // appended. Cases 2 to 4 build the same parameter.
                params.add(new NamedValue("client_transaction_id", "example.app.members-" + transactionId));

                params.add(new NamedValue("access_token", AppPreferences.getAccessToken(client.context)));
                params.add(new NamedValue("c_email", email));

                // A null response turns into "", which throws networkFailure below unless
                // statusCode already holds 403.
                Response httpResponse = client.executeRequest("https://crm-api.example/webapi/user/", params, null, true);
                String response;
                if (httpResponse == null) {
                    response = "";
                } else {
                    try {
                        // The status is stored before the body is read, so if reading the body
                        // fails, the 403 check still sees the real code.
                        client.statusCode = httpResponse.code();
                        if (client.statusCode == 200) {
                            client.searchEmailResponse = httpResponse.body().string();
                        }
                    } catch (Exception e) {
                        // A failure while reading the body is only described and not rethrown, so
                        // the body stays "".
                        NetUtilKt.describeThrowable(e);
                    }
                    response = client.searchEmailResponse;
                }

                // 403 is raised as an auth error; other non-200 codes left the body empty and fall
                // through to the networkFailure below.
                if (client.statusCode == 403) {
                    throw ApiException2.fromCode(client.statusCode);
                }

                if (response==null || response.equals("")) {
                    n.a.a.b("feed(search email)=null");
                    throw ApiException2.networkFailure();
                }

                String value = "";
                XmlPullParser parser = client.parseXml(response);
                // 0 is XmlPullParser.START_DOCUMENT, so the first pass of the loop simply advances
                // with next().
                int eventType = 0;
                while (eventType!=XmlPullParser.END_DOCUMENT) {
                    try {
                        if (eventType== XmlPullParser.START_TAG) {
                            String name = parser.getName();

                            // Only a value element at nesting depth 5 is read. Value elements at
                            // other depths are ignored, and if more than one matches, the last one
                            // read wins.
                            if ((parser.getDepth() == 5)
                                    && name.equalsIgnoreCase("value"))
                            {
                                value = parser.nextText();
                            }

                        }

                        eventType = parser.next();

                    } catch (XmlPullParserException | IOException e) {
                        e.printStackTrace();
                        // A parse error ends the loop and keeps whatever value had been read so
                        // far, possibly "". That still leads to the check below.
                        break;
                    }
                }

                // The address is free only for the exact text "0"; a registered address or a
                // missing element ("") throws networkFailure, as AccountAuthRequest.checkEmail does.
                if (!value.equals("0")) throw ApiException2.networkFailure();
                return holder;
            }

            case 2:// updateProfile
            {
                // The profile is read as positional arguments for the format string below, and
                // escapeXml turns any null field into empty text.
                MemberInfo profile = (MemberInfo) tasks[1];

                IntHolder holder = new IntHolder();
                holder.value = 200;

                CrmApiClient client = new CrmApiClient(context);
                // The 200 body is stored here but never parsed, so whether the update succeeds
                // depends only on the HTTP status.
                client.updateProfileResponse = null;

                ArrayList<NamedValue> params = new ArrayList<>();
                params.add(new NamedValue("api_id", "update"));
                params.add(new NamedValue("client_id", "YOUR_CRM_CLIENT_ID"));

                String transactionId = CrmApiClient.getTransactionId(client.context);
                params.add(new NamedValue("client_transaction_id", "example.app.members-" + transactionId));

                params.add(new NamedValue("access_token", AppPreferences.getAccessToken(client.context)));
                // c_loginId is the member number kept in AppPreferences. Cases 3 and 4 send it the
                // same way.
                params.add(new NamedValue("c_loginId", AppPreferences.getMembersNumber(client.context)));

                // The 14 positional slots must match the argument order below. The confirmed-email
                // flag and the three subscribe flags are sent as literal 1 or 0 without escaping.
                // All three subscribe columns come from the single smsAgreed value. The MemberInfo
                // fields are the ones MemberParser fills from these same columns.
                String xml = String.format("<param><records><record><field><column>c_name0</column><value>%1$s</value></field><field><column>c_nameKana0</column><value>%2$s</value></field><field><column>c_sex</column><value>%3$s</value></field><field><column>c_birthday</column><value>%4$s</value></field><field><column>c_email</column><value>%5$s</value></field><field><column>c_emailStatus</column><value>%6$s</value></field><field><column>c_zip0Code</column><value>%7$s</value></field><field><column>c_prefecture0</column><value>%8$s</value></field><field><column>c_address0</column><value>%9$s</value></field><field><column>c_addressDetail0</column><value>%10$s</value></field><field><column>c_tel0</column><value>%11$s</value></field><field><column>c_emailSubscribeFlag</column><value>%12$s</value></field><field><column>c_emailHtmlSubscribeFlag</column><value>%13$s</value></field><field><column>c_emailMobileSubscribeFlag</column><value>%14$s</value></field></record></records></param>",
                        escapeXml(profile.memberId), escapeXml(profile.loginId), escapeXml(profile.firstName),
                        escapeXml(profile.kanaName), escapeXml(profile.email),
                        profile.confirmState == MemberInfo.ConfirmState.CONFIRMED ? "1" : "0",
                        escapeXml(profile.birthday), escapeXml(profile.gender), escapeXml(profile.job),
                        escapeXml(profile.address), escapeXml(profile.zipCode),
                        profile.smsAgreed ? "1" : "0", profile.smsAgreed ? "1" : "0",
                        profile.smsAgreed ? "1" : "0");
                // The whole record travels as a single form parameter named xml.
                params.add(new NamedValue("xml", xml));

                Response response = client.executeRequest("https://crm-api.example/webapi/user/", params, null, true);
                try {
                    if (response != null) {
                        // The status is recorded first. A non-200 response is closed straight away
                        // because its body is not read.
                        client.statusCode = response.code();
                        if (client.statusCode == 200) {
                            client.updateProfileResponse = response.body().string();
                        } else {
                            response.close();
                        }
                    }
                } catch (Exception e) {
                    NetUtilKt.describeThrowable(e);
                }

                // If the response was null, statusCode is never updated here, and the outcome
                // depends on the value the client already held.
                if (client.statusCode != 200) throw ApiException2.fromCode(client.statusCode);
                return holder;
            }

            case 3:// uploadPhoto
            {
                // This is the S3 object key that uploadPhoto generated and that has already
                // finished uploading.
                String key = (String)tasks[1];

                IntHolder holder = new IntHolder();
                holder.value = 200;

                CrmApiClient client = new CrmApiClient(context);
                // This field is cleared before the request. The 200 body is stored in it
                // afterwards and is not read again in this case.
                client.s3Client = null;

                ArrayList<NamedValue> params = new ArrayList<>();
                params.add(new NamedValue("api_id", "register_self_photo"));
                params.add(new NamedValue("client_id", "YOUR_CRM_CLIENT_ID"));

                String transactionId = CrmApiClient.getTransactionId(client.context);
                String clientTransactionId = "example.app.members-" + transactionId;
                params.add(new NamedValue("client_transaction_id", clientTransactionId));

                String accessToken = AppPreferences.getAccessToken(client.context);
                params.add(new NamedValue("access_token", accessToken));
                String membersNumber = AppPreferences.getMembersNumber(client.context);
                params.add(new NamedValue("c_loginId", membersNumber));

                Calendar calendar = Calendar.getInstance();
                // There are three positional slots: the photo key, a category, and the upload
                // time.
                String xml = "<param><records><record><field><column>c_self_photo_uri</column><value>%1$s</value></field><field><column>c_self_photo_category</column><value>%2$s</value></field><field><column>c_self_photo_upload_dtime</column><value>%3$s</value></field></record></records></param>";

                String fmt = "yyyy/MM/dd HH:mm:ss";
                // This uses a 24-hour clock with Locale.JAPAN, so half past three in the afternoon
                // is written with hour 15, not 03.
                SimpleDateFormat sdf = new SimpleDateFormat(fmt, Locale.JAPAN);
                // The category is always the literal "1". The time comes from the device clock
                // when this request runs, not when the transfer finished.
                xml = String.format(xml, key, "1", sdf.format(calendar.getTime()));

                params.add(new NamedValue("xml", xml));

                Response response = client.executeRequest("https://crm-api.example/webapi/user/", params, null, true);
                try {
                    if (response != null) {
                        client.statusCode = response.code();
                        if (client.statusCode == 200) {
                            client.s3Client = response.body().string();
                        }
                    }
                } catch (Exception e) {
                    NetUtilKt.describeThrowable(e);
                }
                // As in case 2, only the status code decides the result, and the body is not
                // inspected.
                if (client.statusCode != 200) throw ApiException2.fromCode(client.statusCode);

                return holder;
            }

            case 4:// deletePhoto
            {
                // This is the key of the photo to clear from the member record.
                String key = (String)tasks[1];

                IntHolder holder = new IntHolder();
                holder.value = 200;

                CrmApiClient client = new CrmApiClient(context);
                client.deletePhotoResponse = null;

                ArrayList<NamedValue> params = new ArrayList<>();
                params.add(new NamedValue("api_id", "delete_self_photo"));
                params.add(new NamedValue("client_id", "YOUR_CRM_CLIENT_ID"));

                String transactionId = CrmApiClient.getTransactionId(client.context);
                params.add(new NamedValue("client_transaction_id", "example.app.members-" + transactionId));

                params.add(new NamedValue("access_token", AppPreferences.getAccessToken(client.context)));
                params.add(new NamedValue("c_loginId", AppPreferences.getMembersNumber(client.context)));

                // Sends the key of the photo to remove from the member record. The S3 object
                // itself is removed only by deletePhoto(Context, String).
                String xml = String.format("<param><records><record><field><column>c_self_photo_uri</column><value>%1$s</value></field></record></records></param>", key);
                params.add(new NamedValue("xml", xml));

                // The same user endpoint is used as in cases 1 to 3. api_id delete_self_photo is
                // what selects the operation.
                Response response = client.executeRequest("https://crm-api.example/webapi/user/", params, null, true);
                try {
                    if (response != null) {
                        client.statusCode = response.code();
                        if (client.statusCode == 200) {
                            client.deletePhotoResponse = response.body().string();
                        }
                    }
                } catch (Exception e) {
                    NetUtilKt.describeThrowable(e);
                }

                // Success depends on the status alone, the same as for updateProfile and
                // uploadPhoto.
                if (client.statusCode != 200) throw ApiException2.fromCode(client.statusCode);

                return holder;
            }

            // Codes outside 0 to 4 return null and make no network call.
            default:
                break;
        }

        return null;
    }

    /**
     * Only the action name reaches the listener, with a null payload. The IntHolder that execute
     * returned is not passed on.
     */
    @Override
    public void onSuccess(Object... tasks) {
        int code = getEventCode(tasks);
        switch (code) {
            case 0:// retransmissionAuthEmail
            {
                n.a.a.a("retransmissionAuthEmail onNext()");

                // Each case sends a distinct action string, and listeners tell the operations
                // apart by it.
                if (listener!=null) listener.notifyValue("ACTION_RETRANSMISSION_EMAIL_AUTH", null);

                break;
            }

            case 1:// searchEmail
            {
                n.a.a.a("searchEmail onNext()");

                if (listener!=null) listener.notifyValue("ACTION_SEARCH_EMAIL", null);

                break;
            }

            case 2:// updateProfile
            {
                n.a.a.a("updateProfile onNext()");

                if (listener!=null) listener.notifyValue("ACTION_UPDATE_PROFILE", null);

                break;
            }

            case 3:// uploadPhoto
            {
                n.a.a.a("uploadPhoto onNext()");

                if (listener!=null) listener.notifyValue("ACTION_UPLOAD_PHOTO", null);

                break;
            }

            case 4:// deletePhoto
            {
                n.a.a.a("deletePhoto onNext()");

                if (listener!=null) listener.notifyValue("ACTION_DELETE_PHOTO", null);

                break;
            }

            default:
                break;
        }
    }

    /**
     * The listener always receives an ApiException2. Status or network errors thrown by execute
     * pass through, and any other exception, such as a bad cast, is replaced by networkError.
     */
    @Override
    public void onError(Object... tasks) {
        Exception exception = getException(tasks);
        int code = getEventCode(tasks);
        switch (code) {
            case 0:// retransmissionAuthEmail
            {
                n.a.a.a("retransmissionAuthEmail onError,, err=" + exception.getMessage());

                // The same conversion appears in every case below, and only the action name
                // differs.
                if (listener != null) listener.notifyResult("ACTION_RETRANSMISSION_EMAIL_AUTH",
                        exception instanceof ApiException2 ? (ApiException2) exception : ApiException2.networkError());

                break;
            }

            case 1:// searchEmail
            {
                n.a.a.a("searchEmail onError,, err=" + exception.getMessage());

                if (listener != null) listener.notifyResult("ACTION_SEARCH_EMAIL",
                        exception instanceof ApiException2 ? (ApiException2) exception : ApiException2.networkError());

                break;
            }

            case 2:// updateProfile
            {
                n.a.a.a("updateProfile onError,, err=" + exception.getMessage());

                if (listener != null) listener.notifyResult("ACTION_UPDATE_PROFILE",
                        exception instanceof ApiException2 ? (ApiException2) exception : ApiException2.networkError());

                break;
            }

            case 3:// uploadPhoto
            {
                n.a.a.a("uploadPhoto onError,, err=" + exception.getMessage());

                if (listener != null) listener.notifyResult("ACTION_UPLOAD_PHOTO",
                        exception instanceof ApiException2 ? (ApiException2) exception : ApiException2.networkError());

                break;
            }

            case 4:// deletePhoto
            {
                n.a.a.a("deletePhoto onError,, err=" + exception.getMessage());

                if (listener != null) listener.notifyResult("ACTION_DELETE_PHOTO",
                        exception instanceof ApiException2 ? (ApiException2) exception : ApiException2.networkError());

                break;
            }

            default:
                break;
        }
    }

    /**
     * Returns before the upload finishes. Success reaches the listener later, through the code 3
     * request that starts when the transfer completes. Failures here are reported as notifyResult
     * with null instead of an ApiException2.
     */
    public void uploadPhoto(final Context context, Bitmap bitmap, final String oldKey) {
        File file;
        File dir = new File(context.getExternalCacheDir() + "");
        // The same file name is reused on every call, so each upload overwrites the previous
        // temporary image.
        file = new File(dir,"temp_upload_image");

        FileOutputStream fos = null;
        try {
            // createNewFile only returns false if the file already exists. The FileOutputStream
            // opened next truncates it in either case.
            file.createNewFile();
            fos = new FileOutputStream(file);
            // JPEG at quality 100. An IOException is reported as a failed upload.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (IOException e) {
            e.printStackTrace();
            // A null result marks the upload as failed. The finally block below still runs before
            // the method returns.
            if (listener != null) listener.notifyResult("ACTION_UPLOAD_PHOTO", null);
            return;
        } finally {
            // The stream is flushed and closed on both the success and the failure path. A failure
            // while closing is only printed.
            if (fos!=null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        Calendar cal = Calendar.getInstance();
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss", Locale.getDefault());
        // The hash input is a random UUID plus the local time as text, which gives every upload a
        // fresh key.
        String hashKey = UUID.randomUUID()
                .toString()
                + sdf.format(cal.getTime());
        String uuid = null;
        try {
            byte[] bytes = hashKey.getBytes("UTF-8");
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(bytes);
            // Signum 1 makes the 16-byte MD5 digest read as a positive number, so toString(16)
            // gives at most 32 hex digits and no minus sign.
            BigInteger bigInt = new BigInteger(1,digest);
            hashKey = bigInt.toString(16);
            // BigInteger drops leading zeros; restore the full 32 hex digits
            while (hashKey.length() < 32) {
                hashKey = "0" + hashKey;
            }

            // This splits the 32 digits into groups of 8-4-4-4-12. For example,
            // 0123456789abcdef0123456789abcdef becomes 01234567-89ab-cdef-0123-456789abcdef.
            StringBuilder sb = new StringBuilder();
            sb.append(hashKey.substring(0, 8));
            sb.append("-");
            sb.append(hashKey.substring(8, 12));
            sb.append("-");
            sb.append(hashKey.substring(12, 16));
            sb.append("-");
            sb.append(hashKey.substring(16, 20));
            sb.append("-");
            sb.append(hashKey.substring(20, 32));
            uuid = sb.toString();
            // The object key therefore has the form uploads/portraits/<grouped hash>.jpeg. This
            // same string is later sent to the CRM as the photo's key.
            uuid = "uploads/portraits/" + uuid + ".jpeg";
        } catch (Exception e) {
            // uuid stays null and the upload is reported as failed below
        }

        if (uuid==null) {
            if (listener!=null) {
                listener.notifyResult("ACTION_UPLOAD_PHOTO", null);
                return;
            }
        }

        // This is a final copy, so the TransferListener can pass the key to the code 3 request.
        final String key = uuid;
        // Credentials come from a Cognito identity pool in the AP_NORTHEAST_1 region, set up the
        // same way as in the static deletePhoto.
        CognitoCachingCredentialsProvider provider = new CognitoCachingCredentialsProvider(
                context,
                "YOUR_COGNITO_IDENTITY_POOL_ID",
                Regions.AP_NORTHEAST_1
        );

        try {
            final AmazonS3 s3Client = new AmazonS3Client(provider);
            // The old object is removed only when oldKey is non-empty. A deletion failure is only
            // logged and does not affect the upload.
            final Runnable deleteTask = new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(oldKey)) {
                        try {
                            s3Client.deleteObject("portrait-members-production", oldKey);
                        } catch (Exception e) {
                            n.a.a.a("deleteObject err=" + e.getMessage());
                        }
                    }
                }
            };

            // The deletion runs on its own thread, in parallel with the upload, and nothing waits
            // for it to finish.
            new Thread(deleteTask).start();
            // TransferUtility is given the application context rather than the context passed in.
            TransferUtility transferUtility = new TransferUtility(s3Client, context.getApplicationContext());
            // The upload goes to the same bucket the delete uses, under the newly generated key.
            TransferObserver observer = transferUtility.upload(
                    "portrait-members-production",
                    uuid,
                    file
            );
            observer.setTransferListener(new TransferListener() {
                @Override
                public void onStateChanged(int id, TransferState state) {
                    // Only the COMPLETED state moves the flow forward. Every other state change is
                    // ignored here, and errors arrive through onError.
                    if (state== TransferState.COMPLETED) {
                        n.a.a.a("updatePhoto onCompleted()");

                        // The CRM record is updated through code 3 only after the object is fully
                        // on S3, so the record never points at a key whose upload did not finish.
                        requestWithAuthCheck(false, 3, key);
                    }
                }

                @Override
                public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                    n.a.a.a("updatePhoto onProgressChanged");
                }

                @Override
                public void onError(int id, Exception ex) {
                    n.a.a.a("updatePhoto onError,, err=" + ex.getMessage());

                    // A transfer error is reported the same way as the local failures above, as a
                    // null result for the upload action.
                    if (listener != null) listener.notifyResult("ACTION_UPLOAD_PHOTO", null);
                }
            });
        } catch (AmazonS3Exception e) {
            if (listener != null) listener.notifyResult("ACTION_UPLOAD_PHOTO", null);
        }
    }

    /**
     * Called once the S3 object is gone: removes the photo key from the member record (code 4).
     */
    public void onPhotoDeleted(String key) {
        // Updates only the CRM record; the S3 object is removed separately through deletePhoto.
        request(4, key);
    }

    /**
     * Deletes the S3 object synchronously on the calling thread and returns its key. An
     * AmazonS3Exception, like any other exception, propagates to the caller.
     */
    public static String deletePhoto(Context context, String key) {
        // A new credentials provider and S3 client are built on every call, and nothing is cached
        // between calls.
        CognitoCachingCredentialsProvider provider = new CognitoCachingCredentialsProvider(
                context,
                "YOUR_COGNITO_IDENTITY_POOL_ID",
                Regions.AP_NORTHEAST_1
        );
        AmazonS3Client s3Client = new AmazonS3Client(provider);
        // This targets the same bucket that uploadPhoto writes to.
        s3Client.deleteObject("portrait-members-production", key);
        // The key is returned unchanged, so a caller can pass the result straight on to
        // onPhotoDeleted.
        return key;
    }

    /**
     * The throwable is ignored. The listener receives a null result for the delete action, the
     * same failure signal that photo uploads use.
     */
    public void onPhotoDeleteFailed(Throwable throwable) {
        if (listener!=null) listener.notifyResult("ACTION_DELETE_PHOTO", null);
    }

}
