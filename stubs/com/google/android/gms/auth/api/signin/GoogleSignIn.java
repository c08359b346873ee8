// Stand-in for Google Sign-In's GoogleSignIn: the account comes from the sign-in result intent, its name in
// AccountManager.KEY_ACCOUNT_NAME. Its access tokens come from the GoogleAuthUtil stand-in.
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {

    /** Status of a sign-in that gave no account. */
    private static final int SIGN_IN_FAILED = 12500;

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data != null ? data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME) : null;
        if (email == null) {
            return new Task<>(null, new ApiException(SIGN_IN_FAILED, "The sign-in result has no account"));
        }
        return new Task<>(new GoogleSignInAccount(email), null);
    }
}
