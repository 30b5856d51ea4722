/*
 * Builds one GraphQL mutation from the procedure parameters in the execution context, sends it and
 * turns reply errors into exceptions. execute walks the parameters once: each non-empty input
 * declares a variable and argument in pathBuilder and writes its value under /json/variables, with
 * temp-table inputs expanded recursively by addTempTableRows; each output selects a field and
 * binds its /json/data path to the parameter name. The common prefix of output paths becomes the
 * data path, temp tables are dropped before sending, and checkResult decides which error is
 * thrown. Subclasses supply the response parser and error paths.
 */
package LanneLin;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * This base class has the necessary algorithm for executing GraphQL mutations to:
 * insert, update or delete.
 */
public abstract class MutationOperation implements Operation
{
	private GraphQLConnection connection;
	/**
	 * Set from the parsed query when execute starts; getOperationMutation uses it to pick the
	 * insert, update or delete field name for temp-table columns.
	 */
	private CrudOperation queryType = CrudOperation.UNKNOWN;
	protected String mutationName;
	/**
	 * Temp tables read during execute, dropped before sending; this list and pathBuilder are only
	 * added to, so a second execute on one instance starts from what the first left.
	 */
	private final ArrayList<String> tempTableNames = new ArrayList<>();
	protected GraphQLQueryBuilder pathBuilder = new GraphQLQueryBuilder();

	/**
	 * Executes the mutation built from the procedure parameters and the temporary tables they reference.
	 */
	@Override
	public void execute(ExecutionContext context) throws ApiException
	{
		queryType = ((ParsedQuery)context.getProperty("query")).getOperation();
		connection = context.getProperty("connection");
		String procedureName = context.getString("table");
		mutationName = context.getString("other:mutationName");
		ParameterList paramsTable = context.getProperty("mutationParams");
		String requestName = "";
		
		// Without a mutation name in the context, the name, parameter list and procedure name for
		// error messages come from procedure metadata; otherwise requestName stays empty.
		if (ConnectorUtils.isEmpty(mutationName))
		{
			ProcedureInfo procedure = GraphQLHelper.getProcedure(connection, procedureName);
			
			mutationName = procedure.getMeta("other:mutationName");
			paramsTable = GraphQLHelper.getParameters(context, procedureName);
			requestName = procedure.getName();
		}
		
		// Check for required parameters:
		checkRequiredParams(context, requestName, paramsTable);

		// Maps each output's absolute reply path to the name of the parameter that receives its
		// value.
		Hashtable paramBindPaths = new Hashtable<>();
		String commonBindPrefix = null;

		JsonBuilder requestBuilder = new JsonBuilder();
		requestBuilder.setIndent(false);

		for (int i = 0; i < paramsTable.getCount(); i++)
		{
			ParameterInfo param = paramsTable.get(i);
			String colName =  param.getName();
			String colValue = context.getString(colName);

			// Direction-1 parameters with an empty value are skipped entirely: neither declared as
			// variables nor written to the body.
			if (param.getDirection() == 1 && !ConnectorUtils.isEmpty(colValue))
			{
				String argumentName = param.getMeta("other:argumentName");
				// Declares $argumentName with the input type at the root and passes it as
				// argumentName on the mutation field, so the value itself travels only in the
				// variables.
				pathBuilder.addArgument("/", "$" + argumentName, param.getMeta("other:inputType"));
				pathBuilder.addArgument("/" + mutationName, argumentName, "$" + argumentName);

				if (ConnectorUtils.toBoolean(param.getMeta("other:referencesTemporaryTable"), false))
				{
					String rootPath = "/json/variables/" + argumentName;
					// The value names the temporary table; depth 0 marks the top level, where
					// rows need no ParentId.
					addTempTableRows(param, requestBuilder, colValue, colValue, rootPath, null, 0);
				}
				else
				{
					String mutationArgListOfType = param.getMeta("other:mutationArgListOfType");
					
					// A simple list without an explicit element type uses the type name of the
					// parameter's own data type.
					if (ConnectorUtils.isEmpty(mutationArgListOfType) && ConnectorUtils.toBoolean(param.getMeta("other:isSimpleList"), false))
					{
						mutationArgListOfType = DataTypes.getTypeName(param.getDataType());
					}
					
					boolean isAggregate = ConnectorUtils.toBoolean(param.getMeta("other:isAggregate"), false);
					String relativePath = getPathFor(null, param, "other:relativePath");

					if (!ConnectorUtils.isEmpty(mutationArgListOfType))
					{
						// A list value is split on commas into indexed entries; e.g. '5,7' for
						// argument ids with no relative path writes /json/variables/ids[0] and
						// ids[1], each typed by the element type.
						String[] parts = ConnectorUtils.split(colValue, ",");
						
						for (int j = 0; j < parts.length; j++)
						{
							requestBuilder.put("/json/variables/" + argumentName + relativePath + "[" + j + "]", parts[j], GraphQLHelper.toJsonType(mutationArgListOfType, JsonValueType.TEXT));
						}
					}
					else if (isAggregate)
					{
						// Aggregate values are put with the RAW value type instead of one derived
						// from the data type.
						requestBuilder.put("/json/variables/" + argumentName + relativePath, colValue, JsonValueType.RAW);
					}
					else
					{
						requestBuilder.put("/json/variables/" + argumentName + relativePath, colValue, GraphQLHelper.toJsonType(param.getDataType(), JsonValueType.TEXT));
					}
				}
			}
			// binding to output:
			else if (param.getDirection() == 4)
			{
				// E.g. mutation createUser with relativePath user/id selects /createUser/user/id
				// and binds /json/data/createUser/user/id to this parameter.
				String currentPath = "/" + mutationName + "/" + param.getMeta("other:relativePath");
				pathBuilder.addField(currentPath);
				paramBindPaths.put("/json/data" + currentPath, colName);
				
				commonBindPrefix = commonPrefix(commonBindPrefix, currentPath);

			}
		}

		// Created before sending so the same instance goes to the request and is read again by
		// checkResult.
		ErrorPaths errorPaths = createErrorPaths();
		
		requestBuilder.put("/json/query", pathBuilder.toString(), JsonValueType.TEXT);
		
		// Rows are already in the body, so temp tables are dropped before the send, whatever its
		// outcome.
		dropTempTables();
		
		ApiException ex = null;
		
		try
		{
			// Without output bindings, the mutation itself is the root of the bound data:
			if (ConnectorUtils.isEmpty(commonBindPrefix))
			{
				commonBindPrefix = mutationName;
			}
			
			// A send failure is held, not thrown, so checkResult can prefer the error recorded in
			// the error paths.
			send(requestBuilder.toString(), buildRequest(context, commonBindPrefix, paramBindPaths, errorPaths));
		}
		catch (ApiException e)
		{
			ex = e;
		}
		
		checkResult(errorPaths, ex);
	}
	
	/**
	 * Keeps the leading path segments shared by both paths, compared case-insensitively and
	 * stopping at the first mismatch: segments createUser/user and createUser/user/name keep
	 * createUser/user. A null newPath leaves currentPath unchanged.
	 */
	public String commonPrefix(String currentPath, String newPath)
	{
		if (newPath == null)
		{
			return currentPath;
		}
		
		String[] newTokens = ConnectorUtils.tokenize(newPath, true, "/", true);
		String[] currentTokens = ConnectorUtils.tokenize(currentPath, true, "/", true);
		
		if (currentTokens == null)
		{
			return ConnectorUtils.join("/", newTokens, 0, newTokens.length - 1);
		}
		
		int maxLen = Math.min(newTokens.length, currentTokens.length);
		ArrayList<String> res = new ArrayList<String>();
		
		for (int i = 0; i < maxLen; i++)
		{
			if (ConnectorUtils.equalsIgnoreCase(newTokens[i], currentTokens[i]))
			{
				res.add(newTokens[i]);
			}
			else
			{
				break;
			}
		}
		
		return ConnectorUtils.join("/", res);
	}
	
	@Override
	public String getName()
	{
		return null;
	}

	/**
	 * Creates a new response parser.
	 */
	protected abstract ResponseParser createResponseParser(GraphQLConnection conn) throws ApiException;
	
	/**
	 * Create the paths where the reply's errors are read.
	 */
	protected abstract ErrorPaths createErrorPaths() throws ApiException;
	
	/**
	 * Check the operation result.
	 */
	private void checkResult(ErrorPaths errorPaths, ApiException sendError) throws ApiException
	{
		ApiException ex = errorPaths.getError();
		// A reply error whose message contains NOT_FOUND is not thrown; the held send error, if
		// any, is thrown instead.
		if (ex != null && !ConnectorUtils.getMessage(ex).contains("NOT_FOUND"))
		{
			throw ex;
		}
		else if (sendError != null)
		{
			throw sendError;
		}
	}

	/**
	 * Create the HTTP request and execute it.
	 */
	private void send(String body, MutationRequest request) throws ApiException
	{
		// The parser comes from the subclass; the body must be set before run sends the request.
		RequestExecutor op = new RequestExecutor(createResponseParser(connection), request);
		op.setBody(body);
		op.run();
	}

	/**
	 * Create the request with its output bindings.
	 */
	private MutationRequest buildRequest(ExecutionContext context, String relativePath, Hashtable paramBindPaths, ErrorPaths errorPaths) throws ApiException
	{
		MutationRequest request = new MutationRequest(context);
		request.setBindings(paramBindPaths);
		request.setErrorPaths(errorPaths);
		// The common output prefix sits under /json/data, e.g. createUser/user gives
		// /json/data/createUser/user, while binding keys stay absolute.
		request.setDataPath("/json/data/" + relativePath);
		
		return request;
	}

	/**
	 * Add the rows of a temporary table to the request variables.
	 */
	private void addTempTableRows(MetaElement param, JsonBuilder requestBuilder, String tableFullName, String tableName, String rootPath, String parentId, int depth) throws ApiException
	{
		// depth == 0 means new variable based on temp table
		try
		{
			// A value wrapped in <>, {} or [] is read as the source itself and tableName becomes
			// the parameter's referenced table; any other value is a temp table name, suffixed
			// with #temp when missing (Items becomes Items#temp) and recorded for dropping.
			String sourceName = tableName.trim();

			// Save the temp table name :
			if (sourceName.startsWith("<") && sourceName.endsWith(">") ||
				sourceName.startsWith("{") && sourceName.endsWith("}") ||
				sourceName.startsWith("[") && sourceName.endsWith("]"))
			{
				tableName = param.getMeta("other:references");
			}
			else
			{
				if (!ConnectorUtils.endsWith(sourceName, "#temp", true))
				{
					// If the table name doesn't end with '#temp' suffix,
					// then it is a new temp table name that should be added to the end:
					sourceName += "#temp";
				}
				
				tempTableNames.add(sourceName);
			}

			DataAdapter adapter = connection.getDataAdapter();		

			DataRecord[] tempTableRows = TempTables.readRows(adapter, sourceName, "", null, true, true);

			// A null or empty result writes nothing for this parameter or parent row.
			if (tempTableRows != null && tempTableRows.length > 0)
			{
				// Column metadata comes from the table named without #temp, lower-cased:
				// Items#temp looks up items.
				TableInfo tableInfo = GraphQLHelper.getTableInfo(connection, ConnectorUtils.replace(tableName.toLowerCase(), "#temp", ""));

				int skippedRows = 0;

				for (int i = 0; i < tempTableRows.length; i++)
				{
					// Nested rows must carry a ParentId; only rows whose ParentId equals this
					// parent's RowId belong here, and skippedRows keeps their indexes dense: if
					// rows 0 and 2 match, row 2 is written at index 1.
					if (depth > 0)
					{
						String parentRowIdKey = tempTableRows[i].getValue("ParentId");
						if (ConnectorUtils.isEmpty(parentRowIdKey))
						{
							throw new DataProcessingException("The ParentId column is missing! The RowId of the '" + ConnectorUtils.replace(tableFullName, "#temp", "") + "' temporary table should be specified as ParentId when inserting rows to the '" + ConnectorUtils.replace(tableName, "#temp", "") + "' temporary table.");
						}
						
						if (!parentId.equals(parentRowIdKey))
						{
							skippedRows++;
							continue;
						}
					}

					String[] columns = tempTableRows[i].getColumns();

					for (String tempCol : columns)
					{
						// RowId and ParentId only link rows and are never sent.
						if (ConnectorUtils.equalsIgnoreCase(tempCol, "RowId") || ConnectorUtils.equalsIgnoreCase(tempCol, "ParentId"))
						{
							continue;
						}

						String colValue = tempTableRows[i].getValue(tempCol);

						ColumnInfo metaData = tableInfo.getColumn(tempCol);

						String relativePath = getPathFor(param, metaData, "other:listName");

						String currentPath = rootPath + relativePath + "[" + (i - skippedRows) + "]";

						// A column naming a child temp table recurses with this row's RowId as
						// parent id, one level deeper, placing the child's entries under this
						// row's path.
						if (ConnectorUtils.toBoolean(metaData.getMeta("other:referencesTemporaryTable"), false))
						{
							String rowId = tempTableRows[i].getValue("RowId");
							if (ConnectorUtils.isEmpty(rowId))
							{
								throw new DataProcessingException("The RowId column should be specified when inserting to the '" + ConnectorUtils.replace(tableName, "#temp", "") + "' temporary table in order to be referenced by the '" + colValue + "' temporary table.");
							}
							
							addTempTableRows(metaData, requestBuilder, sourceName, colValue, currentPath, rowId, depth + 1);
						}
						else
						{
							// Scalar columns append the field name getOperationMutation picks for
							// the current operation.
							currentPath += "/" + getOperationMutation(metaData);

							String mutationArgListOfType = metaData.getMeta("other:mutationArgListOfType");
							
							if (ConnectorUtils.isEmpty(mutationArgListOfType) && ConnectorUtils.toBoolean(metaData.getMeta("other:isSimpleList"), false))
							{
								mutationArgListOfType = DataTypes.getTypeName(metaData.getDataType());
							}
							
							boolean isAggregate = ConnectorUtils.toBoolean(metaData.getMeta("other:isAggregate"), false);
	
							if (!ConnectorUtils.isEmpty(mutationArgListOfType))
							{
								String[] parts = ConnectorUtils.split(colValue, ",");
								for (int j = 0; j < parts.length; j++)
								{
									requestBuilder.put(currentPath + "[" + j + "]", parts[j], GraphQLHelper.toJsonType(mutationArgListOfType, JsonValueType.TEXT));
								}
							}
							else if (isAggregate)
							{
								requestBuilder.put(currentPath, colValue, JsonValueType.RAW);
							}
							else
							{
								requestBuilder.put(currentPath, colValue, GraphQLHelper.toJsonType(metaData.getDataType(), JsonValueType.TEXT));
							}
						}
					}
				}
			}
		}
		catch (Exception ex)
		{
			throw new DataProcessingException(ex);
		}
	}

	/**
	 * Returns '/' plus the named metadata value, or '' when it is empty, so callers append it
	 * directly; parentElement is unused here and subclasses can override this.
	 */
	protected String getPathFor(MetaElement parentElement, MetaElement elem, String pathInfo)
	{
		String relativePath = elem.getMeta(pathInfo);

		if (ConnectorUtils.isEmpty(relativePath))
		{
			return "";
		}
		
		return "/" + relativePath;
	}

	/**
	 * Drop all temp tables.
	 */
	private void dropTempTables()
	{
		DataAdapter adapter = connection.getDataAdapter();
		
		for (String tempTable : tempTableNames)
		{
			// A failed drop is swallowed so it stops neither the remaining drops nor the send.
			try
			{
				adapter.dropTable(tempTable);
			}
			catch (Exception ex) {}
		}
	}

	/**
	 * Uses the insert, delete or update metadata matching the operation; when empty, or for any
	 * other operation, falls back to relativePath, otherwise takes element 1 of the parsed
	 * signature.
	 */
	private String getOperationMutation(ColumnInfo paramMetadata)
	{
		String mutation = "";
		
		if (queryType == CrudOperation.INSERT)
		{
			mutation = paramMetadata.getMeta("other:insertMutation");
		}
		else if (queryType == CrudOperation.DELETE)
		{
			mutation = paramMetadata.getMeta("other:deleteMutation");
		}
		else if (queryType == CrudOperation.UPDATE)
		{
			mutation = paramMetadata.getMeta("other:updateMutation");
		}
		
		if (ConnectorUtils.isEmpty(mutation))
		{
			return paramMetadata.getMeta("other:relativePath");
		}
		else
		{
			return MutationSignature.parse(mutation)[1];
		}
	}
	
	/**
	 * Gathers every required direction-1 parameter with an empty value into one list, e.g. 'id,
	 * name', reported in a single exception.
	 */
	private void checkRequiredParams(ExecutionContext context, String procedureName, ParameterList paramsTable) throws ApiException
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < paramsTable.getCount(); i++)
		{
			ParameterInfo param = paramsTable.get(i);
			String colValue = context.getString(param.getName());
			
			if (param.getDirection() == 1 && param.isRequired() && ConnectorUtils.isEmpty(colValue))
			{
				if (sb.length() > 0)
				{
					sb.append(", ");
				}

				sb.append(param.getName());
			}
		}

		if (sb.length() > 0)
		{
			throw new ApiException("ExecuteStoredProcedure", "The required input parameters for executing the '" + procedureName + "' stored procedure are not specified: " + sb);
		}
	}
}
