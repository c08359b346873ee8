// Stand-in for the User Messaging Platform's ConsentRequestParameters and their Builder. Nothing reads them: the
// update always plays a user who needs consent.
package com.google.android.ump;

public class ConsentRequestParameters {

    private ConsentRequestParameters() {
    }

    public static class Builder {

        /**
         * Ignores the flag, where the real builder keeps it for the consent request.
         */
        public Builder setTagForUnderAgeOfConsent(boolean underAgeOfConsent) {
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
