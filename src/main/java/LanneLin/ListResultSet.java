/*
 * Exposes a list of DataRecord rows as a result set. After initialize, buildColumns maps each
 * selected column either to a position in the first row's index map, when that row is tabular, or
 * to a compiled path evaluated against each record's tree. getStringValue then reads the current
 * row through that mapping. resetRows rebuilds the mapping and moves before the first row, and
 * saveState and restoreState swap rows and mappings together.
 */
package LanneLin;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

class ListResultSet extends ResultSetBase
{

	public ListResultSet(final BaseConnection connTmpl, final SqlStatement query, final List<DataRecord> rows)
	{
		super(connTmpl, query);
		this.rows = rows;
		useUnqualifiedNames = false;
		preferLongAlias = true;
		qualifyNames = false;
	}

	@Override
	public void initialize(final Hashtable<String, Variable> varEnv) throws Exception {
		super.initialize(varEnv);
		// buildColumns reads the inherited columns and defaultTable, so it runs only after the
		// base initialize.
		buildColumns();
	}

	@Override
	void resetRows(final Object newRows) throws Exception
	{
		// newRows must be a List of DataRecord. The mapping is rebuilt because the first row
		// decides whether indexes or paths are used.
		rows = (List<DataRecord>) newRows;
		columnMappings = null;
		buildColumns();
		setRowIndex(-1);
	}

	public void setSkipValue(final Object skipValue)
	{
		this.skipValue = skipValue;
	}

	public void setQualifyNames(final boolean qualifyNames)
	{
		this.qualifyNames = qualifyNames;
	}

	public void setUseUnqualifiedNames(final boolean value)
	{
		useUnqualifiedNames = value;
	}

	public void setPreferLongAlias(final boolean value)
	{
		preferLongAlias = value;
	}

	@Override
	public int getRowCount()
	{
		if (rows == null)
			return 0;
		return rows.size();
	}

	@Override
	protected String getStringValue(final int col) throws Exception
	{
		final ColumnMapping map = columnMappings[col];

		final int index = map.index;
		String value = null;
		// rowIndex must point at an existing row, and a null entry reads as null. Index -2, used
		// for constant columns, also takes the path branch below.
		final DataRecord record = rows.get(rowIndex);
		if (record == null)
			return null;

		if (index > -1)
		{
			// fetch value from the tabular row
			final Vector<String> values = ((JsonRecord) record).getValues();
			if (values.size() > index)
				value = values.get(index);
		}
		else
		{
			// fetch value from xpath tree; this includes also hardcoded
			// sql fields
			if (!record.isTabular())
				value = ((JsonRecord)record).getTree().evaluate(map.path, true);
		}

		// A value equal to skipValue reads as null, e.g. with skipValue "N/A" a cell holding "N/A"
		// returns null.
		if (skipValue != null && skipValue.equals(value))
			return null;
		else
		return value;
	}

	private void buildColumns() throws Exception
	{
		// get first row (if available) as table structure
		HashMap<String, Integer> indexMap = null;
		// Only the first row is inspected; if it is tabular, its index map decides the indexes
		// used for every row.
		if (rows != null
				&& rows.size() > 0
				&& ((JsonRecord) rows.get(0)).isTabular())
			indexMap = ((JsonRecord) rows.get(0)).getIndexMap();

		// prepare mapping
		if (columns == null)
		{
			// Without columns the mapping is empty, so no column index is valid.
			columnMappings = new ColumnMapping[0];
			return;
		}

		columnMappings = new ColumnMapping[columns.size()];

		// prepare mapping information for each column
		for (int i = 0; i < columns.size(); i++)
		{
			final ColumnMapping map = new ColumnMapping();
			final ColumnReference col = columns.get(i).getColumnReference();

			if (!ConnectorUtils.isEmpty(col.constantValue))
			{
				// we have a constant column
				map.index = -2;
				map.path = PathCompiler.compile(col.name);
			}
			else if (indexMap != null && col.name != null)
			{
				String name = null;

				// qualify the column name only when requested
				if (useUnqualifiedNames || !qualifyNames) {
					name = col.name.toLowerCase();
				}
				else
				{
					String qualifier = preferLongAlias ? col.getTable().getQualifiedName() : col.getTable().getName();

					if (ConnectorUtils.isEmpty(qualifier))
						name = col.name.toLowerCase();
					else
						name = (qualifier + "." + col.name).toLowerCase();
				}

				// lookup index in hashmap and check either short
				// or long field name 
				Integer value = null;
				// The built name is tried first, then the raw column name with its case kept. A
				// miss sets index -1, which sends getStringValue to the path branch.
				if (indexMap.containsKey(name))
					value = indexMap.get(name);
				else if (indexMap.containsKey(col.name))
					value = indexMap.get(col.name);

				// lookup field by name
				if (value != null)
					map.index = value;
				else
					map.index = -1;
			}
			else
			{
				// use column name as is
				map.index = -1;
				String newName;

				if (qualifyNames)
				{
					String tableName = col.getTable().getName();

					// A missing table name falls back to the default table's name; if both are
					// absent, string concatenation puts "null" in front.
					if (tableName == null && defaultTable != null)
						tableName = defaultTable.getName();

					newName = tableName + "." + col.name;
				}
				else
				{
					newName = col.name;
				}

				if (newName != null) {
					final String escapedName = ConnectorUtils.escapeName(newName, true);
					// When the escaped name does not compile, the column reference's name itself
					// is rewritten to an identifier and compiled again, so the change is visible
					// to other holders of col.
					if (col != null && (map.path = PathCompiler.compile(escapedName)) == null) {
						col.name = ConnectorUtils.toIdentifier(col.name);
						map.path = PathCompiler.compile(col.name);
					}
				}
			}

			columnMappings[i] = map;
		}

	}

	private List<DataRecord> rows;
	private Object skipValue;
	private ColumnMapping[] columnMappings;
	private boolean useUnqualifiedNames;
	private boolean preferLongAlias;
	private boolean qualifyNames;

	class ColumnMapping
	{
		public int index;
		public CompiledPath path;
	}

	class SavedState
	{
		public List<DataRecord> rows;
		public ColumnMapping[] columns;
	}

	@Override
	public Object saveState()
	{
		final SavedState ss = new SavedState();
		// References are stored as they are. resetRows assigns a new list and buildColumns a new
		// array, so a later reset does not alter this snapshot.
		ss.columns = columnMappings;
		ss.rows = rows;

		return ss;
	}

	@Override
	public void restoreState(final Object state)
	{
		final SavedState ss = (SavedState) state;

		columnMappings = ss.columns;
		rows = ss.rows;

		super.restoreState(state);
	}

	@Override
	public boolean hasPrevious() throws Exception
	{
		if (rows == null)
			return false;
		else
			return super.hasPrevious();
	}

	@Override
	public boolean hasNext() throws Exception
	{
		if (rows == null)
			return false;
		else
			return super.hasNext();
	}

	@Override
	public void closeResults() throws Exception {
		// A second close returns at once. Otherwise rows and mappings are dropped before the base
		// close, after which hasNext and hasPrevious report false.
		if (closed)
			return;
		columnMappings = null;
		rows = null;
		super.closeResults();
	}
}
