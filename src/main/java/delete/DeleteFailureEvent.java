/*
 * DeleteEvent carrying the exception of a failed delete, read back through getError().
 */
package delete;

public class DeleteFailureEvent extends DeleteEvent {

    private final Exception error;

    public DeleteFailureEvent(Exception error) {
        this.error = error;
    }

    public Exception getError() {
        return error;
    }
}
