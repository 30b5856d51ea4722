package LanneLin;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Receives a result: open, then values, strings and characters, then finish and close. It keeps
 * the columns to write (plus those the host requires) and the paths of the values.
 */
public abstract class ResultHandlerBase {
    protected ExecutionContext context;
    protected Vector columns = new Vector();
    protected Vector requiredColumns = new Vector();
    protected Hashtable paths = new Hashtable();
    protected Hashtable extraPaths = new Hashtable();

    public ResultHandlerBase() throws ApiException {
    }

    public ResultHandlerBase(ExecutionContext context) throws ApiException {
        initialize(context);
    }

    public void initialize(ExecutionContext context) {
        this.context = context;
    }

    public abstract void writeString(String value);

    public abstract void open(ExecutionContext context) throws ApiException;

    public abstract void writeValue(Object value);

    public abstract void finish() throws ApiException;

    public abstract void writeChars(char[] data, int offset, int length) throws Exception;

    public abstract void close() throws ApiException;
}
