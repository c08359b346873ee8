// Stand-in for the User Messaging Platform's ConsentForm. show() stands for the user's answer: the status becomes
// OBTAINED and the dismissed listener is called with no error.
package com.google.android.ump;

import android.app.Activity;

public class ConsentForm {

    ConsentForm() {
    }

    public void show(Activity activity, OnConsentFormDismissedListener listener) {
        UserMessagingPlatform.preferences(activity).edit()
                .putInt(UserMessagingPlatform.STATUS_KEY, ConsentInformation.ConsentStatus.OBTAINED).apply();
        listener.onConsentFormDismissed(null);
    }

    public interface OnConsentFormDismissedListener {

        void onConsentFormDismissed(FormError formError);
    }
}
