// Stand-in for Google Sign-In's GoogleSignIn (no token service): the account comes from the sign-in result
// intent, its name in AccountManager.KEY_ACCOUNT_NAME. The account last signed in is kept in the app's
// SharedPreferences, through the context given to getClient.
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import j4.h_2;

public class GoogleSignIn {

    /** Status of a sign-in that gave no account. */
    private static final int SIGN_IN_FAILED = 12500;

    private static Context context;

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("google_sign_in_stand_in", Context.MODE_PRIVATE);
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        GoogleSignIn.context = context.getApplicationContext();
        return new GoogleSignInClient();
    }

    public static h_2<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data != null ? data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME) : null;
        if (email == null) {
            return new h_2<>(null, new b3.b_2(SIGN_IN_FAILED, "The sign-in result has no account"));
        }
        if (context != null) {
            preferences(context).edit().putString("account_name", email).apply();
        }
        return new h_2<>(new GoogleSignInAccount(email), null);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        String email = preferences(context).getString("account_name", null);
        return email != null ? new GoogleSignInAccount(email) : null;
    }
}
