/*
 * Holds a DELETE's target table and optional condition, and renders them back as SQL text.
 */
package LanneLin;

/**
 * DELETE FROM t [WHERE condition].
 */
public class DeleteStatement extends SqlStatement {

    DeleteStatement(TableName table, ValueExpression where) {
        this.table = table;
        this.where = where;
    }

    @Override
    public CrudOperation getOperation() {
        return CrudOperation.DELETE;
    }

    @Override
    public String toString() {
        // With where null the text is just DELETE FROM t.
        return "DELETE FROM " + table + (where != null ? " WHERE " + where : "");
    }
}
