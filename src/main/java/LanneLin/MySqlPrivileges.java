/*
 * Keeps one account's privilege table and answers privilege checks against it. setPrivilegeMask
 * and grantPrivilege only ever set entries to YES, so nothing here revokes a privilege.
 * hasPrivilege counts All_priv as granting every privilege. copy() clones the table and wraps the
 * new object in an AccountPrivileges with this account.
 */
package LanneLin;

final class MySqlPrivileges extends UserPrivileges
{

    private final PrivilegeTable privileges;

    public MySqlPrivileges(final String name, final String host)
    {
        super(
            ConnectorUtils.coalesce(name, ""),
            ConnectorUtils.coalesce(host, "")
            );

        privileges = new PrivilegeTable(name);
    }

    private MySqlPrivileges(final PrivilegeTable privileges)
    {
        // Name and host stay null here because copy() pairs this object with the account through
        // AccountPrivileges.
        super(null, null);
        this.privileges = privileges;
    }

    @Override
    public UserPrivileges copy()
    {
        return new AccountPrivileges(
            this.getAccount(),
            new MySqlPrivileges(
                (PrivilegeTable) privileges.clone()
            )
        );
    }

    @Override
	public void setPrivilegeMask(int mask)
    {
        // Each set bit adds grants, and a clear bit leaves the existing entry alone. Bits 32 and
        // 16 each grant two privileges, so mask 40 (32 + 8) grants Create_priv, Create_user_priv
        // and Select_priv.
        if ((mask & 32) > 0) privileges.set(PrivilegeType.Create_priv, PrivilegeValue.YES);
        if ((mask & 32) > 0) privileges.set(PrivilegeType.Create_user_priv, PrivilegeValue.YES);
        if ((mask & 64) > 0) privileges.set(PrivilegeType.Drop_priv, PrivilegeValue.YES);
        if ((mask & 128) > 0) privileges.set(PrivilegeType.Grant_priv, PrivilegeValue.YES);
        if ((mask & 1) > 0) privileges.set(PrivilegeType.Insert_priv, PrivilegeValue.YES);
        if ((mask & 2) > 0) privileges.set(PrivilegeType.Update_priv, PrivilegeValue.YES);

        if ((mask & 4) > 0) privileges.set(PrivilegeType.Delete_priv, PrivilegeValue.YES);
        if ((mask & 8) > 0) privileges.set(PrivilegeType.Select_priv, PrivilegeValue.YES);
        if ((mask & 16) > 0) privileges.set(PrivilegeType.Show_db_priv, PrivilegeValue.YES);
        if ((mask & 16) > 0) privileges.set(PrivilegeType.Show_view_priv, PrivilegeValue.YES);
    }

    @Override
    public void grantPrivilege(PrivilegeType privilege)
    {
        privileges.set(privilege, PrivilegeValue.YES);
    }

    @Override
    public boolean hasPrivilege(PrivilegeType privilege) throws Exception
    {
        // if all_priv is yes then return true
        if(PrivilegeValue.YES == privileges.get(PrivilegeType.All_priv)) {

            return true;
        }

        // Any value other than YES gives false, including an entry that was never set.
        return PrivilegeValue.YES == privileges.get(privilege);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {

        // The result is an AccountPrivileges, not a MySqlPrivileges.
        return copy();
    }
}

/*
CREATE_PRIV 32
DROP_PRIV 64
GRANT_PRIV 128
INSERT_PRIV 1
UPDATE_PRIV 2
DELETE_PRIV 4
SELECT_PRIV 8
SHOW_PRIV 16
*/
