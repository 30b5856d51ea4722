package LanneLin;

import java.util.ArrayList;

/**
 * The ids of the iterators running under one user connection. Ids are given out as 1, 2, ... and
 * are not reused.
 */
public class IteratorRegistry {

    private final ArrayList<String> ids = new ArrayList<String>();
    private int lastId;

    public synchronized int register() {
        ids.add(String.valueOf(++lastId));
        return lastId;
    }

    public synchronized void unregister(int id) {
        ids.remove(String.valueOf(id));
    }

    public synchronized ArrayList<String> getIds() {
        return new ArrayList<String>(ids);
    }

    /** Forgets the running iterators. */
    public synchronized void close() {
        ids.clear();
    }

    public void closeAll() {
        close();
    }
}
