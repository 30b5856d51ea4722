package LanneLin;

/**
 * The kind of a parsed statement: a query, INSERT/UPDATE/DELETE, DESCRIBE, USE or SHOW, or another.
 */
public enum QueryKind {
    SELECT, DML, DESCRIBE, SCHEMA, OTHERS
}
