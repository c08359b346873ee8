// Stand-in for the vCard library's VCardConfig: the vCard types the callers name.
package com.android.vcard;

public class VCardConfig {

    public static final int VCARD_TYPE_V21_GENERIC = -1073741824;
    public static final int VCARD_TYPE_V30_GENERIC = -1073741823;
}
