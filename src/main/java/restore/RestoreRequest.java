/*
 * Immutable restore event holding a Drive client and an account, both set once in the constructor
 * and returned unchanged by the getters.
 */
package restore;

import com.google.api.services.drive.Drive;
import android.accounts.Account;

/**
 * Carries the Drive client of the signed-in account to DriveService, which reads it back from the bus.
 */
public class RestoreRequest extends RestoreEvent {

    private final Drive drive;
    private final Account account;

    public RestoreRequest(Drive drive, Account account) {
        this.drive = drive;
        this.account = account;
    }

    public Drive getDrive() {
        return drive;
    }

    public Account getAccount() {
        return account;
    }
}
