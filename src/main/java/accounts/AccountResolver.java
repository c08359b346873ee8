/*
 * Chooses the contacts account: getAccount() returns the account passed first unless it is null,
 * and then the fallback, which may itself be null.
 */
package accounts;

import android.accounts.Account;

/**
 * Picks the account the contacts are written to: the chosen one, or the fallback when the chooser
 * gave no account.
 */
public class AccountResolver {

    private final Account account;
    private final Account fallback;

    public AccountResolver(Account account, Account fallback) {
        this.account = account;
        this.fallback = fallback;
    }

    public Account getAccount() {
        return account != null ? account : fallback;
    }
}
