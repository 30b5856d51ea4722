/*
 * Builds and authenticates HTTP requests for the Shopify API from connection settings.
 * buildRequest is the main path: it makes a request record, picks storefront or admin mode from
 * the queried table, applies the matching token and sets the URL from buildApiUrl. The other
 * helpers cache the storefront token and app scopes in the connection's store, build error-path
 * sets, turn throttling errors into retryable ones, and run SQL through a separate connection
 * built from merged settings.
 */
package LanneLin;

import java.util.HashSet;
import java.util.Hashtable;

public class ShopifyApiHelper {




	public static boolean isProxyUrl(BaseConnection cfg){
		String address = getShopUrl(cfg);
		// buildApiUrl uses proxy URLs as they stand, with no admin, api or version segments added.
		return ConnectorUtils.startsWith(address, "https://shopify.dev/admin-graphql-proxy",true);
	}

	public static String buildApiUrl(BaseConnection cfg, boolean useAdminPrefix) {
		//Building shopify API base url
		String address = getShopUrl(cfg);
		if(isProxyUrl(cfg)) return address;

		// Add a suffix to the base url.
		boolean useGraphQl = ConnectorUtils.startsWith(ConnectorUtils.normalize(cfg.getSetting("schema")), "graphql-", true);

		String apiVer = getApiVersion(cfg);

		StringBuilder sb = new StringBuilder(address);
		if (useAdminPrefix) {
			sb.append("admin/");
		}
		// Example: a shop URL ending in '/', schema 'graphql-v1' and the admin prefix on give shop
		// + 'admin/api/v1/graphql.json'; a schema without the 'graphql-' prefix ends the URL with
		// 'v1/' instead.
		sb.append("api/").append(apiVer).append(useGraphQl ? "/graphql.json" : "/");

		return sb.toString();
	}

	public static String getShopUrl(BaseConnection cfg){
		String address = ConnectorUtils.normalizeUrl(cfg.getSetting("ShopUrl"));
		// The trailing slash lets buildApiUrl append path segments without adding a separator.
		if(!address.endsWith("/")){
			address += "/";
		}
		return address;
	}

	public static String getApiVersionPrefix(BaseConnection cfg){
		return ConnectorUtils.split(ConnectorUtils.coalesce(cfg.getSetting("schema"), cfg.getDefaultSettings()), "-")[0];
	}

	public static String getApiVersion(BaseConnection cfg){
		// Example: 'graphql-v1' gives the prefix 'graphql', and removing 'graphql-' leaves 'v1'.
		return ConnectorUtils.replace(ConnectorUtils.coalesce(cfg.getSetting("schema"), cfg.getDefaultSettings()), getApiVersionPrefix(cfg) + "-", "");
	}



	public static HttpRequest buildRequest(ExecutionContext ctx) throws ApiException {
		//Building request
		GraphQLConnection cn = (GraphQLConnection)ctx.getParam("connection");
		DataRecord req = getRequestRecord(ctx);

		boolean isStorefront = false;
		ParsedQuery query = (ParsedQuery)ctx.getParam("query");
		boolean useGraphQl = ConnectorUtils.equalsIgnoreCase("GraphQL", getApiVersionPrefix(cn));
		HttpRequest result = new HttpRequest(req,ConnectionHelper.getRequestOptions(ctx));
		result.setIncludeCredentials(true);
		result.setErrorHandler(new AuthErrorHandler(ctx));
		// Both token header names are registered on every request, before either one gets a value.
		result.getHeaderNames().add("X-Shopify-Access-Token");
		result.getHeaderNames().add("X-Shopify-Storefront-Access-Token");
		if (useGraphQl && query != null && query.getSource() != null) {
			String tableName = query.getSource().getText();
			// Storefront mode applies only when the schema prefix is GraphQL and the queried table
			// is listed in blogResources. It switches to the storefront token and drops the admin
			// prefix from the URL.
			isStorefront = ConnectorUtils.contains(ShopifyBulkConfig.blogResources, tableName, true);
			// StorefrontAccessTokens takes the access token in the query string.
			if (ConnectorUtils.equalsIgnoreCase("StorefrontAccessTokens", tableName)){
				result.setTokenInQuery(true);
				result.getQueryNames().add("AccessToken");
			}
		}




		if (isStorefront){
			ensureStorefrontToken(cn);
			applyStorefrontToken(cn,result);
		}else{

			applyAuth(cn,result);
		}
		result.setUrl(buildApiUrl(cn, !isStorefront));


		result.setAccept("application/json");
		result.setContentType("application/json");
		return result;
	}

	public static void applyAuth(GraphQLConnection cn, HttpRequest req) throws ApiException {

		String authScheme = cn.getSetting("authscheme");
		String oauthAccessToken = cn.getSetting("oauthaccesstoken");
		String accessToken = cn.getSetting("AccessToken");
		String appId = cn.getSetting("AppId");
		String password = cn.getSetting("Password");

		// Precedence: AppId plus Password gives Basic auth (Base64 of 'AppId:Password') whatever
		// AuthScheme says. Otherwise OAuth and AccessToken each require their own token, and any
		// other scheme is an error.
		if (!ConnectorUtils.isEmpty(appId) && !ConnectorUtils.isEmpty(password)){
			var basic = ConnectorUtils.base64Encode(appId + ":" + password);
			req.setAuthorization("Basic " + basic);
		}else if (ConnectorUtils.equalsIgnoreCase("OAuth",authScheme)) {
			if (ConnectorUtils.isEmpty(oauthAccessToken)) {
				throw new ApiException("500", ConnectorUtils.format("To connect to the Shopify API when the AuthScheme is set to '{0}', you must specify the '{1}' property. Refer to the help documentation on how to obtain the token.", new String[]{"OAuth", "OAuthAccessToken"}));
			}
			req.setHeader("X-Shopify-Access-Token", oauthAccessToken);
		}else if(ConnectorUtils.equalsIgnoreCase("AccessToken",authScheme)) {
			if (ConnectorUtils.isEmpty(accessToken)) {
				throw new ApiException("500", ConnectorUtils.format("To connect to the Shopify API when the AuthScheme is set to '{0}', you must specify the '{1}' property. Refer to the help documentation on how to obtain the token.", new String[]{"AccessToken", "AccessToken"}));
			}
			req.setHeader("X-Shopify-Access-Token", accessToken);
		}else{
			throw new ApiException("500", ConnectorUtils.format("To connect to the Shopify API, you must specify the '{0}' property.", new String[]{"AuthScheme"}));
		}
	}

	public static void applyStorefrontToken(GraphQLConnection cn, HttpRequest req) throws ApiException {
		String token = (String) ConnectionHelper.getStoredValue(cn.getStore(), "StorefrontAccessToken");
		// Sets the header only when a token is already cached; ensureStorefrontToken is what fills
		// the cache.
		if (!ConnectorUtils.isEmpty(token)){
			req.setHeader("X-Shopify-Storefront-Access-Token", token);
		}
	}

	public static void ensureStorefrontToken(GraphQLConnection cn) throws ApiException {
		var ss = cn.getStore();
		String token = (String) ConnectionHelper.getStoredValue(ss,"StorefrontAccessToken");
		if (!ConnectorUtils.isEmpty(token)){
			return;
		}
		// On a cache miss, the newest stored token is read through the connector's own SQL layer.
		var sql = "SELECT TOP 1 AccessToken FROM [StorefrontAccessTokens] ORDER BY UpdatedAt DESC";
		var rs = QueryRunner.queryRows(sql, cn);
		if(rs.length > 0)
			token = rs[0].get("AccessToken");
		if (ConnectorUtils.isEmpty(token)){
			// Trigger creation
			sql = "INSERT INTO [StorefrontAccessTokens] (Title) VALUES ('" + ConnectorUtils.generateTitle() + "')";
			QueryRunner.queryRows(sql, cn);
			// After inserting a new token row, the method calls itself so the query above reads
			// the row back and caches it.
			ensureStorefrontToken(cn);
		}else{
			ConnectionHelper.setStoredValue(ss, "StorefrontAccessToken", token);
		}
	}





	public static DataRecord getRequestRecord(ExecutionContext ctx) throws ApiException {

		// A null context yields a null record rather than an exception.
		if (ctx == null) return null;

		DataRecord req = ctx.newRequest();

		ConnectorUtils.copyValues(ctx.getSettings(), req, false);

		GraphQLConnection cn = (GraphQLConnection)ctx.getParam("connection");
		if (cn != null) {
			ConnectionHelper.attachConnection(req, cn);
		}
		ConnectorUtils.applyRequestSettings(req, RequestDefaults.PRIMARY, RequestDefaults.SECONDARY, RequestDefaults.TERTIARY, RequestDefaults.QUATERNARY, null, null, null, "json");
		return req;
	}

	public static ErrorPaths defaultErrorPaths() throws ApiException{
		return new ErrorPaths(
				new String[] {"/json/errors/message"},
				new String[] {"/json/errors/extensions/code"},
				null,
				null,
				null,
				null,
				null,
				null
		);
	}

	public static ErrorPaths errorPathsWith(String[] paths) throws ApiException {
		// Caller paths come first and the default message path is appended last; for example
		// {'/a'} becomes {'/a', '/json/errors/message'}.
		String[] messagePaths = new String[paths.length + 1];
		for (int i = 0; i < paths.length; i++) {
			messagePaths[i] = paths[i];
		}
		messagePaths[messagePaths.length - 1] = "/json/errors/message";
		return new ErrorPaths(messagePaths,
				new String[] {"/json/errors/extensions/code"},
				null,
				null,
				null,
				null,
				null,
				null
		);
	}

	public static void throwIfThrottled(ErrorPaths errorPaths, StateStore ctx) throws ApiException {
		ThrottleStatus throttleStatus = (ThrottleStatus)QueryRunner.loadObject(ctx, "QueryCostAndThrottleStatus");
		ApiException ex = errorPaths.extractError();
		if (ex != null) {
			String exMessage = ConnectorUtils.getMessage(ex);
			// Only an error whose message contains 'Throttled', when a throttle status was saved,
			// is replaced. Any other error is rethrown as it is, and no error means a normal
			// return.
			if (throttleStatus != null && exMessage.contains("Throttled")) {
				// Example: maximum 1000, available 400 and restore rate 50 give 600 / 50 * 1000.0
				// = 12000 as the retry value.
				int retry = (int)((throttleStatus.maximumAvailable - throttleStatus.currentlyAvailable)/ throttleStatus.restoreRate*1000.0);
				ex = new ThrottleApiException("Throttle exceeded!");
				((ThrottleApiException)ex).setRetryAfter(retry);
			}
			throw ex;
		}
	}

	public static String buildBulkQuery(String query) {

		var builder = new GraphQLQueryBuilder();
		builder.addField("/bulkOperationRunQuery/userErrors/message");
		builder.addField("/bulkOperationRunQuery/userErrors/field");
		builder.addField("/bulkOperationRunQuery/bulkOperation/status");
		builder.addField("/bulkOperationRunQuery/bulkOperation/id");
		// The query text goes between double quotes as the query argument of
		// bulkOperationRunQuery; the call requests the user errors and the operation's status and
		// id.
		builder.addKeyValue("/bulkOperationRunQuery", "query", "\"" + query + "\"");
		return builder.toString();
	}


	public static ParameterSet mergeParams(ParameterSet source, Hashtable<String, String> dataRow) {
		Hashtable<String, Object> merged = new Hashtable<>();
		var keys = source.getKeys();
		for (var key : keys) {
			merged.put(key, source.getValue(key));
		}
		var iter = dataRow.keys();
		while( iter.hasMoreElements()) {
			var key = iter.nextElement();
			// Row values are put after the source values, so a key present in both takes the row's
			// value.
			merged.put(key, dataRow.get(key));
		}
		return new ParameterSet(source, merged);
	}

	public static DataRecord[] fetchRows(GraphQLConnection cn, Hashtable r, String sql) throws ApiException{
		GraphQLConnection conLocal = null;
		// Fetch the rows
		try {
			StringBuilder constr = new StringBuilder();
			var settings = cn.getSettingNames();
			for (var nm : settings) {
				// For each setting name, the row's value, looked up by normalized name, wins over
				// the connection's own setting.
				constr.append(nm).append("=").append(ConnectorUtils.coalesce(
						(String)r.get(ConnectorUtils.normalize(nm)),
						cn.getSetting(nm))).append(";");
			}
			conLocal = (GraphQLConnection) ConnectionFactory.instance().connect("", constr.toString());
			return QueryRunner.queryRows(sql, conLocal);
		} catch (Exception ex) {
			// Any failure, including an ApiException, is rewrapped in a new ApiException carrying
			// the original message.
			throw new ApiException("ShopifyGraphQLIDataAccess", ConnectorUtils.getMessage(ex));
		} finally {
			// The temporary connection is closed if it is open, on success and on failure.
			if (conLocal != null && conLocal.isOpen()) {
				conLocal.close();
			}
		}
	}

	public static HashSet<String> getAppScopes(ExecutionContext ctx) throws ApiException {
		var ss = ConnectionHelper.getStore(ctx);
		HashSet<String> res = (HashSet<String>)ConnectionHelper.getStoredValue(ss, "scopes");
		// Scopes are cached in the connection store, and only a cache miss sends the
		// appInstallation access-scopes query.
		if (res != null) return res;

		ScopeCollector collector = new ScopeCollector();
		JsonStreamReader reader = new JsonStreamReader(ctx);

		reader.setRootPath("/json/data/appInstallation/accessScopes/");
		reader.setOptions(ParseOptions.DEFAULT);
		reader.addHandler(new ScopeListener(collector));
		var stream = new GraphQlStream(buildRequest(ctx), reader);
		var query = "{\"query\": \"query {\\r\\nappInstallation {\\r\\naccessScopes {\\r\\nhandle\\r\\n}\\r\\n}\\r\\n}\\r\\n\"}";
		try{
			stream.sendQuery(query);
			stream.readResponse();
			// The cache store is invalidated and the scopes stored only after the whole response
			// has been read. If sending or reading throws, nothing is cached and the stream is
			// still closed.
			ctx.getCacheStore().invalidate(null);
			ConnectionHelper.setStoredValue(ss, "scopes", collector.getScopes());
		}finally{
			stream.close();
		}

		return collector.getScopes();
	}


	public static DataRecord[] query(GraphQLConnection cn, Hashtable r, String sql) throws ApiException {
		return fetchRows(cn, r, sql);
	}

	/**
	 * A copy of the column with the attributes of info set on it.
	 */
	public static ColumnInfo withAttributes(ColumnInfo column, Hashtable info) {
		ColumnInfo copy = new ColumnInfo(column);
		for (Object key : info.keySet())
			copy.setAttribute(String.valueOf(key), ConnectorUtils.asString(info.get(key)));
		return copy;
	}
}
