// Stand-in for Google Sign-In's GoogleSignInOptions: A the default sign-in options; the Builder's b() (ask for
// the email: the account always carries it here), requestScopes and a() (build). The scopes are not asked for
// here: the Drive client's credential asks the token stand-in (GoogleAuthUtil) for its own.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

public class GoogleSignInOptions {

    public static final GoogleSignInOptions A = new GoogleSignInOptions();

    private GoogleSignInOptions() {
    }

    public static class Builder {

        public Builder(GoogleSignInOptions options) {
        }

        public Builder b() {
            return this;
        }

        public Builder requestScopes(Scope scope) {
            return this;
        }

        public GoogleSignInOptions a() {
            return new GoogleSignInOptions();
        }
    }
}
