package events;

/**
 * An event of writing vCards into a contacts account.
 */
public abstract class AddEvent extends Event {
}
