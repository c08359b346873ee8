/*
 * Empty RestoreEvent subtype whose type alone signals that a restore began.
 */
package restore;

public class RestoreBeginEvent extends RestoreEvent {
}
