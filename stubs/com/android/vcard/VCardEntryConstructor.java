// Stand-in for the vCard library's VCardEntryConstructor: turns each parsed card into a VCardEntry (for the
// account, if given) and hands it to its entry handlers.
package com.android.vcard;

import android.accounts.Account;

import ezvcard.VCard;

import java.util.ArrayList;
import java.util.List;

public class VCardEntryConstructor implements VCardInterpreter {

    private final Account account;
    private final List<VCardEntryCommitter> handlers = new ArrayList<VCardEntryCommitter>();

    public VCardEntryConstructor() {
        this(VCardConfig.VCARD_TYPE_V21_GENERIC, null);
    }

    public VCardEntryConstructor(int vcardType) {
        this(vcardType, null);
    }

    /** The type is not needed: ez-vcard takes charsets and name order from the text itself. */
    public VCardEntryConstructor(int vcardType, Account account) {
        this.account = account;
    }

    public void addEntryHandler(VCardEntryCommitter handler) {
        handlers.add(handler);
    }

    /** Each card is turned into an entry whole, so no half-built entry is kept to clear. */
    public void clear() {
    }

    @Override
    public void onCard(VCard card) {
        // Handlers only ever get finished entries through onEntry; the library's constructor also
        // calls onStart and onEnd on its handlers, which never happens here.
        VCardEntry entry = new VCardEntry(card, account);
        for (VCardEntryCommitter handler : handlers) {
            handler.onEntry(entry);
        }
    }
}
