package account;

/**
 * The signed-in account of a cloud drive, as shown to the user.
 */
public class AccountInfo {
    private final String accountName;

    public AccountInfo(String accountName) {
        this.accountName = accountName;
    }

    public String getAccountName() {
        return accountName;
    }
}
