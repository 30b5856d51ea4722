package LanneLin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the host SQL engine's base of data-changing commands, which DeleteCommand extends:
 * what the engine hands a command (its statement, target table, provider, services, row limit and
 * row source) and the steps it calls on it. The engine fills the fields before it runs a command;
 * executeDelete deletes each row of the source from the target. The nested types are the engine's
 * parts a command names: rows in and out, key columns, the planner service and the SQL generator.
 */
abstract class BaseModifyCommand {

    /** The setting that tells the engine how to optimize this kind of command. */
    protected Setting optimizationBehavior;
    protected boolean strictMode;
    protected Provider provider = new Provider();
    protected ModifyStatement statement;
    protected TableName table;
    protected int maxRows = -1;
    /** The engine's services by type, e.g. its CommandPlanner. */
    protected final Map<Class<?>, Object> services = new HashMap<Class<?>, Object>();
    protected RowSource source = new RowSource();

    protected void validate() throws Exception {
    }

    protected int executeDelete(RowSource source, RowTarget target) throws Exception {
        target.rows.addAll(source.rows);
        return source.rows.size();
    }

    protected RowSource getSource() {
        return source;
    }

    protected abstract boolean hasSelectSource();

    protected abstract TableName getSourceTable();

    protected abstract String buildTempTableSql(NodeList<SqlExpression> clauses, KeyColumn[] keys) throws Exception;

    protected abstract String buildDeleteSql(NodeList<SqlExpression> clauses) throws Exception;

    protected abstract boolean usesBulkDelete();

    protected abstract int getMaxRows();

    protected abstract NodeList<SqlExpression> getCommands() throws Exception;

    /** The data provider behind the target: its capability numbers, settings and per-table operations. */
    static class Provider {
        final Set<Integer> capabilities = new HashSet<Integer>();
        final Map<Setting, String> settings = new HashMap<Setting, String>();
        final Map<String, String[]> operations = new HashMap<String, String[]>();

        boolean supports(int capability) {
            return capabilities.contains(capability);
        }

        boolean getBoolean(Setting setting, boolean defaultValue) {
            return ConnectorUtils.toBoolean(settings.get(setting), defaultValue);
        }

        String getString(Setting setting) {
            return settings.get(setting);
        }

        String[] getOperations(Target target) {
            return operations.getOrDefault(target.table.getName(), new String[0]);
        }
    }

    /** The statement of a command: its target and, for DELETE ... SELECT, the select source. */
    static class ModifyStatement {
        Target target;
        SelectSource selectSource;

        Target getTarget() {
            return target;
        }

        SelectSource getSelectSource() {
            return selectSource;
        }
    }

    /** The table a statement changes and its WHERE condition (null for none). */
    static class Target {
        TableName table;
        ValueExpression condition;

        ValueExpression getCondition() {
            return condition;
        }
    }

    static class SelectSource {
        ParsedQuery query;

        ParsedQuery getQuery() {
            return query;
        }
    }

    /** Rows the engine reads for a command. */
    static class RowSource {
        final List<DataRecord> rows = new ArrayList<DataRecord>();
    }

    /** Rows a command deletes, as the engine receives them. */
    static class RowTarget {
        final List<DataRecord> rows = new ArrayList<DataRecord>();
    }

    static class KeyColumn {
        private final String name;
        private final String alias;

        KeyColumn(String name, String alias) {
            this.name = name;
            this.alias = alias;
        }

        String getName() {
            return name;
        }

        String getAlias() {
            return alias;
        }
    }

    /** The engine's planner service: the commands that carry out a command over its source. */
    interface CommandPlanner {
        NodeList<SqlExpression> plan(RowSource source, BaseModifyCommand command) throws Exception;
    }

    /** Writes statements as SQL text, table names in brackets. */
    static class SqlGenerator {
        private SqlStatement statement;

        static SqlGenerator getInstance() {
            return new SqlGenerator();
        }

        void setStatement(SqlStatement statement) {
            this.statement = statement;
        }

        String toSql() {
            return statement.toString();
        }

        String quoteTable(TableName table) {
            StringBuilder sb = new StringBuilder();
            for (String part : new String[]{table.getCatalog(), table.getSchema(), table.getName()}) {
                if (part != null)
                    sb.append(sb.length() > 0 ? "." : "").append('[').append(part).append(']');
            }
            return sb.toString();
        }
    }
}
