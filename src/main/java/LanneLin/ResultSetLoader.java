/*
 * Runs a named query definition through the provider and collects every row it returns. open()
 * looks up the definition and opens a cursor on it, and fetchRows() then drains that cursor. If
 * open() has not run, or the definition was not found, fetchRows() returns an empty list.
 */
package LanneLin;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

class ResultSetLoader extends QueryTask
{

	private QueryDataSource dataSource;
	private Cursor resultSet;

	/**
	 * @param context
	 * @param objFactory
	 * @param queryDefinition
	 * @param parameters
	 * @param dataSource
	 */
	public ResultSetLoader(ExecutionContext context, ObjectFactory objFactory, Object queryDefinition, Hashtable parameters, QueryDataSource dataSource)
	{
		super(context, objFactory, queryDefinition, parameters);
		this.dataSource = dataSource;
	}

	@Override
	public void open() throws Exception
	{
		// The query definition must be a String name, or the cast throws.
		DataObjectDefinition definition = this.provider.getDefinition((String)this.queryDefinition);
		if (definition != null) {
			Hashtable params = this.parameters;
			// Null parameters become an empty table, so openCursor always gets one.
			if (params == null) {
				params = new Hashtable();
	    		}
			resultSet = this.provider.openCursor(this.context, definition, params, this.dataSource);
    		}
		if (this.resultSet != null) {
			this.resultSet.setFetchSize(1);
			this.resultSet.setMaxRows(-1);
		    // Only streaming data sources are attached to the cursor.
		    if (this.dataSource instanceof StreamingDataSource) {
		    		this.resultSet.attachSource((StreamingDataSource)this.dataSource);
	    		}
    		}
    	}

	@Override
	public List<DataRecord> fetchRows() throws ApiException
	{
		List<DataRecord> list= new ArrayList<DataRecord>();
		if (resultSet == null)
			return list;

		// The loop reads until the cursor closes or runs out, so the whole result is held in
		// memory.
		while((!resultSet.isClosed()) && resultSet.next(-1)) {
		    list.add(resultSet.getCurrent());
	    	}
		return list;
	}
}
