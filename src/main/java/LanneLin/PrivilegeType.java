package LanneLin;

/**
 * The privilege columns of a MySQL user.
 */
public enum PrivilegeType {
    All_priv, Create_priv, Create_user_priv, Drop_priv, Grant_priv, Insert_priv, Update_priv, Delete_priv,
    Select_priv, Show_db_priv, Show_view_priv
}
