package LanneLin;

import java.util.EnumMap;

/**
 * A user's privilege columns; an unset one is NO.
 */
public class PrivilegeTable implements Cloneable {
    private final String user;
    private EnumMap<PrivilegeType, PrivilegeValue> values = new EnumMap<>(PrivilegeType.class);

    public PrivilegeTable(String user) {
        this.user = user;
    }

    public void set(PrivilegeType type, PrivilegeValue value) {
        values.put(type, value);
    }

    public PrivilegeValue get(PrivilegeType type) {
        return values.getOrDefault(type, PrivilegeValue.NO);
    }

    /** A copy with its own columns. */
    @Override
    public Object clone() {
        PrivilegeTable copy = new PrivilegeTable(user);
        copy.values = new EnumMap<>(values);
        return copy;
    }
}
