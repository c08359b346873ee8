// Stand-in for the vCard library's VCardEntryCommitter: writes each entry into ContactsContract, a RawContacts
// row (in the entry's account, if any) and its Data rows.
package com.android.vcard;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

public class VCardEntryCommitter {

    private final ContentResolver resolver;

    public VCardEntryCommitter(ContentResolver resolver) {
        this.resolver = resolver;
    }

    void onEntry(VCardEntry entry) {
        ContentValues rawContact = new ContentValues();
        if (entry.account != null) {
            rawContact.put(RawContacts.ACCOUNT_NAME, entry.account.name);
            rawContact.put(RawContacts.ACCOUNT_TYPE, entry.account.type);
        }
        // Each row is inserted with its own call as soon as the entry arrives; the library's
        // committer gathers operations and applies them in batches.
        long rawContactId = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI, rawContact));
        for (ContentValues row : entry.rows) {
            ContentValues values = new ContentValues(row);
            values.put(Data.RAW_CONTACT_ID, rawContactId);
            resolver.insert(Data.CONTENT_URI, values);
        }
    }
}
