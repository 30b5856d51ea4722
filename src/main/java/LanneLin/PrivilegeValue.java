package LanneLin;

/**
 * The value of a privilege column.
 */
public enum PrivilegeValue {
    YES, NO
}
