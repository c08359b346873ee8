// Stand-in for the User Messaging Platform's entry point: the consent information and consent form loading. Plays
// a user who needs consent: see ConsentInformation and ConsentForm. The status is kept in the app's
// SharedPreferences, where both read and write it.
package com.google.android.ump;

import android.content.Context;
import android.content.SharedPreferences;

public class UserMessagingPlatform {

    static final String STATUS_KEY = "status";

    static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("consent_stand_in", Context.MODE_PRIVATE);
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation(context.getApplicationContext());
    }

    public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener successListener,
            OnConsentFormLoadFailureListener failureListener) {
        // Calls back at once on the caller's thread and never uses failureListener, whereas the
        // real platform loads the form asynchronously and may report failure.
        successListener.onConsentFormLoadSuccess(new ConsentForm());
    }

    public interface OnConsentFormLoadSuccessListener {

        void onConsentFormLoadSuccess(ConsentForm consentForm);
    }

    public interface OnConsentFormLoadFailureListener {

        void onConsentFormLoadFailure(FormError formError);
    }
}
