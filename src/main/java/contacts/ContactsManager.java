/*
 * Deletes contacts from the contacts provider and holds vCard parsers wired to an entry
 * constructor, a committer and an entry counter. The constructor dereferences context to build the
 * committer, so context must not be null. It attaches one builder and one counter to each of the
 * 2.1, 3.0 and 4.0 parsers, and the builder's entries go to the committer. deleteContacts either
 * collects the contact ids of one account's live raw contacts through getRawContactIds or selects
 * every contact. It then deletes each match by lookup key and reports progress to the listener.
 */
package contacts;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.regex.Pattern;

import com.android.vcard.VCardConfig;
import com.android.vcard.VCardEntry;
import com.android.vcard.VCardEntryCommitter;
import com.android.vcard.VCardEntryConstructor;
import com.android.vcard.VCardEntryCounter;
import com.android.vcard.VCardParser;
import com.android.vcard.VCardParser_V21;
import com.android.vcard.VCardParser_V30;
import com.android.vcard.VCardParser_V40;
import com.android.vcard.VCardSourceDetector;

public class ContactsManager {

    private final Context context;
    private final ContentResolver resolver;

    final VCardEntryCounter entryCounter = new VCardEntryCounter();
    /**
     * Lazy matching with DOTALL makes each match one BEGIN:VCARD to END:VCARD block, even across
     * line breaks, rather than one match spanning several cards.
     */
    final Pattern vcardPattern = Pattern.compile("(BEGIN:VCARD.*?END:VCARD)", Pattern.DOTALL);
    final Pattern digitsPattern = Pattern.compile("(\\d+)");
    final String lineSeparator = System.getProperty("line.separator");

    private final VCardParser vcard21Parser;
    private final VCardParser vcard30Parser;

    VCardParser parser21, parser30, parser40;

    private final VCardSourceDetector sourceDetector;
    final VCardEntryCommitter committer;

    String accountName;
    String accountType;
    VCardEntryConstructor builder;

    /**
     * Parsed vCard entries can be held here between parsing and use.
     */
    private final ArrayList<VCardEntry> pendingEntries = new ArrayList<VCardEntry>();

    public interface ProgressListener {
        void onProgress(int item, int total);
    }

    public ContactsManager(Context context) {
        this(context, null, null);
    }

    public ContactsManager(Context context, String name, String type) {

        this.accountName = name;
        this.accountType = type;
        ContentResolver resolver = null;
        if (context != null) {
            this.context = context;
            resolver = context.getContentResolver();
        } else {
            this.context = null;
        }
        this.resolver = resolver;

        vcard21Parser = new VCardParser_V21();
        vcard30Parser = new VCardParser_V30();

        sourceDetector = new VCardSourceDetector();

        vcard21Parser.addInterpreter(sourceDetector);
        vcard30Parser.addInterpreter(sourceDetector);

        committer = new VCardEntryCommitter(context.getContentResolver());

        parser21 = new VCardParser_V21();
        parser30 = new VCardParser_V30(3);
        parser40 = new VCardParser_V40(4);

        // If either the name or the type is null, the builder gets no account; otherwise it uses
        // the generic 2.1 type and an Account built from both.
        if (name == null || type == null) {
            this.builder = new VCardEntryConstructor();
        } else {
            this.builder = new VCardEntryConstructor(VCardConfig.VCARD_TYPE_V21_GENERIC, new Account(name, type));
        }
        builder.addEntryHandler(committer);
        builder.clear();

        parser21.cancel();
        // The builder and the counter are shared by the three parsers, so whichever version
        // parses, entries reach the committer and the same counter.
        parser21.addInterpreter(builder);
        parser21.addInterpreter(entryCounter);

        parser30.addInterpreter(builder);
        parser30.addInterpreter(entryCounter);

        parser40.addInterpreter(builder);
        parser40.addInterpreter(entryCounter);
    }

    /**
     * Returns the distinct aggregate contact ids of raw contacts that are not flagged deleted and
     * belong to the given account name and type.
     */
    private HashSet<Integer> getRawContactIds(String name, String type) {
        HashSet<Integer> contactIds = new HashSet<Integer>();
        contactIds.clear();
        final Cursor cursor = resolver.query(RawContacts.CONTENT_URI, new String[]{RawContacts.CONTACT_ID},
                RawContacts.DELETED + " = 0 and " + RawContacts.ACCOUNT_NAME + " = ? and " + RawContacts.ACCOUNT_TYPE + " = ?",
                new String[]{name, type}, null
        );
        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                int id = cursor.getInt(0);
                // Several raw contacts can map to one aggregate contact; the set keeps each id
                // once.
                if (!contactIds.contains(id)) {
                    contactIds.add(id);
                }
                cursor.moveToNext();
            }
        }
        cursor.close();
        return contactIds;
    }

    public void deleteContacts(Account account, ProgressListener progressListener) {

        ContentResolver resolver = context.getContentResolver();

        int total = 0;
        final Cursor cur;
        // Filtering by account needs both name and type; otherwise the query below selects all
        // contacts, so all of them are deleted.
        if (account != null && account.name != null && account.type != null) {

            HashSet<Integer> contactIds = getRawContactIds(account.name, account.type);
            // Builds an id list clause; for ids 4, 7 and 9 it becomes "_id in (4,7,9)", with
            // commas only between ids.
            final StringBuilder selection = new StringBuilder(BaseColumns._ID + " in (");
            int n = 0;
            for (Iterator<Integer> iterator = contactIds.iterator(); iterator.hasNext(); n++) {
                int id = iterator.next();
                selection.append(id);
                if (iterator.hasNext()) {
                    selection.append(",");
                }
            }
            selection.append(")");
            // n counts the ids appended; at zero the clause would be an empty list, so no query
            // runs, cur stays null and nothing is deleted.
            if (n > 0) {
                cur = resolver.query(
                        Contacts.CONTENT_URI,
                        new String[]{Contacts.LOOKUP_KEY},
                        selection.toString(),
                        null, null);
            } else {
                cur = null;
            }


        } else {
            cur = resolver.query(
                    Contacts.CONTENT_URI,
                    new String[]{Contacts.LOOKUP_KEY},
                    null,
                    null, null);
        }

        int count = 0;
        if (null != cur) {
            total = cur.getCount();
            while (cur.moveToNext()) {
                final String lookupKeyValue = cur.getString(cur.getColumnIndex(Contacts.LOOKUP_KEY));
                // Deletes the aggregated contact found by its lookup key; count tracks deletions
                // for progress and the final log.
                resolver.delete(Uri.withAppendedPath(Contacts.CONTENT_LOOKUP_URI, lookupKeyValue), null,
                        null);
                count++;

                // Report progress every 25 deletions
                if (count % 25 == 0) {

                    progressListener.onProgress(count, total);
                }
            }

            cur.close();

        }

        Log.d("Utils", "Contacts deletes! Deleted: " + count + " contacts");

    }
}
