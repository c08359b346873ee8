// Stand-in for the vCard library's VCardEntry: one contact read from a card, as the ContactsContract Data rows
// (name, phones, emails, organization, notes) to write for it, and the account to write it into.
package com.android.vcard;

import android.accounts.Account;
import android.content.ContentValues;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;

import ezvcard.VCard;
import ezvcard.parameter.EmailType;
import ezvcard.parameter.TelephoneType;
import ezvcard.property.Telephone;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VCardEntry {

    final Account account;
    final List<ContentValues> rows = new ArrayList<ContentValues>();

    /**
     * This keeps only name, phones, emails, one organization row and notes, while the library's
     * VCardEntry also keeps addresses, nicknames, websites, birthdays, photos, IM and more.
     */
    VCardEntry(VCard card, Account account) {
        this.account = account;
        ezvcard.property.StructuredName n = card.getStructuredName();
        String displayName = card.getFormattedName() != null ? card.getFormattedName().getValue() : null;
        if (n != null || displayName != null) {
            ContentValues name = row(StructuredName.CONTENT_ITEM_TYPE);
            if (n != null) {
                name.put(StructuredName.GIVEN_NAME, n.getGiven());
                name.put(StructuredName.FAMILY_NAME, n.getFamily());
                name.put(StructuredName.MIDDLE_NAME, join(n.getAdditionalNames()));
                name.put(StructuredName.PREFIX, join(n.getPrefixes()));
                name.put(StructuredName.SUFFIX, join(n.getSuffixes()));
                if (displayName == null) {
                    displayName = join(Arrays.asList(join(n.getPrefixes()), n.getGiven(),
                            join(n.getAdditionalNames()), n.getFamily(), join(n.getSuffixes())));
                }
            }
            name.put(StructuredName.DISPLAY_NAME, displayName);
        }
        for (Telephone tel : card.getTelephoneNumbers()) {
            ContentValues phone = row(Phone.CONTENT_ITEM_TYPE);
            phone.put(Phone.NUMBER, tel.getText() != null ? tel.getText() : tel.getUri().getNumber());
            List<TelephoneType> types = tel.getTypes();
            int type = Phone.TYPE_OTHER;
            if (types.contains(TelephoneType.CELL)) {
                type = Phone.TYPE_MOBILE;
            } else if (types.contains(TelephoneType.FAX)) {
                type = types.contains(TelephoneType.HOME) ? Phone.TYPE_FAX_HOME : Phone.TYPE_FAX_WORK;
            } else if (types.contains(TelephoneType.PAGER)) {
                type = Phone.TYPE_PAGER;
            } else if (types.contains(TelephoneType.HOME)) {
                type = Phone.TYPE_HOME;
            } else if (types.contains(TelephoneType.WORK)) {
                type = Phone.TYPE_WORK;
            }
            phone.put(Phone.TYPE, type);
        }
        for (ezvcard.property.Email address : card.getEmails()) {
            ContentValues email = row(Email.CONTENT_ITEM_TYPE);
            email.put(Email.ADDRESS, address.getValue());
            List<EmailType> types = address.getTypes();
            email.put(Email.TYPE, types.contains(EmailType.HOME) ? Email.TYPE_HOME
                    : types.contains(EmailType.WORK) ? Email.TYPE_WORK : Email.TYPE_OTHER);
        }
        if (card.getOrganization() != null || !card.getTitles().isEmpty()) {
            ContentValues organization = row(Organization.CONTENT_ITEM_TYPE);
            if (card.getOrganization() != null && !card.getOrganization().getValues().isEmpty()) {
                // Only the first ORG value goes in; the library's VCardEntry puts the following
                // values into the department column and keeps one organization row per ORG.
                organization.put(Organization.COMPANY, card.getOrganization().getValues().get(0));
            }
            if (!card.getTitles().isEmpty()) {
                organization.put(Organization.TITLE, card.getTitles().get(0).getValue());
            }
        }
        for (ezvcard.property.Note text : card.getNotes()) {
            row(Note.CONTENT_ITEM_TYPE).put(Note.NOTE, text.getValue());
        }
    }

    private ContentValues row(String mimeType) {
        ContentValues values = new ContentValues();
        values.put(Data.MIMETYPE, mimeType);
        rows.add(values);
        return values;
    }

    /** The non-empty parts joined by spaces, null when there are none. */
    private static String join(List<String> parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (part != null && !part.isEmpty()) {
                sb.append(sb.length() > 0 ? " " : "").append(part);
            }
        }
        return sb.length() > 0 ? sb.toString() : null;
    }
}
