// Stand-in for the vCard library's VCardEntryCounter: counts the cards a parser reads.
package com.android.vcard;

import ezvcard.VCard;

public class VCardEntryCounter implements VCardInterpreter {

    /**
     * The count is kept, but unlike the library's counter there is no getCount to read it.
     */
    private int count;

    @Override
    public void onCard(VCard card) {
        count++;
    }
}
