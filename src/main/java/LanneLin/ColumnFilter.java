/*
 * Decides which result columns a request keeps, and formats values for output. When
 * odata:restrictcolumns is true, prepare loads a map from lowercased column name to alias and
 * type. The map comes from a priv:columninfo list or, failing that, from the current query
 * operation. prepare then records each odata:select entry in selectedColumns, and matches answers
 * from restricted, selectAll and that set. Call prepare first: restricted starts true and the
 * selection starts empty, so until then matches is false for every column.
 */
package LanneLin;

import java.util.Hashtable;
import java.util.Vector;

abstract class ColumnFilter implements ColumnRestriction {

	/**
	 * Maps each lowercased column name to its ColumnInfo; columnNames keeps the same names in load
	 * order.
	 */
	protected Hashtable columnInfos = new Hashtable();
	protected Vector columnNames = new Vector();

	/**
	 * Set only on the first prepare, so later calls keep that request even when given another
	 * Cursor.
	 */
	protected ResultNode request = null;

	protected boolean selectAll = false;
	protected Hashtable selectedColumns = new Hashtable();
	protected boolean restricted = true;

	protected QueryOperation operationInfo = null;

	public ColumnFilter() {
	}

	@Override
	public void prepare(Cursor iInvokerContext) throws ApiException {
		if (request == null)
			request = iInvokerContext.getRequest();

		restricted = true;
		if (ConnectorUtils.toBoolean(request.get("odata:restrictcolumns"), false))
			loadColumnInfo(iInvokerContext);
		else {
			// Do not restrict the columns
			restricted = false;
		}

		if (restricted) {
			String select = request.getValue("odata:select", true);
			if (!ConnectorUtils.isEmpty(select)) {
				String[] selColumns = ConnectorUtils.splitList(select, true);

				for (int i = 0; i < selColumns.length; i++) {
					// A selected name that is a known column is stored under that column's alias,
					// otherwise under itself, always keyed lowercased; e.g. with the entry
					// id@Id@int, selecting ID stores key id with value ID.
					String col = getColumnName(selColumns[i].toLowerCase());
					if (ConnectorUtils.isEmpty(col)) {
						col = selColumns[i];
					}
					selectedColumns.put(col.toLowerCase(), selColumns[i]);
				}
			}

			// The * wildcard counts only when nothing was selected, and operationInfo is set only
			// when priv:columninfo was empty.
			selectAll = selectedColumns.size() <= 0
					&& hasWildcard(this.operationInfo);
		}
	}

	private void loadColumnInfo(Cursor iInvokerContext) {
		String info = request.getValue("priv:columninfo", true);

		if (!ConnectorUtils.isEmpty(info)) {
			// Entries are separated by commas, and each is read as name@alias@type.
			String[] infos = ConnectorUtils.split(info, ',');

			for (int i = 0; i < infos.length; i++) {
				String[] pair = ConnectorUtils.split(infos[i], '@');

				columnNames.add(pair[0].toLowerCase());
				columnInfos.put(pair[0].toLowerCase(), new ColumnInfo(pair[1],
						pair[2]));
			}
		} else {
			// The operation on top of the stack wins; the _opname lookup runs only when the stack
			// is empty.
			if (iInvokerContext.state.operationStack.size() > 0) {
				OperationFrame stack = (OperationFrame) iInvokerContext.state.operationStack.peek();

				if (stack != null)
					operationInfo = stack.getOperation();
			} else {
				String name = request.getValue("_opname", false);

				if (name != null) {
					operationInfo = (QueryOperation) iInvokerContext.state.operations.get(name);
				}
			}

			if (operationInfo != null && operationInfo.columns.size() > 0) {
				for (int i = 0; i < operationInfo.columns.size(); i++) {
					OperationColumn so = (OperationColumn) operationInfo.columns.get(i);

					String name = so.name;
					String alias = so.alias;
					if (ConnectorUtils.isEmpty(alias))
						alias = name;

					String type = so.type;

					columnNames.add(name.toLowerCase());
					columnInfos.put(name.toLowerCase(), new ColumnInfo(alias,
							type));
				}
			}
		}
	}

	/**
	 * Whether the output keeps the column of that name or alias: all columns when they are not
	 * restricted or all are selected, else the selected ones.
	 */
	public boolean matches(String name, String alias) {
		return !restricted || selectAll || selectedColumns.containsKey(name.toLowerCase())
				|| selectedColumns.containsKey(alias.toLowerCase());
	}

	protected Vector getColumns() {
		return columnNames;
	}

	/**
	 * Expects an already lowercased key; an unknown or empty key gives an empty string, which
	 * prepare treats as no match.
	 */
	protected String getColumnName(String col) {
		if (!ConnectorUtils.isEmpty(col) && columnInfos.containsKey(col))
			return ((ColumnInfo) columnInfos.get(col)).name;
		return "";
	}

	protected String getColumnType(String col) {
		if (!ConnectorUtils.isEmpty(col) && columnInfos.containsKey(col))
			return ((ColumnInfo) columnInfos.get(col)).type;
		return "";
	}

	public static String formatValue(String val, String type)
			throws ApiException {
		return formatValueWithPattern(val, type,
				"yyyy-MM-dd'T'HH:mm:ss.ffffzzz");
	}

	public static String formatValueWithPattern(String val, String type,
			String pattern) throws ApiException {
		// Date and datetime values are parsed and rendered again with the pattern. Boolean becomes
		// true or false, with unreadable values turning into false. Other types pass through
		// unchanged.
		if (ConnectorUtils.equalsIgnoreCase(type, "Date")) {
			val = DateTimeValue.parse(val).format(pattern);
		} else if (ConnectorUtils.equalsIgnoreCase(type, "datetime")) {
			val = DateTimeValue.parse(val).format(pattern);
		} else if (ConnectorUtils.equalsIgnoreCase(type, "Boolean")) {
			val = (ConnectorUtils.toBoolean(val, false)) ? "true" : "false";
		}

		return val;
	}

	/**
	 * A null operation gives false; otherwise the result is true as soon as any select item is
	 * named exactly *.
	 */
	public static boolean hasWildcard(QueryOperation iOperation) {
		if (iOperation == null) {
			return false;
		}

		for (int i = 0; i < iOperation.selectItems.size(); i++) {
			OperationColumn ii = (OperationColumn) iOperation.selectItems.get(i);
			if (ii.name.equals("*")) {
				return true;
			}
		}

		return false;
	}

	/**
	 * name holds the alias, or the column name when no alias was given.
	 */
	public class ColumnInfo {

		public String name, type;

		public ColumnInfo(String columnName, String columnType) {
			name = columnName;
			type = columnType;
		}

	}

}
