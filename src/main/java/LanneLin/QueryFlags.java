package LanneLin;

/**
 * Holds the processing mode given at construction; resolveMode derives the mode for one request.
 */
class QueryFlags
{
	public static int NO_FLAGS = 0x00;
	public static int FLAG_CLIENT_SIDE = 0x001;
	public static int FLAG_SERVER_SIDE = 0x002;
	public static int FLAG_PAGING = 0x004;
	public static int FLAG_ALL = 0x008;
	
	private int mode;
	private int defaultMode;
	
	public static QueryFlags CLIENT_SIDE = new QueryFlags(FLAG_CLIENT_SIDE);
	public static QueryFlags NONE = new QueryFlags(NO_FLAGS);
	public static QueryFlags SERVER_SIDE = new QueryFlags(FLAG_SERVER_SIDE);
	public static QueryFlags PAGING = new QueryFlags(FLAG_PAGING);

	public QueryFlags(int flags)
	{
		this.mode = flags;
		this.defaultMode = flags;
	}
	
	protected QueryFlags()
	{
		this(NO_FLAGS);
	}
	
	/**
	 * Returns the final processing mode based on the provided input parameters.
	 * 
	 * @param connection
	 * 		  The current connection.
	 * @param request
	 * 			The current request.
	 * 
	 * @return The final query flags.
	 */
	public int resolveMode(BaseConnection connection, ParsedQuery request)
	{
		CrudOperation operation = request.getStatement().getOperation();
		
		// Works on a local copy; this.mode is reset to the constructed value before returning.
		int resolved = this.mode;
		
		// Client-side processing is dropped for a single thread and for anything other than select requests.
		if (this.mode == QueryFlags.FLAG_CLIENT_SIDE && (parseIntOrDefault(connection.getProperty("MaxThreads"), 5) <= 1 || GraphQLHelper.isSequential(connection) ||
			operation != CrudOperation.SELECT && operation != CrudOperation.GETDELETED))
		{
			// Masking with 0 clears every flag.
			resolved &= QueryFlags.NO_FLAGS;
		}
		
		if (connection instanceof GraphQLConnection)
		{
			GraphQLConnection gqlConnection = (GraphQLConnection)connection;
			if (gqlConnection.isEnabled(Setting.ClientPagingMode))
			{
				SelectQuery selectQuery = request.getStatement().getSelect();
				// Paging is added only to selects without a positive limit.
				if (selectQuery != null && selectQuery.getLimit() <= 0)
				{
					resolved |= QueryFlags.FLAG_PAGING;
				}
			}
		}
		
		this.mode = this.defaultMode;
		return resolved;
	}
	
	protected static int parseIntOrDefault(String str, int defaultValue)
	{
		try
		{
			return ConnectorUtils.toInt(str, defaultValue);
		}
		catch (Exception e)
		{
		}
		
		return defaultValue;
	}
}
