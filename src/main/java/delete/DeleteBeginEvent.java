/*
 * Empty DeleteEvent subtype whose type alone signals that a delete began.
 */
package delete;

public class DeleteBeginEvent extends DeleteEvent {
}
