/*
 * Represents an SDK failure as an Exception that carries an ABFErrorCode and, when it came from a
 * network call, the Volley error behind it. Each code constant supplies a default English message,
 * which is used when no explicit message is given. fromVolleyError classifies a failed request: it
 * decodes the response body as UTF-8 JSON and takes its "message" field. It then combines that
 * message with the HTTP status to pick a code, falling back to a network-failure code when nothing
 * matches.
 */
package com.talbeza.android.abfsdk;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.VolleyError;

public class ABFError extends Exception {
    public enum ABFErrorCode {
        ABF_ERROR_CODE_INVALID_STATUS("ABFSDK Status is invalid."),
        ABF_ERROR_CODE_ACCOUNT_EXPIRED("Account is expired."),
        ABF_ERROR_CODE_INVALID_ACCOUNT("Account is invalid."),
        ABF_ERROR_CODE_INVALID_GROUP("Provider ID is invalid."),
        ABF_ERROR_CODE_ACCOUNT_LOCKED("Account is locked."),
        ABF_ERROR_CODE_LOGIN_FAILED("Failed to log-in to ABF server."),
        ABF_ERROR_CODE_INVALID_ACCESS_TOKEN("Login session is invalid."),
        ABF_ERROR_CODE_SERVER_ERROR("Server error."),
        ABF_ERROR_CODE_INVALID_ARGUMENT("Invalid argument."),
        ABF_ERROR_CODE_NOT_APPLICABLE("Not Applicable."),
        ABF_ERROR_CODE_FAILED_START_MONITORING_BEACON_REGION("Failed to start monitoring beacon."),
        ABF_ERROR_CODE_FAILED_START_MONITORING_CIRCULAR_REGION("Failed to start monitoring circular region."),
        ABF_ERROR_CODE_INTERNAL_ERROR("ABFSDK internal error."),
        ABF_ERROR_CODE_NOT_FOUND("Not found."),
        ABF_ERROR_CODE_BAD_REQUEST("Bad Request."),
        ABF_ERROR_CODE_INVALID_BEACON("Invalid beacon."),
        ABF_ERROR_CODE_PERMISSION_DENIED_ACCESS_FINE_LOCATION("ACCESS_FINE_LOCATION is denied"),
        ABF_ERROR_CODE_FAILED_NETWORK("Network error."),
        ABF_ERROR_CODE_NOT_GROUPED_BEACON("Not grouped beacon."),
        ABF_ERROR_CODE_GENERIC("Generic error.");

        ABFErrorCode(String reason) {
            this.reason = reason;
        }

        public String getABFReason() {
            return reason;
        }

        /**
         * Although this field is declared after the constructor, its initializer runs before the
         * constructor body, so the reason assigned there is the value that stays.
         */
        public String reason = null;
    }

    public ABFErrorCode errorCode;
    /**
     * Among the methods shown, only fromVolleyError sets this field; it stays null for the other
     * factories and for a null input there.
     */
    public VolleyError volleyError;

    public ABFErrorCode getErrorCode() { return errorCode; }
    public VolleyError getVolleyError() { return volleyError; }

    public ABFError(ABFErrorCode errorCode) {
        super(errorCode.getABFReason());
        this.errorCode = errorCode;
        this.volleyError = null;
    }

    /**
     * Leaves volleyError at its default null. The given message, not the code's reason, becomes
     * getMessage().
     */
    public ABFError(ABFErrorCode errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public static ABFError fromCode(ABFErrorCode errorCode) {
        return new ABFError(errorCode);
    }

    /**
     * The message is the error's own; the reason on the shared enum constant stays as it is.
     */
    public static ABFError fromCodeWithMessage(ABFErrorCode errorCode, String message) {
        return new ABFError(errorCode, message);
    }

    /**
     * A null input gives GENERIC. Otherwise the code starts as FAILED_NETWORK, which is kept when
     * there is no HTTP response at all.
     */
    public static ABFError fromVolleyError(VolleyError volleyError) {
        ABFError abfError;
        if (volleyError == null) {
            abfError = new ABFError(ABFErrorCode.ABF_ERROR_CODE_GENERIC);
        }
        else {
            ABFErrorCode code = ABFErrorCode.ABF_ERROR_CODE_FAILED_NETWORK;
            if (volleyError.networkResponse != null) {
                JSONObject errorObj = null;
                String message = null;
                // If the body does not decode or parse as JSON, message stays null, and then only
                // a status of 400 changes the code.
                try {
                    byte[] data = volleyError.networkResponse.data;
                    String dataStr = new String(data, "UTF-8");
                    errorObj = new JSONObject(dataStr);
                    message = AbfUtils.getJsonString(errorObj, "message");
                } catch (UnsupportedEncodingException uee) {
                    AbfLog.error("get message UnsupportedEncodingException");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // HTTPステータスとサーバのメッセージからエラーコードを決定
                switch(volleyError.networkResponse.statusCode) {
                // Each status reacts only to its exact message strings. For example, 404 with
                // "NoCampaign" gives NOT_FOUND, while 404 with an unlisted message keeps
                // FAILED_NETWORK.
                case 404:
                    if (message != null) {
                        if (message.equals("serverE.account.notFoundAccount")) {
                            code = ABFErrorCode.ABF_ERROR_CODE_INVALID_ACCOUNT;
                        }
                        else if (message.equals("serverE.notFound") || message.equals("NoCampaign")) {
                            code = ABFErrorCode.ABF_ERROR_CODE_NOT_FOUND;
                        }
                        else if (message.equals("NotFoundBeacon")) {
                            code = ABFErrorCode.ABF_ERROR_CODE_INVALID_BEACON;
                        }
                        else if (message.equals("NotFoundBeaconGroup")) {
                            code = ABFErrorCode.ABF_ERROR_CODE_NOT_GROUPED_BEACON;
                        }
                    }
                    break;
                case 403:
                    if (message != null) {
                        if (message.equals("serverE.account.expiration")) {
                            code = ABFErrorCode.ABF_ERROR_CODE_ACCOUNT_EXPIRED;
                        } else if (message.equals("serverE.account.locked")) {
                            code = ABFErrorCode.ABF_ERROR_CODE_ACCOUNT_LOCKED;
                        }
                    }
                    break;
                case 500:
                    if (message != null) {
                        if (message.equals("serverE.internalError")) {
                            code = ABFErrorCode.ABF_ERROR_CODE_SERVER_ERROR;
                        }
                    }
                    break;
                case 401:
                    if (message != null) {
                        if (message.equals("serverE.invalidAccessToken")) {
                            code = ABFErrorCode.ABF_ERROR_CODE_INVALID_ACCESS_TOKEN;
                        }
                    }
                    break;
                // 400 is the only status mapped without looking at the message.
                case 400:
                    code = ABFErrorCode.ABF_ERROR_CODE_BAD_REQUEST;
                    break;
                // Any other status, such as 502, keeps FAILED_NETWORK even when a response body is
                // present.
                default:
                    break;
                }
            }
            abfError = new ABFError(code);
        }
        // The Volley error is attached in both branches, so a null input leaves volleyError null.
        abfError.volleyError = volleyError;
        return abfError;
    }
}
