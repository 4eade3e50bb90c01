/*
 * Logs out a user account remotely; once the inherited logout completes, it clears the locally
 * stored session and then invokes the caller's callback, if one was given.
 */
package com.talbeza.android.abfsdk;

import android.content.Context;

public class UserLogout extends ABFLogin {
    private Context context;

    public UserLogout(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void logOutRemote(final VoidCallback<Void> callback) {
        super.logOutRemote(new VoidCallback<Void>() {
            @Override
            public Void invoke() {
                clearSession(context);

                if (callback != null) {
                    callback.invoke();
                }
                return null;
            }
        });
    }
}
