// Stand-in for the vCard library's VCardComposer: reads the selected contacts out of ContactsContract one by
// one and writes each as a vCard (2.1 or 3.0) with ez-vcard.
package com.android.vcard;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.VCardVersion;
import ezvcard.parameter.EmailType;
import ezvcard.parameter.TelephoneType;
import ezvcard.property.Telephone;

import java.util.List;

public class VCardComposer {

    private final ContentResolver resolver;
    private final VCardVersion version;
    private Cursor contacts;

    public VCardComposer(Context context, int vcardType) {
        resolver = context.getContentResolver();
        version = vcardType == VCardConfig.VCARD_TYPE_V21_GENERIC ? VCardVersion.V2_1 : VCardVersion.V3_0;
    }

    /** Selects the contacts; false when the query fails. An empty selection is at its end at once. */
    public boolean init(String selection, String[] selectionArgs) {
        contacts = resolver.query(Contacts.CONTENT_URI, new String[]{Contacts._ID}, selection, selectionArgs,
                Contacts._ID);
        if (contacts == null) {
            return false;
        }
        // An empty result still gives true here, while the library's init returns false when no
        // contact matches.
        contacts.moveToFirst();
        return true;
    }

    public int getCount() {
        return contacts.getCount();
    }

    public boolean isAfterLast() {
        return contacts.isAfterLast();
    }

    /** The vCard of the current contact; moves on to the next one. */
    public String createOneEntry() {
        String contactId = contacts.getString(0);
        contacts.moveToNext();
        // Only name, phone, email, organization and note rows go into the card, while the library
        // also writes addresses, nicknames, websites, events, photos, IM and other kinds.
        VCard card = new VCard();
        Cursor data = resolver.query(Data.CONTENT_URI, null, Data.CONTACT_ID + " = ?", new String[]{contactId},
                Data._ID);
        while (data.moveToNext()) {
            String mimeType = data.getString(data.getColumnIndexOrThrow(Data.MIMETYPE));
            if (StructuredName.CONTENT_ITEM_TYPE.equals(mimeType)) {
                ezvcard.property.StructuredName n = new ezvcard.property.StructuredName();
                n.setGiven(get(data, StructuredName.GIVEN_NAME));
                n.setFamily(get(data, StructuredName.FAMILY_NAME));
                addIfSet(n.getAdditionalNames(), get(data, StructuredName.MIDDLE_NAME));
                addIfSet(n.getPrefixes(), get(data, StructuredName.PREFIX));
                addIfSet(n.getSuffixes(), get(data, StructuredName.SUFFIX));
                card.setStructuredName(n);
                card.setFormattedName(get(data, StructuredName.DISPLAY_NAME));
            } else if (Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
                int type = data.getInt(data.getColumnIndexOrThrow(Phone.TYPE));
                Telephone tel = new Telephone(get(data, Phone.NUMBER));
                if (type == Phone.TYPE_FAX_HOME || type == Phone.TYPE_FAX_WORK) {
                    tel.getTypes().add(TelephoneType.FAX);
                }
                tel.getTypes().add(type == Phone.TYPE_MOBILE ? TelephoneType.CELL
                        : type == Phone.TYPE_HOME || type == Phone.TYPE_FAX_HOME ? TelephoneType.HOME
                        : type == Phone.TYPE_WORK || type == Phone.TYPE_FAX_WORK ? TelephoneType.WORK
                        : type == Phone.TYPE_PAGER ? TelephoneType.PAGER : TelephoneType.VOICE);
                card.addTelephoneNumber(tel);
            } else if (Email.CONTENT_ITEM_TYPE.equals(mimeType)) {
                int type = data.getInt(data.getColumnIndexOrThrow(Email.TYPE));
                card.addEmail(get(data, Email.ADDRESS), type == Email.TYPE_HOME ? EmailType.HOME
                        : type == Email.TYPE_WORK ? EmailType.WORK : EmailType.INTERNET);
            } else if (Organization.CONTENT_ITEM_TYPE.equals(mimeType)) {
                if (get(data, Organization.COMPANY) != null) {
                    card.setOrganization(get(data, Organization.COMPANY));
                }
                if (get(data, Organization.TITLE) != null) {
                    card.addTitle(get(data, Organization.TITLE));
                }
            } else if (Note.CONTENT_ITEM_TYPE.equals(mimeType)) {
                card.addNote(get(data, Note.NOTE));
            }
        }
        data.close();
        return Ezvcard.write(card).version(version).prodId(false).go();
    }

    public void terminate() {
        if (contacts != null) {
            contacts.close();
        }
    }

    private static String get(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    private static void addIfSet(List<String> list, String value) {
        if (value != null) {
            list.add(value);
        }
    }
}
