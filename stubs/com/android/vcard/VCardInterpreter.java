// Stand-in for the vCard library's interpreter type: what a VCardParser hands each card it reads to.
package com.android.vcard;

import ezvcard.VCard;

public interface VCardInterpreter {

    /**
     * The library's interpreter gets per-entry and per-property callbacks instead of one whole
     * card.
     */
    void onCard(VCard card);
}
