package events;

/**
 * Anything posted on the services' event buses.
 */
public abstract class Event {
}
