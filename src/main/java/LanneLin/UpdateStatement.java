/*
 * Holds an UPDATE's target table and optional WHERE condition and reports CrudOperation.UPDATE. It
 * writes itself back as SQL text, leaving out WHERE when the condition is null.
 */
package LanneLin;

/**
 * UPDATE t SET column = value, ... [WHERE condition].
 */
public class UpdateStatement extends SqlStatement {

    UpdateStatement(TableName table, ValueExpression where) {
        this.table = table;
        this.where = where;
    }

    @Override
    public CrudOperation getOperation() {
        return CrudOperation.UPDATE;
    }

    @Override
    public String toString() {
        return "UPDATE " + table + " SET " + join(assignments) + (where != null ? " WHERE " + where : "");
    }
}
