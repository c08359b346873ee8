/*
 * CheckEvent carrying the exception that stopped a check, read back through getError().
 */
package check;

public class CheckErrorEvent extends CheckEvent {

    private final Exception error;

    public CheckErrorEvent(Exception error) {
        this.error = error;
    }

    public Exception getError() {
        return error;
    }
}
