// Stand-in for Google Sign-In's GoogleSignInClient: the sign-in intent is the framework's account chooser
// for Google accounts. Its answer carries the account name in AccountManager.KEY_ACCOUNT_NAME, which
// GoogleSignIn.getSignedInAccountFromIntent reads.
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.content.Intent;

public class GoogleSignInClient {

    GoogleSignInClient() {
    }

    public Intent getSignInIntent() {
        return AccountManager.newChooseAccountIntent(null, null, new String[] { "com.google" },
                null, null, null, null);
    }
}
