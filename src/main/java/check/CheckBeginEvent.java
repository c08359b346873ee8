/*
 * Empty CheckEvent subtype whose type alone signals that a check began.
 */
package check;

public class CheckBeginEvent extends CheckEvent {
}
