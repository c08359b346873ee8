/*
 * Request event holding a Drive client; getDrive() hands that same client back to whoever receives
 * the event.
 */
package check;

import com.google.api.services.drive.Drive;

/**
 * Carries the Drive client of the signed-in account to DriveService, which reads it back from the bus.
 */
public class CheckRequest extends CheckEvent {

    private final Drive drive;

    public CheckRequest(Drive drive) {
        this.drive = drive;
    }

    public Drive getDrive() {
        return drive;
    }
}
