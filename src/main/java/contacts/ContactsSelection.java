/*
 * Exports contacts one vCard 3.0 string at a time through a VCardComposer. Call queryVisible to
 * set the row filter, then call getVcard while moveToNext returns true, and call close at the end.
 * moveToNext only checks position: each getVcard call is what advances the composer.
 */
package contacts;

import android.content.Context;

import com.android.vcard.VCardComposer;
import com.android.vcard.VCardConfig;

public class ContactsSelection {

    private VCardComposer source;

    public ContactsSelection(Context context) {
        source = new VCardComposer(context, VCardConfig.VCARD_TYPE_V30_GENERIC);
    }

    public int getCount() {
        return this.source.getCount();
    }

    public boolean moveToNext() {
        return !this.source.isAfterLast();
    }

    public boolean queryVisible(String sel, String[] args) {

        String where = "in_visible_group=1 OR has_phone_number=1 OR display_name_source = 40";
        // Wrapping both sides in parentheses keeps the built-in OR terms from mixing with the
        // caller's conditions.
        if (sel != null) {
            where = "(" + where + ") AND (" + sel + ")";
        }

        return source.init(where, args);
    }

    public String getVcard() {
        return this.source.createOneEntry();
    }

    public void close() {
        this.source.terminate();
    }
}
