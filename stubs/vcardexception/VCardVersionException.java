// Stand-in for the vCard library's vcardexception.VCardVersionException: the text is a vCard of another version.
package vcardexception;

public class VCardVersionException extends VCardException {

    public VCardVersionException(String message) {
        super(message);
    }
}
