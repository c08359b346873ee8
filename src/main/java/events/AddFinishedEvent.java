/*
 * Empty AddEvent subtype whose type alone marks the end of a write.
 */
package events;

public class AddFinishedEvent extends AddEvent {
}
