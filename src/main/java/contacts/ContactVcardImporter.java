/*
 * Imports one vCard string into the contacts provider, using the resolver and optional account
 * taken at construction. importVcard first parses with the 2.1 parser and, on a version error,
 * re-parses with the 3.0 parser; both feed a shared source detector. It then rewinds the bytes and
 * builds an entry constructor from the detected type, plus the account when one was given. A
 * committer on that constructor writes the entries through the resolver, and a fresh parser of the
 * detected version runs the second pass.
 */
package contacts;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import com.android.vcard.VCardEntryCommitter;
import com.android.vcard.VCardEntryConstructor;
import com.android.vcard.VCardParser;
import com.android.vcard.VCardParser_V21;
import com.android.vcard.VCardParser_V30;
import com.android.vcard.VCardSourceDetector;

import com.android.vcard.exception.VCardException;
import com.android.vcard.exception.VCardVersionException;

public class ContactVcardImporter {

    private final VCardParser vcard21Parser;
    private final VCardParser vcard30Parser;

    private final VCardSourceDetector sourceDetector;

    private final ContentResolver resolver;
    /**
     * Stays null when the constructor gets a null account, which makes importVcard build a
     * constructor without an account.
     */
    private Account account;

    public ContactVcardImporter(Context context, Account account) {
        resolver = context.getContentResolver();

        vcard21Parser = new VCardParser_V21();
        vcard30Parser = new VCardParser_V30();

        sourceDetector = new VCardSourceDetector();

        vcard21Parser.addInterpreter(sourceDetector);
        vcard30Parser.addInterpreter(sourceDetector);

        if (account != null) {
            this.account = account;
        }
    }

    /**
     * Returns false on a version, read or parse failure and true otherwise; a null vcard throws a
     * NullPointerException, which is not caught here.
     */
    public boolean importVcard(String vcard) {
        try {

            // getBytes uses the platform default charset, so the bytes follow that encoding rather
            // than one declared in the vCard.
            final ByteArrayInputStream bs = new ByteArrayInputStream(vcard.getBytes());
            VCardParser vcardParser;
            try {
                // Marks position 0 so each reset returns to the start; ByteArrayInputStream
                // ignores the read limit.
                bs.mark(0);
                try {
                    vcard21Parser.parse(bs);
                    vcardParser = vcard21Parser;
                } catch (VCardVersionException pe) {

                    // Rewinds so the 3.0 parser sees the whole input, not what the 2.1 attempt
                    // left unread.
                    bs.reset();
                    try {
                        vcard30Parser.parse(bs);
                    } catch (VCardVersionException pe2) {
                        Log.e("ContactVcardImporter", "Failed detecting vcard version");
                        return false;
                    }
                    vcardParser = vcard30Parser;

                } finally {
                    try {
                        // Closing a ByteArrayInputStream has no effect, which is why the reset
                        // below still works after this close.
                        bs.close();
                    } catch (IOException ioe) {
                        // Ignore
                    }
                }
                String version = String.format("Vcard version %s", vcardParser == vcard21Parser ? "2.1" : "3.0");
                Log.d("ContactVcardImporter", version);

                bs.reset();

                VCardEntryConstructor builder;
                if (account != null) {
                    builder = new VCardEntryConstructor(sourceDetector.getEstimatedType(), account);
                } else {
                    builder = new VCardEntryConstructor(sourceDetector.getEstimatedType());
                }

                builder.addEntryHandler(new VCardEntryCommitter(resolver));

                // A new parser is used so the second pass carries only the builder, not the source
                // detector attached to the detection parsers.
                if (vcardParser == vcard21Parser) {
                    vcardParser = new VCardParser_V21();
                } else {
                    vcardParser = new VCardParser_V30();
                }

                vcardParser.addInterpreter(builder);
                vcardParser.parse(bs);

            } catch (IOException ioe) {
                Log.e("ContactVcardImporter", "Failed reading vcard data", ioe);
                return false;

            }

        } catch (VCardException pe2) {
            Log.e("ContactVcardImporter", "Error parsing vcard", pe2);

            return false;
        }
        return true;
    }


}
