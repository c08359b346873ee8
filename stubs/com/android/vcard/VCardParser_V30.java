// Stand-in for the vCard library's VCardParser_V30: the parser for vCard 3.0 text.
package com.android.vcard;

import ezvcard.VCardVersion;

public class VCardParser_V30 extends VCardParser {

    public VCardParser_V30() {
        super(VCardVersion.V3_0);
    }

    /** The type is not needed: ez-vcard takes charsets and name order from the text itself. */
    public VCardParser_V30(int vcardType) {
        this();
    }
}
