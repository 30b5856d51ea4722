/*
 * Holds another UserPrivileges object under its own account name. getAccount answers from this
 * object, while setting the mask, granting and checking a privilege all pass to the delegate.
 */
package LanneLin;

/**
 * Privileges under a given account name; the privileges themselves are the delegate's.
 */
public class AccountPrivileges extends UserPrivileges {
    private final String account;
    private final UserPrivileges delegate;

    public AccountPrivileges(String account, UserPrivileges delegate) {
        // Both superclass arguments are null; none of the privilege calls overridden here reads
        // the superclass's state.
        super(null, null);
        this.account = account;
        this.delegate = delegate;
    }

    @Override
    public String getAccount() {
        return account;
    }

    @Override
    public UserPrivileges copy() {
        // The copy keeps the same account name and wraps a copy of the delegate.
        return new AccountPrivileges(account, delegate.copy());
    }

    @Override
    public void setPrivilegeMask(int mask) {
        delegate.setPrivilegeMask(mask);
    }

    @Override
    public void grantPrivilege(PrivilegeType privilege) {
        delegate.grantPrivilege(privilege);
    }

    @Override
    public boolean hasPrivilege(PrivilegeType privilege) throws Exception {
        return delegate.hasPrivilege(privilege);
    }
}
