// Stand-in for the device's contacts provider (authority com.android.contacts), for runs and tests: raw_contacts,
// data and contacts in an in-memory SQLite database. Each raw contact gets its own contact (no aggregation); there
// are no groups, so only contacts outside an account count as in a visible group.
package device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.DisplayNameSources;

import java.util.UUID;

public class DeviceContactsProvider extends ContentProvider {

    private static final int RAW_CONTACTS = 1;
    private static final int DATA = 2;
    private static final int CONTACTS = 3;
    private static final int CONTACT_LOOKUP = 4;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI("com.android.contacts", "raw_contacts", RAW_CONTACTS);
        MATCHER.addURI("com.android.contacts", "data", DATA);
        MATCHER.addURI("com.android.contacts", "contacts", CONTACTS);
        MATCHER.addURI("com.android.contacts", "contacts/lookup/*", CONTACT_LOOKUP);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // The database lives only in memory, so every contact is lost when the process ends,
        // unlike the device provider, which keeps them on disk.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, lookup TEXT, display_name TEXT,"
                + " display_name_source INTEGER NOT NULL DEFAULT 0, in_visible_group INTEGER NOT NULL DEFAULT 0,"
                + " has_phone_number INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
                + " account_name TEXT, account_type TEXT, deleted INTEGER NOT NULL DEFAULT 0)");
        StringBuilder columns = new StringBuilder();
        for (int i = 1; i <= 15; i++) {
            columns.append(", data").append(i);
        }
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, mimetype TEXT,"
                + " is_primary INTEGER NOT NULL DEFAULT 0, is_super_primary INTEGER NOT NULL DEFAULT 0" + columns + ")");
        // The view adds only contact_id to the data rows, while the device provider's Data URI
        // also joins contact columns such as lookup and display_name.
        db.execSQL("CREATE VIEW data_view AS SELECT data.*, raw_contacts.contact_id AS contact_id FROM data"
                + " JOIN raw_contacts ON raw_contacts._id = data.raw_contact_id");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = MATCHER.match(uri);
        if (match == RAW_CONTACTS) {
            ContentValues contact = new ContentValues();
            contact.put("lookup", UUID.randomUUID().toString());
            contact.put("in_visible_group", values.get("account_name") == null ? 1 : 0);
            ContentValues rawContact = new ContentValues(values);
            rawContact.put("contact_id", db.insertOrThrow("contacts", null, contact));
            return ContentUris.withAppendedId(uri, db.insertOrThrow("raw_contacts", null, rawContact));
        }
        if (match != DATA) {
            throw new UnsupportedOperationException("insert " + uri);
        }
        long id = db.insertOrThrow("data", null, values);
        String contactId = "(SELECT contact_id FROM raw_contacts WHERE _id = " + values.getAsLong("raw_contact_id") + ")";
        String mimeType = values.getAsString("mimetype");
        if (Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
            db.execSQL("UPDATE contacts SET has_phone_number = 1 WHERE _id = " + contactId);
        }
        // The contact's display name comes from its best kind of data: name, then organization, phone, email.
        int source = StructuredName.CONTENT_ITEM_TYPE.equals(mimeType) ? DisplayNameSources.STRUCTURED_NAME
                : Organization.CONTENT_ITEM_TYPE.equals(mimeType) ? DisplayNameSources.ORGANIZATION
                : Phone.CONTENT_ITEM_TYPE.equals(mimeType) ? DisplayNameSources.PHONE
                : Email.CONTENT_ITEM_TYPE.equals(mimeType) ? DisplayNameSources.EMAIL : 0;
        // Nickname and phonetic name data never name the contact here, though the device provider
        // ranks them between organization and structured name.
        if (source > 0 && values.getAsString("data1") != null) {
            db.execSQL("UPDATE contacts SET display_name = ?, display_name_source = ? WHERE _id = " + contactId
                    + " AND display_name_source < ?", new Object[]{values.getAsString("data1"), source, source});
        }
        return ContentUris.withAppendedId(uri, id);
    }

    /** Deletes by Contacts.CONTENT_LOOKUP_URI/<lookup key>: the contact, its raw contacts and their data. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (MATCHER.match(uri) != CONTACT_LOOKUP) {
            throw new UnsupportedOperationException("delete " + uri);
        }
        String contactIds = "SELECT _id FROM contacts WHERE lookup = ?";
        String[] key = {uri.getLastPathSegment()};
        db.delete("data", "raw_contact_id IN (SELECT _id FROM raw_contacts WHERE contact_id IN (" + contactIds
                + "))", key);
        db.delete("raw_contacts", "contact_id IN (" + contactIds + ")", key);
        return db.delete("contacts", "lookup = ?", key);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Updates are refused, where the device provider changes rows in place.
        throw new UnsupportedOperationException("update " + uri);
    }

    @Override
    public String getType(Uri uri) {
        // Always null, where the device provider returns each URI's MIME type.
        return null;
    }

    private static String table(Uri uri) {
        switch (MATCHER.match(uri)) {
            case RAW_CONTACTS:
                return "raw_contacts";
            case DATA:
                return "data_view";
            case CONTACTS:
                return "contacts";
            default:
                // Any other URI, contacts/lookup included, is refused for queries, though the
                // device provider serves lookup and many more.
                throw new UnsupportedOperationException("query " + uri);
        }
    }
}
