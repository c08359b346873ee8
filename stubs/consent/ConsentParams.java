// Stand-in for the user-consent SDK's request parameters and their Builder, under the names StartFragment
// uses. Nothing reads them: the update always plays a user who needs consent.
package consent;

public class ConsentParams {

    private ConsentParams() {
    }

    public static class Builder {

        public Builder setTagged(boolean underAgeOfConsent) {
            return this;
        }

        public ConsentParams build() {
            return new ConsentParams();
        }
    }
}
