package LanneLin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpResponse;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Runs a query as a bulk operation and hands out its rows. On first use it posts
 * bulkOperationRunQuery with the query, polls currentBulkOperation until the run is COMPLETED
 * (an error when it ends otherwise or the timeout, in seconds, passes) and opens the JSONL result
 * at its url, reading at most bufferSize lines ahead. Each line is one record: its keys go to the
 * columns the query maps them to (ShopifyBulkQuery.getBulkRecords, then the reply keys of the
 * query). When the query has nested levels, the rows are the child lines (those with a
 * "__parentId"), each with its parent line's values. The run ends when the lines do, or when the
 * rows reach the statement's LIMIT.
 */
public class BulkQueryRunner {

    private static final ObjectMapper JSON = new ObjectMapper();
    private final String query;
    private final QueryBuilder builder;
    private ExecutionContext context;
    private int timeout = 300;
    private int bufferSize = 1000;
    private int priority;
    private Iterator<String> lines;
    private final Deque<Map<String, String>> buffer = new ArrayDeque<Map<String, String>>();
    private final Map<String, Map<String, String>> parents = new HashMap<String, Map<String, String>>();

    public BulkQueryRunner(String query, QueryBuilder builder) {
        this.query = query;
        this.builder = builder;
    }

    /** The context the run's requests are made in. */
    void bind(ExecutionContext context) {
        this.context = context;
    }

    public void setTimeout(int seconds) {
        timeout = seconds;
    }

    public void setBufferSize(int rows) {
        bufferSize = rows;
    }

    /** The host's scheduling priority of the run. */
    public void setPriority(int priority) {
        this.priority = priority;
    }

    public boolean hasMore() throws ApiException {
        if (lines == null)
            start();
        while (buffer.isEmpty() && lines.hasNext()) {
            for (int i = 0; i < bufferSize && lines.hasNext(); i++)
                read(lines.next());
        }
        return !buffer.isEmpty() && !builder.isRestricted();
    }

    /** Commits the next row as an output row of session. */
    public void fetch(ExecutionContext session) throws ApiException {
        if (!hasMore())
            return;
        Map<String, String> row = buffer.poll();
        for (String column : columns())
            session.getOutput().set(column, row.get(column));
        session.commitRow();
        builder.getQuery().addFetched(1);
    }

    private void start() throws ApiException {
        String escaped = query.replace("\\", "\\\\").replace("\"", "\\\"");
        post("mutation { " + ShopifyApiHelper.buildBulkQuery(escaped) + " }", "/json/data/bulkOperationRunQuery");
        long deadline = TimeSource.getInstance().now() + timeout * 1000L;
        DataItem run;
        while (true) {
            run = post("query { currentBulkOperation { id status errorCode objectCount url } }", "/json/data/currentBulkOperation");
            String status = run == null ? null : run.getValue("status");
            if ("COMPLETED".equals(status))
                break;
            if (status == null || !(status.equals("CREATED") || status.equals("RUNNING")))
                throw new ApiException("500", "The bulk operation ended " + status + ": " + (run == null ? "" : run.getValue("errorCode")));
            if (TimeSource.getInstance().now() > deadline)
                throw new ApiException("500", "The bulk operation did not complete within " + timeout + " seconds.");
            ConnectorUtils.waitOn(new Object(), 1000);
        }
        lines = ConnectorUtils.isEmpty(run.getValue("url")) ? new ArrayList<String>().iterator() : download(run.getValue("url"));
    }

    // posts one GraphQL request; gives the record at dataPath, throwing its userErrors
    private DataItem post(String graphql, String dataPath) throws ApiException {
        List<DataItem> items = new ArrayList<DataItem>();
        JsonStreamReader reader = new JsonStreamReader(context);
        reader.setRootPath(dataPath);
        ErrorPaths errors = ShopifyApiHelper.errorPathsWith(new String[]{dataPath + "/userErrors/message"});
        reader.setRoot(errors);
        reader.addHandler(items::add);
        JsonBuilder body = new JsonBuilder();
        body.put("/json/query", graphql, JsonValueType.STRING);
        new GraphQlStream(ShopifyApiHelper.buildRequest(context), reader).exchange(body.toString());
        ApiException error = errors.extractError();
        if (error != null)
            throw error;
        return items.isEmpty() ? null : items.get(0);
    }

    private static Iterator<String> download(String url) throws ApiException {
        try {
            return HttpClient.newHttpClient().send(java.net.http.HttpRequest.newBuilder(URI.create(url)).build(),
                    HttpResponse.BodyHandlers.ofLines()).body().iterator();
        } catch (IOException e) {
            throw new ApiException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new ApiException(e);
        }
    }

    private void read(String line) throws ApiException {
        if (line.isBlank())
            return;
        Map<String, String> values = new HashMap<String, String>();
        JsonNode record;
        try {
            record = JSON.readTree(line);
        } catch (IOException e) {
            throw new ApiException(e);
        }
        flatten(record, "", values);
        JsonNode parent = record.get("__parentId");
        if (builder.getQuery().nodePaths.size() < 2) {
            buffer.add(values);
        } else if (parent == null) {
            record.fields().forEachRemaining(field -> {
                if (field.getKey().equalsIgnoreCase("id"))
                    parents.put(field.getValue().asText(), values);
            });
        } else {
            Map<String, String> row = new HashMap<String, String>(parents.getOrDefault(parent.asText(), Map.of()));
            row.putAll(values);
            buffer.add(row);
        }
    }

    // the record's values by the columns they go to
    private void flatten(JsonNode node, String path, Map<String, String> values) {
        node.fields().forEachRemaining(field -> {
            String key = path + "/" + field.getKey();
            if (field.getValue().isObject()) {
                flatten(field.getValue(), key, values);
                return;
            }
            String column = column(BaseQueryBuilder.toKey(BaseQueryBuilder.joinPath(builder.getQuery().rootPath, key)));
            if (column != null)
                values.put(column, field.getValue().isValueNode() ? field.getValue().asText() : field.getValue().toString());
        });
    }

    private String column(String key) {
        BaseQueryBuilder query = builder.getQuery();
        Object column = query instanceof ShopifyBulkQuery ? ((ShopifyBulkQuery) query).getBulkRecords().get(key) : null;
        return column != null ? column.toString() : query.getAliasMap().get(key);
    }

    private Set<String> columns() {
        Set<String> columns = new LinkedHashSet<String>(builder.getQuery().getAliasMap().values());
        if (builder.getQuery() instanceof ShopifyBulkQuery)
            columns.addAll(((ShopifyBulkQuery) builder.getQuery()).getBulkRecords().values());
        return columns;
    }
}
