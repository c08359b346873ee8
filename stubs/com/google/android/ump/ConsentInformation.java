// Stand-in for the User Messaging Platform's ConsentInformation. An update always succeeds as for a user who needs
// consent: status REQUIRED until the form has been answered, then OBTAINED, which is kept on later runs; a form is
// available either way.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

public class ConsentInformation {

    private final Context context;

    ConsentInformation(Context context) {
        this.context = context;
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener successListener, OnConsentInfoUpdateFailureListener failureListener) {
        if (getConsentStatus() != ConsentStatus.OBTAINED) {
            UserMessagingPlatform.preferences(context).edit()
                    .putInt(UserMessagingPlatform.STATUS_KEY, ConsentStatus.REQUIRED).apply();
        }
        // The success listener runs before the call returns; the real update reports back
        // asynchronously.
        successListener.onConsentInfoUpdateSuccess();
    }

    public int getConsentStatus() {
        return UserMessagingPlatform.preferences(context)
                .getInt(UserMessagingPlatform.STATUS_KEY, ConsentStatus.UNKNOWN);
    }

    public boolean isConsentFormAvailable() {
        return true;
    }

    /**
     * The library's NOT_REQUIRED status is absent, since no update here ever yields it.
     */
    public interface ConsentStatus {

        int UNKNOWN = 0;
        int REQUIRED = 2;
        int OBTAINED = 3;
    }

    public interface OnConsentInfoUpdateSuccessListener {

        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {

        void onConsentInfoUpdateFailure(FormError formError);
    }
}
