/*
 * Robolectric tests of vCard import into an account, export of visible contacts and deletion by
 * account, all run against DeviceContactsProvider registered under the contacts authority. add
 * writes one raw contact with a single data row. contacts renders every raw contact as a sorted
 * line of kind|data1|data2 values, so the tests compare whole accounts regardless of insertion
 * order. Import and export are checked together by exporting one account and importing the result
 * into another.
 */
package contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import device.DeviceContactsProvider;

@RunWith(RobolectricTestRunner.class)
public class ContactsJobsTest {

    /**
     * The same layout in vCard 2.1, with bare type parameters, and in 3.0, with TYPE=, using CRLF
     * line ends.
     */
    private static final String V21 = "BEGIN:VCARD\r\nVERSION:2.1\r\nN:Smith;John;;;\r\nFN:John Smith\r\n"
            + "TEL;CELL:+1 555 0100\r\nTEL;HOME:+1 555 0101\r\nEMAIL;INTERNET:john@example.com\r\nEND:VCARD\r\n";
    private static final String V30 = "BEGIN:VCARD\r\nVERSION:3.0\r\nN:Doe;Jane;;;\r\nFN:Jane Doe\r\n"
            + "TEL;TYPE=CELL:+1 555 0200\r\nTEL;TYPE=WORK:+1 555 0201\r\nEMAIL;TYPE=HOME:jane@example.com\r\nEND:VCARD\r\n";
    /**
     * Same account type with different names, so the contacts written to each account can be told
     * apart.
     */
    private static final Account A = new Account("a@example.com", "com.google");
    private static final Account B = new Account("b@example.com", "com.google");

    private Context context;
    private ContentResolver resolver;

    @Before
    public void setUp() {
        // setUp runs before every test, so each test registers a newly created provider before the
        // resolver is used.
        Robolectric.setupContentProvider(DeviceContactsProvider.class, "com.android.contacts");
        context = RuntimeEnvironment.getApplication();
        resolver = context.getContentResolver();
    }

    @Test
    public void importWritesVcards21And30IntoTheAccountAndRejectsOthers() {
        ContactVcardImporter importer = new ContactVcardImporter(context, A);
        assertTrue(importer.importVcard(V21));
        assertTrue(importer.importVcard(V30));
        // data2 holds the type code, for example phone 2 for CELL, 1 for HOME and 3 for WORK, and
        // email 1 for HOME and 3 for INTERNET; for a name it holds the given name.
        assertEquals(List.of(
                "email_v2|jane@example.com|1 name|Jane Doe|Jane phone_v2|+1 555 0200|2 phone_v2|+1 555 0201|3",
                "email_v2|john@example.com|3 name|John Smith|John phone_v2|+1 555 0100|2 phone_v2|+1 555 0101|1"),
                contacts(A));
        // Version 4.0 and a property line without a colon are both rejected, and the count of 2
        // over all accounts shows that neither added a raw contact.
        assertFalse(importer.importVcard(V30.replace("3.0", "4.0")));
        assertFalse(importer.importVcard("BEGIN:VCARD\r\nVERSION:2.1\r\nN:Broken;Line\r\nno colon\r\nEND:VCARD\r\n"));
        assertEquals(2, contacts(null).size());
    }

    @Test
    public void exportGivesOneVcardPerVisibleContactThatImportsBack() {
        ContactVcardImporter importer = new ContactVcardImporter(context, A);
        importer.importVcard(V21);
        importer.importVcard(V30);
        // This account holds only an email row, and the test expects it not to count as a visible
        // contact.
        add(new Account("c@example.com", "com.google"), Email.CONTENT_ITEM_TYPE, "hidden@example.com");
        ContactsSelection selection = new ContactsSelection(context);
        assertTrue(selection.queryVisible(null, null));
        assertEquals(2, selection.getCount());
        ContactVcardImporter back = new ContactVcardImporter(context, B);
        // Every exported card must be version 3.0 and import into B; the equality check below then
        // shows that types and values survive the round trip.
        while (selection.moveToNext()) {
            String vcard = selection.getVcard();
            assertTrue(vcard, vcard.contains("VERSION:3.0"));
            assertTrue(back.importVcard(vcard));
        }
        selection.close();
        assertEquals(contacts(A), contacts(B));
    }

    @Test
    public void deleteRemovesTheAccountsContactsOrAllAndReportsEvery25() {
        // Fifty contacts give a total of 50, so progress is expected only at items 25 and 50.
        for (int i = 0; i < 50; i++) {
            add(A, StructuredName.CONTENT_ITEM_TYPE, "A " + i);
        }
        add(B, StructuredName.CONTENT_ITEM_TYPE, "B 1");
        add(null, StructuredName.CONTENT_ITEM_TYPE, "Local 1");
        List<String> progress = new ArrayList<>();
        new ContactsManager(context).deleteContacts(A, (item, total) -> progress.add(item + "/" + total));
        assertEquals(List.of("25/50", "50/50"), progress);
        // Only the data1 column is set by add, so data2 renders as null; the contacts in B and the
        // local contact with no account remain.
        assertEquals(List.of("name|B 1|null", "name|Local 1|null"), contacts(null));
        // A null account deletes every contact, and the data-row check confirms that no orphaned
        // rows are left behind.
        new ContactsManager(context).deleteContacts(null, (item, total) -> progress.add(item + "/" + total));
        assertEquals(0, contacts(null).size());
        assertEquals(0, resolver.query(Data.CONTENT_URI, null, null, null, null).getCount());
    }

    /**
     * A null account leaves out the account columns, which makes a local contact; the new raw
     * contact's id is parsed from the returned URI and links the single data row to it.
     */
    private void add(Account account, String mimeType, String data1) {
        ContentValues raw = new ContentValues();
        if (account != null) {
            raw.put(RawContacts.ACCOUNT_NAME, account.name);
            raw.put(RawContacts.ACCOUNT_TYPE, account.type);
        }
        ContentValues data = new ContentValues();
        data.put(Data.RAW_CONTACT_ID, ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI, raw)));
        data.put(Data.MIMETYPE, mimeType);
        data.put(Data.DATA1, data1);
        resolver.insert(Data.CONTENT_URI, data);
    }

    /** One line per raw contact in the account (all when null): its sorted data rows, kind|data1|data2. */
    private List<String> contacts(Account account) {
        List<String> contacts = new ArrayList<>();
        // A null account means no selection, so every raw contact is returned.
        Cursor raw = resolver.query(RawContacts.CONTENT_URI, new String[]{RawContacts._ID},
                account == null ? null : RawContacts.ACCOUNT_NAME + " = ? AND " + RawContacts.ACCOUNT_TYPE + " = ?",
                account == null ? null : new String[]{account.name, account.type}, null);
        while (raw.moveToNext()) {
            List<String> rows = new ArrayList<>();
            Cursor data = resolver.query(Data.CONTENT_URI, new String[]{Data.MIMETYPE, Data.DATA1, Data.DATA2},
                    Data.RAW_CONTACT_ID + " = ?", new String[]{raw.getString(0)}, null);
            while (data.moveToNext()) {
                // The MIME type is cut after its '/', so the rendered kind is, for example,
                // email_v2; a null column renders as the text null.
                rows.add(data.getString(0).substring(data.getString(0).indexOf('/') + 1) + "|" + data.getString(1)
                        + "|" + data.getString(2));
            }
            data.close();
            // Sorting the rows and then the lines makes the output independent of the order in
            // which the provider returns them.
            Collections.sort(rows);
            contacts.add(String.join(" ", rows));
        }
        raw.close();
        Collections.sort(contacts);
        return contacts;
    }
}
