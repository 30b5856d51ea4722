package LanneLin;

/**
 * A statement about a schema: USE s, or SHOW TABLES [FROM s].
 */
public class SchemaStatement extends SqlStatement {
    private final boolean use;
    private final String schemaName;

    SchemaStatement(boolean use, String schemaName) {
        this.use = use;
        this.schemaName = schemaName;
    }

    public String getSchemaName() {
        return schemaName;
    }

    @Override
    public String toString() {
        if (use)
            return "USE " + quote(schemaName);
        return "SHOW TABLES" + (schemaName != null ? " FROM " + quote(schemaName) : "");
    }
}
