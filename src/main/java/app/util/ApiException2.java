package app.util;

/**
 * A simple exception for reporting API errors.
 */
public class ApiException2 extends Exception {

    // A more detailed error type.
    public static enum ErrorCode {
        UNAUTHORIZED_ERROR(1),
        CLIENT_ERROR(2),
        SERVER_ERROR(3),
        NETWORK_ERROR(4),
        INVALID_RESULT_TYPE(5),
        NETWORK_NOT_REACHABLE(6),
        PARSER_ERROR(7),
        INVALID_ID_PASSWORD(501),
        SC_FORBIDDEN(403),
        INVALID(-1);

        public int code;

        ErrorCode(final int code) {
            this.code = code;
        }
    }

    public ErrorCode code;

    public ApiException2(final ErrorCode code) {
        this.code = code;
    }

    /**
     * Any code that matches no constant, including -1, falls back to INVALID. The first constant
     * whose code matches wins, so code values must stay unique.
     */
    public static ApiException2 fromCode(final int code) {
        ErrorCode value = ErrorCode.INVALID;
        for (ErrorCode e : ErrorCode.values()) {
            if (e.code == code) {
                value = e;
                break;
            }
        }

        final ApiException2 exception = new ApiException2(value);
        exception.code = value;
        return exception;
    }

    public static ApiException2 networkError() {
        return new ApiException2(ErrorCode.NETWORK_ERROR);
    }

    public static ApiException2 networkFailure() {
        return new ApiException2(ErrorCode.NETWORK_ERROR);
    }

    public static ApiException2 unauthorized() {
        return new ApiException2(ErrorCode.UNAUTHORIZED_ERROR);
    }

    /**
     * The error given to listeners when a failure is not an ApiException2. Like networkError(),
     * which the other requesters use in the same place, it is a NETWORK_ERROR.
     */
    public static ApiException2 defaultError() {
        return new ApiException2(ErrorCode.NETWORK_ERROR);
    }

    /**
     * Maps an HTTP status of the CRM API: 403 is the auth failure SC_FORBIDDEN, 401 is
     * UNAUTHORIZED_ERROR, 501 is the server's answer to a wrong ID or password, other 4xx are
     * CLIENT_ERROR, other 5xx SERVER_ERROR, and anything else INVALID.
     */
    public static ApiException2 fromHttpStatus(final int status) {
        ErrorCode value;
        if (status == 403) {
            value = ErrorCode.SC_FORBIDDEN;
        } else if (status == 401) {
            value = ErrorCode.UNAUTHORIZED_ERROR;
        } else if (status == 501) {
            value = ErrorCode.INVALID_ID_PASSWORD;
        } else if (status >= 400 && status < 500) {
            value = ErrorCode.CLIENT_ERROR;
        } else if (status >= 500 && status < 600) {
            value = ErrorCode.SERVER_ERROR;
        } else {
            value = ErrorCode.INVALID;
        }
        return new ApiException2(value);
    }

    /**
     * Both the 403 constant and UNAUTHORIZED_ERROR count as authentication failures. Every other
     * code, INVALID included, does not.
     */
    public boolean isAuthFailure() {
        return code.equals(ErrorCode.SC_FORBIDDEN) || code.equals(ErrorCode.UNAUTHORIZED_ERROR);
    }

    /**
     * Same as isAuthFailure(): the access token was refused and the user must log in again.
     */
    public boolean isTokenError() {
        return isAuthFailure();
    }
}
