package LanneLin;

/**
 * Base of the REST write operations and procedures: names the table it works on.
 */
public abstract class BaseOperation implements Operation {

    public abstract String getTableName();

    @Override
    public String getName() {
        return getTableName();
    }
}
