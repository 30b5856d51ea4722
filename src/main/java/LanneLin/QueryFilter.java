/*
 * Holds one REST request parameter as a mutable bean. It is either built whole by the
 * four-argument constructor or filled through setters after the no-argument one.
 */
package LanneLin;

/**
 * A parameter of a REST request: its name, value, comparison and the column it filters.
 */
public class QueryFilter {

    private String name;
    private String value;
    private FilterOperator operator;
    private ColumnInfo column;

    /**
     * Every field stays null until its setter runs, so callers must set what they read.
     */
    public QueryFilter() {
    }

    public QueryFilter(String name, String value, FilterOperator operator, ColumnInfo column) {
        this.name = name;
        this.value = value;
        this.operator = operator;
        this.column = column;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public FilterOperator getOperator() {
        return operator;
    }

    public void setOperator(FilterOperator operator) {
        this.operator = operator;
    }

    /**
     * Null when the filter was built empty and no column was set.
     */
    public ColumnInfo getColumn() {
        return column;
    }

    public void setColumn(ColumnInfo column) {
        this.column = column;
    }
}
