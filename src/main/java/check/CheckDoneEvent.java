/*
 * Empty CheckEvent subtype whose type alone signals that a check finished.
 */
package check;

public class CheckDoneEvent extends CheckEvent {
}
