// Stand-in for the vCard library's vcard.VCardSourceDetector: estimates the vCard type (2.1 or 3.0) of the cards
// it is shown.
package vcard;

import ezvcard.VCard;
import ezvcard.VCardVersion;

public class VCardSourceDetector implements VCardInterpreter {

    private int type = -1073741824;

    @Override
    public void onCard(VCard card) {
        type = card.getVersion() == VCardVersion.V3_0 ? -1073741823 : -1073741824;
    }

    /** -1073741824 for vCard 2.1, -1073741823 for 3.0. */
    public int getEstimatedType() {
        return type;
    }
}
