// Stand-in for Google Play services' GoogleAuthUtil, the token service that sign-in is part of (not rebuilt):
// getToken gives a fresh access token for a Google account that is on the device and refuses any other; no
// token is kept, so clearToken has nothing to drop. The Drive client's credential calls both.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.util.UUID;

public final class GoogleAuthUtil {

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope) throws GoogleAuthException {
        for (Account account : AccountManager.get(context).getAccountsByType("com.google")) {
            if (account.name.equals(accountName)) {
                return UUID.randomUUID().toString();
            }
        }
        throw new GoogleAuthException("BadUsername: " + accountName + " is not a Google account on this device");
    }

    public static void clearToken(Context context, String token) {
    }
}
