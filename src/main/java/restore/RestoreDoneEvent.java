/*
 * Empty RestoreEvent subtype whose type alone signals that a restore finished.
 */
package restore;

public class RestoreDoneEvent extends RestoreEvent {
}
