// Stand-in for the vCard library's VCardSourceDetector: estimates the vCard type (2.1 or 3.0) of the cards
// it is shown.
package com.android.vcard;

import ezvcard.VCard;
import ezvcard.VCardVersion;

public class VCardSourceDetector implements VCardInterpreter {

    private int type = VCardConfig.VCARD_TYPE_V21_GENERIC;

    @Override
    public void onCard(VCard card) {
        // Only the last card's version counts; the library also guesses vendor variants from the
        // properties.
        type = card.getVersion() == VCardVersion.V3_0
                ? VCardConfig.VCARD_TYPE_V30_GENERIC : VCardConfig.VCARD_TYPE_V21_GENERIC;
    }

    public int getEstimatedType() {
        return type;
    }
}
