/*
 * Request event holding a Drive client; getDrive() returns that same client to the receiver that
 * handles the delete.
 */
package delete;

import com.google.api.services.drive.Drive;

/**
 * Carries the Drive client of the signed-in account to DriveService, which reads it back from the bus.
 */
public class DeleteRequest extends DeleteEvent {

    private final Drive drive;

    public DeleteRequest(Drive drive) {
        this.drive = drive;
    }

    public Drive getDrive() {
        return drive;
    }
}
