/*
 * Caps how many page iterators run at once for one user connection and connection name, then
 * collects every page from one iterator. open takes a permit from a fair semaphore shared by all
 * instances with the same key, registers an id in the user connection's registry, and builds an
 * iterator from a reader for a String source or directly from a PageSource. readPages drains that
 * iterator and hands the permit and id back in a finally block, so the expected order is open,
 * then readPages. open hands them back itself only when building fails.
 */
package LanneLin;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

class ThrottledPageIterator extends PageTask {

    private PageIterator iterator;
    private PageListener listener;

    private String connectionName;

    private int iteratorId;
    /** The semaphore this iterator took its permit from. */
    private Semaphore heldSemaphore;

    /**
     * Id registries are keyed by the _userconnection value alone and shared by every instance;
     * each access synchronizes on the table.
     */
    private static Hashtable<String, IteratorRegistry> iteratorsByConnection =
            new Hashtable<String, IteratorRegistry>();
    /**
     * Semaphores are keyed by userconnection + ":" + connection name, e.g. "u1:conn", and one
     * semaphore caps all iterators under that key.
     */
    private static Hashtable<String, Semaphore> semaphoresByConnection =
            new Hashtable<String, Semaphore>();

    public ThrottledPageIterator(PageProvider provider, QueryContext query, Object source,
            Hashtable options, BaseConnection connection, PageListener listener) {
        super(provider, query, source, options);
        this.listener = listener;
        // A null connection gives an empty name, so the key ends in the colon, e.g. "u1:".
        if (connection != null) {
            this.connectionName = connection.getName();
        } else {
            this.connectionName = "";
        }
    }

    @Override
    public void open() throws Exception {

        // The permit is taken before any reader or iterator exists, and this call can wait up to
        // 120 seconds.
        iteratorId = acquireIterator(
                this.config, this.connectionName);

        try {
            PageReader reader = null;
            Hashtable cfg = null;

            // A source that is neither a String nor a PageSource leaves iterator null, and
            // readPages then returns an empty list.
            if (source instanceof String) {
                reader = provider.createReader((String) source);
            }

            if (reader != null || source instanceof PageSource) {
                // When options is not null, the caller's own table receives the iterator@key
                // entry.
                cfg = options;
                if (cfg == null) {
                    cfg = new Hashtable();
                }
                // The id goes in as a decimal string, e.g. 7 becomes "7".
                cfg.put("iterator@key", "" + iteratorId);
            }

            if (source instanceof PageSource) {
                iterator =
                        provider.createIterator(query,
                                (PageSource) source, cfg, listener);
            } else if (reader != null) {
                iterator =
                        provider.createReaderIterator(query,
                                reader, cfg, listener);
            }

            if (iterator != null) {

                // The queue size comes from settings with 5000 as the default; one worker and page
                // limit -1 are fixed.
                iterator.setQueueSize(getSettings()
                        .getInt(Setting.ParallelPageProviderQueueSize, 5000));
                iterator.setWorkerCount(1);
                iterator.setPageLimit(-1);

                if (listener instanceof ProgressListener) {
                    iterator
                            .setProgressListener((ProgressListener) listener);
                }

            }
        } catch (Exception e) {
            // A reader or iterator that cannot be built gives the permit and its id back.
            releaseIterator(this.config, this.connectionName, iteratorId);
            throw e;
        }

    }

    @Override
    public List<PageResult> readPages() throws ApiException {
        try {
            List<PageResult> res = new ArrayList<PageResult>();

            if (iterator == null) {
                return res;
            }

            // Pages are added in the order next returns them, and the loop stops once the iterator
            // is closed or waitForNext returns false.
            while (!iterator.isClosed() && iterator.waitForNext(-1)) {
                res.add(iterator.next());
            }
            return res;
        } finally {
            // This runs even when reading throws, so a failed read does not keep the permit or the
            // id.
            releaseIterator(
                    this.config, this.connectionName, iteratorId);
        }
    }

    /**
     * Returns the iterator ids registered for the user connection
     */
    public static ArrayList<String> getIteratorIds(ConnectionProperties cfg) throws ApiException {
        // An empty _userconnection throws, while a user connection with no registry yields an
        // empty list.
        String uc = cfg.getProperty("_userconnection");
        if (ConnectorUtils.isEmpty(uc)) {
            throw ErrorFactory.create("CoreException",
                    "Unknown connection: _userconnection is not defined", new Object[0]);
        }

        synchronized (iteratorsByConnection) {
            if (iteratorsByConnection.containsKey(uc)) {
                return iteratorsByConnection.get(uc).getIds();

            } else {
                return new ArrayList<String>();
            }
        }
    }

    /**
     * MaxThreads falls back to 5 when it is missing or toInt throws; it is read only when a key's
     * semaphore is first created.
     */
    private static int getMaxThreads(ConnectionProperties cfg) {
        int maxThreads = 5;
        String maxThreadStr = cfg.getProperty("MaxThreads");
        try {
            maxThreads = ConnectorUtils.toInt(maxThreadStr, 5);
        } catch (ApiException e) {
            maxThreads = 5;
        }

        return maxThreads;
    }

    private int acquireIterator(ConnectionProperties cfg,
            String conName) throws ApiException {
        Semaphore semaphore = null;

        // use user connection and connection name as a key for semaphores
        String uc = cfg.getProperty("_userconnection");
        if (ConnectorUtils.isEmpty(uc)) {
            throw ErrorFactory.create("rsb:pageresult:acquire page",
                    "Unknown connection: _userconnection is not defined", new Object[0]);
        }

        String key = uc + ":" + conName;
        // Lookup and creation share one lock, so two callers with a new key end up with a single
        // semaphore.
        synchronized (semaphoresByConnection) {
            if (!semaphoresByConnection.containsKey(key)) {
                int maxThreads = getMaxThreads(cfg);

                // A fair semaphore hands permits to waiting threads in arrival order.
                semaphore = new Semaphore(maxThreads, true);
                semaphoresByConnection.put(key, semaphore);
            } else {
                semaphore = semaphoresByConnection.get(key);
            }
        }

        IteratorRegistry iterators = null;
        synchronized (iteratorsByConnection) {
            if (!iteratorsByConnection.containsKey(uc)) {
                iterators = new IteratorRegistry();
                iteratorsByConnection.put(uc,
                        iterators);
            } else {
                iterators = iteratorsByConnection.get(uc);
            }
        }

        try {
            // Waits at most 120000 ms; a timeout or an interrupt becomes an ApiException before
            // any id is registered.
            boolean acquired = semaphore.tryAcquire(1, 120000L, TimeUnit.MILLISECONDS);
            if (!acquired) {
                throw ErrorFactory.create("rsb:iterator",
                        "Timeout when acquiring iterator semaphore.", new Object[0]);
            }
        } catch (InterruptedException e) {
            throw ErrorFactory.wrap("rsb:iterator",
                    "Failed to acquire iterator semaphore.", e, new Object[0]);
        }

        // This exact object is recorded so that releaseIterator returns the permit only to the
        // semaphore it came from.
        heldSemaphore = semaphore;
        return iterators.register();
    }

    private void releaseIterator(ConnectionProperties cfg, String conName,
            int iteratorId) throws ApiException {
        Semaphore semaphore = null;

        String uc = cfg.getProperty("_userconnection");

        String key = uc + ":" + conName;

        synchronized (semaphoresByConnection) {
            if (semaphoresByConnection.containsKey(key)) {
                semaphore = semaphoresByConnection.get(key);
            }
        }

        synchronized (iteratorsByConnection) {
            if (iteratorsByConnection.containsKey(uc)) {
                IteratorRegistry iterators = iteratorsByConnection
                        .get(uc);
                // The id is unregistered even when no permit is returned below.
                iterators.unregister(iteratorId);
            }
        }

        // If the semaphore was removed by a close call, nothing is released, not even to a fresh
        // semaphore a later acquire started with MaxThreads permits of its own.
        if (semaphore != null && semaphore == heldSemaphore) {
            semaphore.release(1);
        }
    }

    public static void closeAllIterators(ConnectionProperties cfg) {
        String uc = cfg.getProperty("_userconnection");

        synchronized (semaphoresByConnection) {
            for (Enumeration<String> keys = semaphoresByConnection.keys(); keys
                    .hasMoreElements();) {
                String key = keys.nextElement();

                // The colon keeps user connection "u1" from matching keys of "u10".
                if (key.startsWith(uc + ":")) {
                    semaphoresByConnection.remove(key);
                }
            }
        }

        synchronized (iteratorsByConnection) {
            for (Enumeration<String> keys = iteratorsByConnection.keys(); keys
                    .hasMoreElements();) {
                String key = keys.nextElement();
                // Only the registry whose key equals uc is closed, and it stays in the table.
                if (key.equals(uc)) {
                    iteratorsByConnection.get(key).closeAll();
                }
            }
        }
    }

    /**
     * Removes the semaphore only for this connection name, but calls close on the registry of the
     * whole user connection.
     */
    public static void closeIterators(ConnectionProperties cfg, String conName) {
        String uc = cfg.getProperty("_userconnection");

        String key = uc + ":" + conName;

        synchronized (semaphoresByConnection) {
            if (semaphoresByConnection.containsKey(key)) {
                semaphoresByConnection.remove(key);
            }
        }

        synchronized (iteratorsByConnection) {
            if (iteratorsByConnection.containsKey(uc)) {
                iteratorsByConnection.get(uc).close();
            }
        }

    }
}
