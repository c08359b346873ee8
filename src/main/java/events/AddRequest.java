/*
 * Request event bundling the target Account, the list of vCard strings and a SparseBooleanArray.
 * The list is stored as passed, not copied, so changes the sender makes to it later are seen by
 * the receiver.
 */
package events;

import android.accounts.Account;
import android.util.SparseBooleanArray;
import java.util.ArrayList;

/**
 * The vCards to write and the account to write them into, read back by AddService from the bus.
 */
public class AddRequest extends AddEvent {

    private final Account account;
    private final ArrayList<String> list;
    private final SparseBooleanArray trace;

    public AddRequest(Account account, ArrayList<String> list, SparseBooleanArray trace) {
        this.account = account;
        this.list = list;
        this.trace = trace;
    }

    public Account getAccount() {
        return account;
    }

    public ArrayList<String> getList() {
        return list;
    }
}
