/*
 * Common base type of the check events, extending the bus Event.
 */
package check;

import events.Event;

public abstract class CheckEvent extends Event {
}
