/*
 * Empty AddEvent subtype whose type alone marks the start of a write.
 */
package events;

public class AddStartedEvent extends AddEvent {
}
