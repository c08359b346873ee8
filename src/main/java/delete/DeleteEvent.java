/*
 * Common base type of the delete events, extending the bus Event.
 */
package delete;

import events.Event;

public abstract class DeleteEvent extends Event {
}
