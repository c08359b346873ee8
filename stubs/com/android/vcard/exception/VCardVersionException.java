// Stand-in for the vCard library's VCardVersionException: the text is a vCard of another version.
package com.android.vcard.exception;

public class VCardVersionException extends VCardException {

    public VCardVersionException(String message) {
        super(message);
    }
}
