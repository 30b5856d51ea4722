package LanneLin;

/**
 * DESCRIBE t: its target is the described table.
 */
public class DescribeStatement extends SqlStatement {

    DescribeStatement(TableName table) {
        this.table = table;
    }

    @Override
    public String toString() {
        return "DESCRIBE " + table;
    }
}
