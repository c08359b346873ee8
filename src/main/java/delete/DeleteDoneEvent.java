/*
 * DeleteEvent that carries a boolean outcome given at construction.
 */
package delete;

public class DeleteDoneEvent extends DeleteEvent {

    private final boolean done;

    public DeleteDoneEvent(boolean done) {
        this.done = done;
    }
}
