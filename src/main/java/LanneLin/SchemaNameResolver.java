/*
 * Chooses the schema name for the query set through withQuery. It tries several sources in order:
 * the connection's schema when there is no statement or the query kind is OTHERS, the target's
 * catalog for DESCRIBE, the explicit name of a SchemaStatement, and finally the owner or catalog
 * of the first table found by walking the statement with FirstTableFinder. INFORMATION_SCHEMA is
 * the fallback at several of these steps. currentQuery starts as null, so withQuery has to be
 * called before resolveSchemaName.
 */
package LanneLin;

/**
 * Resolves the schema name associated with a query.
 */
final class SchemaNameResolver
{
    private final ConnectionContext context;
    private ParsedQuery currentQuery;


    public SchemaNameResolver(ConnectionContext context)
    {
        this.context = context;
    }

    public SchemaNameResolver withQuery(ParsedQuery currentQuery)
    {
        // Returns this so the two calls can be chained on one resolver.
        this.currentQuery = currentQuery;
        return this;
    }
    
    /**
     * Resolves the query's schema name.
     */
    public String resolveSchemaName()
    {
        SqlStatement consumerQuery = currentQuery.getStatement();
        if(consumerQuery == null || currentQuery.getKind() == QueryKind.OTHERS)
        {
            // An empty context schema is treated as absent here.
            return (context.getSchema() != null && context.getSchema().length() > 0) ? context.getSchema() : "INFORMATION_SCHEMA";
        }
     
        if (currentQuery.getKind() == QueryKind.DESCRIBE)
        {
          return (consumerQuery.getTarget().getCatalog()!=null ? consumerQuery.getTarget().getCatalog() : (context.getSchema()!=null && context.getSchema().length() > 0) ? context.getSchema() : "INFORMATION_SCHEMA");
        }
     
        if (consumerQuery instanceof SchemaStatement)
        {
            // A SchemaStatement that has no name of its own, when the context has no schema
            // either, falls through to the target checks below.
            if(((SchemaStatement) consumerQuery).getSchemaName() != null)
            {
                return ((SchemaStatement) consumerQuery).getSchemaName();
            }else if(context.hasSchema())
            {
                return context.getSchema();
            }
        }
     
        if (consumerQuery.getTarget() == null)
        {
          return "INFORMATION_SCHEMA";
        }
        else if (ConnectorUtils.equalsIgnoreCase("DUAL", consumerQuery.getFirstTableName()))
        {
          return "INFORMATION_SCHEMA";
        }
        else
        {
          NodeList list = new NodeList();
          try
          {
              // If the walk throws, list stays empty and the context schema is used.
              list = TableWalker.walk(consumerQuery, new FirstTableFinder());
          }
          catch (Exception e)
          {
            // ignored: the default schema is used when no table is found
          }
          if (list.size() == 0)
          {
            // Only null is checked here, so an empty context schema is returned as it is.
            return (context.getSchema()!=null ? context.getSchema() : "INFORMATION_SCHEMA");
          }
          else
          {
            // The owner is preferred over the catalog. If both are null, the result is null.
            return (((TableName) list.get(0)).getOwner()!=null? ((TableName) list.get(0)).getOwner() : ((TableName) list.get(0)).getCatalog());
          }
        }
    }

    // inner class to find the first valid table name found in the query
    class FirstTableFinder implements TableVisitor {
        /**
         * The first table name passed to copyAndRecord. Once it is set, shouldStop and
         * shouldDescend both return false.
         */
        private TableName firstMatch;

        private FirstTableFinder() {}

        @Override
        public TableName copyAndRecord(TableName tn, NodeType nodeType)
        {
            // Returns a new TableName with the same four parts and keeps the first such copy.
            TableName copy = new TableName(tn.getOwner(), tn.getCatalog(), tn.getTable(), tn.getAlias());
            if(firstMatch == null)
                firstMatch = copy;
            return copy;
        }

        @Override
        public boolean shouldStop(TableName tn, NodeType nodeType) {
            if(firstMatch != null)
                return false;
            else if(NodeType.SimpleTable == nodeType && (tn.getCatalog() != null || tn.getOwner() != null))
                return true;
            return false;
        }

        @Override
        public boolean shouldDescend(TableName tn, NodeType nodeType)
        {
            if(firstMatch != null)
                return false;
            else if(NodeType.NestedQuery == nodeType)
                return true;
            else if(NodeType.SimpleTable == nodeType)
                return true;
            return false;
        }
    };
}
