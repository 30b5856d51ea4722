package LanneLin;

/**
 * The privileges of a database account name@host.
 */
public abstract class UserPrivileges implements Cloneable {
    private final String name;
    private final String host;

    protected UserPrivileges(String name, String host) {
        this.name = name;
        this.host = host;
    }

    /** name@host; null when both are null. */
    public String getAccount() {
        return name == null && host == null ? null : name + "@" + host;
    }

    public abstract UserPrivileges copy();

    /** Grants the privileges whose bits are set in mask. */
    public abstract void setPrivilegeMask(int mask);

    public abstract void grantPrivilege(PrivilegeType privilege);

    public abstract boolean hasPrivilege(PrivilegeType privilege) throws Exception;
}
