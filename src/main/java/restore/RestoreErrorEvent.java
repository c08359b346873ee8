/*
 * RestoreEvent carrying the exception that stopped a restore, read through getError().
 */
package restore;

public class RestoreErrorEvent extends RestoreEvent {

    private final Exception error;

    public RestoreErrorEvent(Exception error) {
        this.error = error;
    }

    public Exception getError() {
        return error;
    }
}
