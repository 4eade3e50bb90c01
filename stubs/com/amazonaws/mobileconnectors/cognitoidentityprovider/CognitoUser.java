package com.amazonaws.mobileconnectors.cognitoidentityprovider;

import android.os.Handler;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.AuthenticationHandler;

/**
 * Stand-in for the AWS Cognito user pool SDK's CognitoUser: a user of a {@link CognitoUserPool}.
 * Handler calls are posted to the main thread.
 */
public class CognitoUser {

    private final CognitoUserPool pool;
    private final String userId;

    CognitoUser(CognitoUserPool pool, String userId) {
        this.pool = pool;
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Reports the cached session if it is still valid; otherwise asks the handler for sign-in
     * details, and signing in follows when it continues the continuation.
     */
    public void getSessionInBackground(final AuthenticationHandler handler) {
        Handler main = new Handler(pool.getContext().getMainLooper());
        final CognitoUserSession cached = pool.cachedSession(userId);
        if (cached != null && cached.isValid()) {
            main.post(() -> handler.onSuccess(cached, null));
            return;
        }
        final AuthenticationContinuation continuation = new AuthenticationContinuation(this, handler);
        main.post(() -> handler.getAuthenticationDetails(continuation, userId));
    }

    /**
     * Signs in with the details (called by AuthenticationContinuation.continueTask) and reports
     * the new session; details without a user name or password give onFailure.
     */
    public void authenticate(AuthenticationDetails details, final AuthenticationHandler handler) {
        Handler main = new Handler(pool.getContext().getMainLooper());
        if (details == null || details.getUserId() == null || details.getPassword() == null) {
            main.post(() -> handler.onFailure(new IllegalArgumentException("authentication details not set")));
            return;
        }
        final CognitoUserSession session = pool.signIn(userId, details.getUserId());
        main.post(() -> handler.onSuccess(session, null));
    }
}
