// Stand-in for the vCard library's VCardParser_V21: the parser for vCard 2.1 text.
package com.android.vcard;

import ezvcard.VCardVersion;

public class VCardParser_V21 extends VCardParser {

    /**
     * Unlike the library's class, there is no constructor taking a vCard type.
     */
    public VCardParser_V21() {
        super(VCardVersion.V2_1);
    }
}
