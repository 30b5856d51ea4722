/*
 * Specializes BaseModifyCommand for DELETE statements and picks the delete optimization setting.
 * In strict mode it rejects a select source when provider.supports(16) is false, and it returns 0
 * without the base delete when there is no condition and SupportDeleteAll is on. It also builds
 * the DELETE text and an INSERT that reads key columns from a companion #Temp table, and it plans
 * its commands once and caches them.
 */
package LanneLin;

class DeleteCommand extends BaseModifyCommand
{
    private NodeList<SqlExpression> cachedCommands;

    public DeleteCommand()
    {
        optimizationBehavior = Setting.DeleteOptimizationBehavior;
    }

    @Override
    protected void validate() throws Exception {
        super.validate();

        if (strictMode && ! provider.supports(16) && statement.getSelectSource() != null)
            throw ErrorFactory.create("DeleteStatement", "The provider does not allow the \"{0}\" operation.", new Object[]{"DELETE"});
    }

    @Override
    protected int executeDelete(RowSource source, RowTarget target) throws Exception {        
        // A delete with no condition returns 0 affected rows without running the base delete when
        // SupportDeleteAll is true; that setting defaults to false.
        if (statement.getTarget().getCondition() == null && provider.getBoolean(Setting.SupportDeleteAll, false))
            return 0;

        return super.executeDelete(source, target);
    }

    @Override
    protected boolean hasSelectSource()
    {
        return statement != null && statement.getSelectSource() != null && statement.getSelectSource().getQuery() != null;
    }

    @Override
    protected TableName getSourceTable()
    {
        if(statement!=null && statement.getSelectSource()!=null && statement.getSelectSource().getQuery()!=null)
            return statement.getSelectSource().getQuery().getTable();
        return null;
    }

    @Override
    protected String buildTempTableSql(NodeList<SqlExpression> clauses, KeyColumn[] keys) throws Exception
    {
        NodeList columns = new NodeList<>();

        for (KeyColumn key: keys)
            columns.add(new ColumnReference(!ConnectorUtils.isEmpty(key.getAlias()) ? key.getAlias() : key.getName()));

        SelectQuery source = new SelectQuery(null);
        // Reads the key columns, with the alias preferred over the name, from the table named with
        // #Temp appended in the same catalog and schema; for Orders that is Orders#Temp.
        source.setTable(new TableName(table.getCatalog(), table.getSchema(), table.getName() + "#Temp"));
        source.setColumns(columns);

        InsertStatement query = new InsertStatement(null);
        query.setTable(table);
        query.setSource(source);

        SqlGenerator gen = SqlGenerator.getInstance();
        // The statement must be set on the generator before toSql is called.
        gen.setStatement(query);
        return gen.toSql();
    }

    @Override
    protected String buildDeleteSql(NodeList<SqlExpression> clauses) throws Exception
    {
        // DELETE FROM the quoted table name, with the clauses, each in parentheses, joined by AND as
        // its WHERE.
        String tableName = SqlGenerator.getInstance().quoteTable(table);
        StringBuilder sql = new StringBuilder();
        sql.append("DELETE FROM ").append(tableName);
        // With clauses a=1 and b=2 the result is DELETE FROM followed by the quoted table, then
        // WHERE (a=1) AND (b=2); null or empty clauses give no WHERE at all.
        if (clauses != null && !clauses.isEmpty())
            sql.append(" WHERE (").append(ConnectorUtils.join(") AND (", clauses)).append(')');

        return sql.toString();
    }

    @Override
    protected boolean usesBulkDelete()
    {
        // Either the General batch mode, compared ignoring case, or a BULK_DELETE operation on the
        // target turns bulk delete on.
        return ConnectorUtils.equalsIgnoreCase("General", provider.getString(Setting.BatchOperationMode)) ||
                ConnectorUtils.contains(provider.getOperations(statement.getTarget()), "BULK_DELETE");
    }

    @Override
    protected int getMaxRows()
    {
        return maxRows;
    }

    @Override
    protected NodeList<SqlExpression> getCommands() throws Exception
    {
        // Planned on the first call only; later calls return the same list.
        if (cachedCommands == null)
            cachedCommands = ((CommandPlanner) services.get(CommandPlanner.class)).plan(getSource(), this);

        return cachedCommands;
    }
}
