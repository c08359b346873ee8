/*
 * Abstract base type shared by all upload events; it adds nothing to Event.
 */
package upload;

import events.Event;

public abstract class UploadEvent extends Event {
}
