/*
 * AddEvent holding an index and a count, both set at construction.
 */
package events;

public class AddProgressEvent extends AddEvent {

    private final int index;
    private final int count;

    public AddProgressEvent(int index, int count) {
        this.index = index;
        this.count = count;
    }
}
