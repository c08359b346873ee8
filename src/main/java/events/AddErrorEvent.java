/*
 * AddEvent that holds the exception of a failed write, given at construction.
 */
package events;

public class AddErrorEvent extends AddEvent {

    private final Exception error;

    public AddErrorEvent(Exception error) {
        this.error = error;
    }
}
