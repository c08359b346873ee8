// Stand-in for the vCard library's VCardException: the text is not a readable vCard.
package com.android.vcard.exception;

public class VCardException extends Exception {

    public VCardException(String message) {
        super(message);
    }
}
