// Stand-in for the vCard library's VCardParser_V40: the parser for vCard 4.0 text.
package com.android.vcard;

import ezvcard.VCardVersion;

public class VCardParser_V40 extends VCardParser {

    /** The type is not needed: ez-vcard takes charsets and name order from the text itself. */
    public VCardParser_V40(int vcardType) {
        super(VCardVersion.V4_0);
    }
}
