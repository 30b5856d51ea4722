package LanneLin;

/**
 * A request to read or write a named property, for a connection id (the index) where the property
 * belongs to one connection. A request without a value reads.
 */
class PropertyRequest {
    private final String name;
    private final String index;
    private final String value;

    PropertyRequest(String name, String index, String value) {
        this.name = name;
        this.index = index;
        this.value = value;
    }

    /** True when the property has this name, in any case. */
    public boolean hasName(String name) {
        return this.name.equalsIgnoreCase(name);
    }

    public boolean isGet() {
        return value == null;
    }

    public int getInt() {
        return Integer.parseInt(value.trim());
    }

    public String getString() {
        return value;
    }

    public boolean getBoolean() {
        return ConnectorUtils.toBoolean(value, false);
    }

    public String getIndex() {
        return index;
    }
}
