package LanneLin;

import java.util.Vector;

/**
 * An operation a cursor runs: its output columns and the items it selects ("*" for all).
 */
public class QueryOperation {

    public Vector columns = new Vector();
    public Vector selectItems = new Vector();
}
