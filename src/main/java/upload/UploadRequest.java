/*
 * Upload event holding a Drive client and a list of accounts, both stored as given in the
 * constructor; the getter returns the client itself, and the account list is stored without a
 * getter.
 */
package upload;

import com.google.api.services.drive.Drive;
import android.accounts.Account;
import java.util.ArrayList;

/**
 * Carries the Drive client of the signed-in account to DriveService, which reads it back from the bus.
 */
public class UploadRequest extends UploadEvent {

    private final Drive drive;
    private final ArrayList<Account> accounts;

    public UploadRequest(Drive drive, ArrayList<Account> accounts) {
        this.drive = drive;
        this.accounts = accounts;
    }

    public Drive getDrive() {
        return drive;
    }

    /**
     * Nothing to set up: the Drive client comes ready from the application.
     */
    public void prepare() {
    }
}
