/*
 * Common base type of the restore events, extending the bus Event.
 */
package restore;

import events.Event;

public abstract class RestoreEvent extends Event {
}
