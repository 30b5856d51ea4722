package LanneLin;

/**
 * A protocol record that carries its record type.
 */
class TypedRecord extends ProtocolRecord {
    private final int type;

    public TypedRecord(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
