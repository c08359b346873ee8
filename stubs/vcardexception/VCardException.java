// Stand-in for the vCard library's vcardexception.VCardException: the text is not a readable vCard.
package vcardexception;

public class VCardException extends Exception {

    public VCardException(String message) {
        super(message);
    }
}
