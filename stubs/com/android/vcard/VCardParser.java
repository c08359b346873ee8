// Stand-in for the vCard library's VCardParser: reads vCard text of one version with ez-vcard and hands
// each card to its interpreters.
package com.android.vcard;

import ezvcard.VCard;
import ezvcard.VCardVersion;
import ezvcard.io.ParseWarning;
import ezvcard.io.text.VCardReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.android.vcard.exception.VCardException;
import com.android.vcard.exception.VCardVersionException;

public abstract class VCardParser {

    /** ez-vcard's warning code for a line it had to skip (no colon, bad quoted-printable, unknown version...). */
    private static final int SKIPPED_LINE = 27;

    private final VCardVersion version;
    private final List<VCardInterpreter> interpreters = new ArrayList<VCardInterpreter>();
    private boolean canceled;

    VCardParser(VCardVersion version) {
        this.version = version;
    }

    public void addInterpreter(VCardInterpreter interpreter) {
        interpreters.add(interpreter);
    }

    /**
     * Reads every card first, so a card of another version or a broken line reaches no interpreter.
     */
    public void parse(InputStream in) throws IOException, VCardException {
        VCardReader reader = new VCardReader(new InputStreamReader(in, StandardCharsets.UTF_8), version);
        List<VCard> cards = new ArrayList<VCard>();
        VCard card;
        while ((card = reader.readNext()) != null) {
            if (card.getVersion() != version) {
                throw new VCardVersionException("vCard " + card.getVersion().getVersion() + " is not "
                        + version.getVersion());
            }
            for (ParseWarning warning : reader.getWarnings()) {
                if (warning.getCode() != null && warning.getCode() == SKIPPED_LINE) {
                    throw new VCardException(warning.toString());
                }
            }
            cards.add(card);
        }
        if (cards.isEmpty()) {
            throw new VCardException("No vCard found");
        }
        for (VCard each : cards) {
            // Cancel is seen only between cards, after the whole stream has already been read and
            // checked; the library's parser stops reading the stream itself.
            if (canceled) {
                return;
            }
            for (VCardInterpreter interpreter : interpreters) {
                interpreter.onCard(each);
            }
        }
    }

    /** Stops handing cards to the interpreters. */
    public void cancel() {
        canceled = true;
    }
}
