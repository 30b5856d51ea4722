package LanneLin;

/**
 * Adds the "handle" of each access scope record to a collector.
 */
public class ScopeListener implements RowHandler {

    private final ScopeCollector collector;

    public ScopeListener(ScopeCollector collector) {
        this.collector = collector;
    }

    @Override
    public void processRow(DataItem item) {
        if (!ConnectorUtils.isEmpty(item.getValue("handle")))
            collector.add(item.getValue("handle"));
    }
}
