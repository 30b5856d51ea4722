package LanneLin;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

/**
 * execute must run before any build method: initContext fills context, connection, query, params,
 * table and schema, which every builder reads.
 */
public abstract class MutationBuilder implements Operation {
    /*
    Builds a GraphQL mutation statement from the table definition and the values
    of the current insert, update or delete statement, and executes it.
    */
    protected CrudOperation mutationType = CrudOperation.UNKNOWN;
    protected boolean batchMode = false;
    private TableSchema schema;
    protected TableInfo table;
    private GraphQLConnection connection;
    protected DataRecord params;
    private SqlStatement query;
    private ExecutionContext context;

    @Override
    public String getName() {
        return null;
    }

    @Override
    public void execute(ExecutionContext context) throws ApiException {
        this.initContext(context);
        // Stays null for a statement that is not an insert, delete or update, and applyResults
        // then reports -1 affected rows.
        MutationStatement mutationStatement = null;

        // an insert fed by a nested query is run as a batch over its temporary table
        if (this.query instanceof InsertStatement) {
            if (((InsertStatement) this.query).getSourceQuery() != null) {
                try {
                    // the temporary table of the nested query has to exist
                    this.connection.getTempTables().requireTable(((InsertStatement) this.query).getSourceQuery().getTableIdentifier());
                } catch (Exception ex) {
                    // The original cause is dropped; callers only see this 500 and its message.
                    throw new ApiException("500", "Temporary table doesn't exist.");
                }
                mutationStatement = this.buildBatchInsert();
            } else mutationStatement = this.buildInsert();
        } else if (this.query instanceof DeleteStatement) {
            mutationStatement = this.buildDelete();
        } else if (this.query instanceof UpdateStatement) {
            mutationStatement = this.buildUpdate();
        }

        this.applyResults(mutationStatement);
    }

    public abstract QueryDefinition createQuery();

    /**
     * Batch inserts hand every result to the temporary tables; otherwise the result count is set
     * and one row is advanced per result after copying its values.
     */
    private void applyResults(MutationStatement mutationStatement) throws ApiException {
        if (mutationStatement != null) {
            // we define the mutation name
            this.params.put("other:mutationName", mutationStatement.getName());
            // passing the corresponding nested arguments
            this.context.setAttribute("mutationParams", mutationStatement.getParameters());
            // running the statement
            DataRecord[] mutatedResults = this.context.runQuery(this.createQuery(), this.params);

            // batchMode is set only by buildBatchInsert.
            if (this.batchMode) {
                //we read results to a collection
                Vector batchResults = new Vector();
                for (DataRecord result : mutatedResults)
                    batchResults.add(result);

                //we process the batch results against the temporary tables
                MetadataHelper.processBatchResults(null, this.connection.getTempTables(), batchResults);
            } else {
                // report the affected row count, then copy every result value into its own row
                this.context.setResult("@affectedrows", ConnectorUtils.valueOf(mutatedResults.length));
                this.context.nextRow();
                // Fetched for each result: the row that is current after the previous nextRow.
                DataRecord currentRow;

                for (DataRecord activeResult : mutatedResults) {
                    currentRow = this.context.getCurrentRow();

                    for (String structName : activeResult.getNames()) {
                        // valueCount counts the values under this name, and index i keeps their order.
                        int valueCount = activeResult.getValueCount(structName);
                        for (int i = 0; i < valueCount; i++) {
                            currentRow.setValue(structName, activeResult.getValue(structName, i), i);
                        }
                    }

                    // One nextRow per result after the first one for the count: three results
                    // advance four rows in total.
                    this.context.nextRow();
                }
            }
        } else {
            // we apparently mutated nothing
            this.context.setResult("@affectedrows", "-1");
            // -1 marks that no statement was built, as opposed to a mutation that ran and returned
            // zero results.
            this.context.nextRow();
        }
    }

    /**
     * Unlike buildInsert, the config here must be a single name:type pair, read by
     * createTempArgument rather than parseConfig.
     */
    protected MutationStatement buildBatchInsert() throws ApiException {
        this.mutationType = CrudOperation.INSERT;
        this.batchMode = true;
        // we exit creating this->statement in case the INSERT operation is forbidden.
        if (ConnectorUtils.isEmpty(this.table.getProperty("other:insertMutationName")))
            throw new ApiException("500",
                                   String.format("Unable to perform 'BatchInsert' operation " +
                                                 "on '%s' table.", this.table.getName()));

        MutationStatement mStatement =
            new MutationStatement(this.table.getProperty("other:insertMutationName"));
        String mainArgument = this.table.getProperty("other:insertMutationConfig");

        // the main argument references the temporary table
        mStatement.addArgument(this.createTempArgument(mStatement.getName(),
                                                       mainArgument));

        // we perform table column arguments
        this.addTableArguments(mStatement, new Hashtable<String, String>());

        return mStatement;
    }

    /**
     * Arguments are added as assignments first, then the returned table columns.
     */
    protected MutationStatement buildInsert() throws ApiException {
        this.mutationType = CrudOperation.INSERT;
        // we exit creating this->statement in case the INSERT operation is forbidden.
        if (ConnectorUtils.isEmpty(this.table.getProperty("other:insertMutationName")))
            throw new ApiException("500",
                                   String.format("Unable to perform 'Insert' operation " +
                                                 "on '%s' table.", this.table.getName()));

        MutationStatement mStatement =
            new MutationStatement(this.table.getProperty("other:insertMutationName"));
        // argument name -> input type, from the mutation config
        Hashtable<String, String> inputTypes = this.parseConfig("other:insertMutationConfig");
        // we perform sqlExpression arguments
        this.addInsertArguments(mStatement, inputTypes);
        // we perform additional table arguments
        this.addTableArguments(mStatement, inputTypes);

        return mStatement;
    }

    /**
     * Arguments are added as assignments, then WHERE values, then the returned table columns.
     */
    protected MutationStatement buildUpdate() throws ApiException {
        this.mutationType = CrudOperation.UPDATE;
        // we exit creating this->statement in case the UPDATE operation is forbidden.
        if (ConnectorUtils.isEmpty(this.table.getProperty("other:updateMutationName")))
            throw new ApiException("500",
                                   String.format("Unable to perform 'Update' operation " +
                                                 "on '%s' table.", this.table.getName()));

        MutationStatement mStatement
            =
            new MutationStatement(this.table.getProperty("other:updateMutationName"));
        // argument name -> input type, from the mutation config
        Hashtable<String, String> inputTypes = this.parseConfig("other:updateMutationConfig");

        // we perform SqlExpression arguments
        this.addInsertArguments(mStatement, inputTypes);
        // we perform where clause arguments
        this.addWhereArguments(mStatement, inputTypes);
        // we perform additional table arguments
        this.addTableArguments(mStatement, inputTypes);

        return mStatement;
    }

    /**
     * A delete takes its input arguments only from the WHERE clause; assignments are not read.
     */
    protected MutationStatement buildDelete() throws ApiException {
        this.mutationType = CrudOperation.DELETE;
        // we exit creating this->statement in case the DELETE operation is forbidden.
        if (ConnectorUtils.isEmpty(this.table.getProperty("other:deleteMutationName")))
            throw new ApiException("500",
                                   String.format("Unable to perform 'Delete' operation " +
                                                 "on '%s' table.", this.table.getName()));

        MutationStatement mStatement =
            new MutationStatement(this.table.getProperty("other:deleteMutationName"));
        Hashtable<String, String> inputTypes = this.parseConfig("other:deleteMutationConfig");

        //we perform primary arguments for unique delete
        this.addWhereArguments(mStatement, inputTypes);
        //we perform additional table arguments
        this.addTableArguments(mStatement, inputTypes);
        return mStatement;
    }

    /**
     * Every column with a resolve path for the current operation becomes a returned field and the
     * rest are left out; no mutation pattern is required here.
     */
    protected void addTableArguments(MutationStatement mStatement,
                                     Hashtable<String, String> inputTypes) throws ApiException {
        try {
            ArgumentValue argument;
            for (ColumnInfo column : this.connection.getColumns(this.table.getCatalog(),
                                                                 this.table.getSchema(),
                                                                 this.table.getName())) {
                //we create an argument from table column
                argument =
                    this.buildInputArgument(this.schema.getColumn(column.getName()), "",
                                            this.mutationType, inputTypes, false);
                // columns without a resolve path are skipped
                if (!ConnectorUtils.isEmpty(argument.getResolvePath()))
                    mStatement.addField(this.createArgument(argument, false));
            }
        } catch (Exception ex) {
            // Any failure, an ApiException included, is rethrown as a 500 carrying only the
            // message.
            throw new ApiException("500", ConnectorUtils.getMessage(ex));
        }
    }

    /**
     * createArgument strips "!" before matching, so "String!" and "ID!" count as scalar.
     */
    protected String[] getScalarTypes() {
        return new String[]{"String", "Int", "Float", "Boolean", "ID"};
    }

    /**
     * The property is a comma list of name:type pairs, e.g. "input:ProductInput,id:ID" gives
     * {input=ProductInput, id=ID}. Every component needs a colon, and a repeated name keeps the
     * last type.
     */
    private Hashtable<String, String> parseConfig(String key) {
        Hashtable<String, String> hash = new Hashtable<String, String>();
        String[] nameAndType = null;
        String[] components = ConnectorUtils.split(this.table.getProperty(key), ",");
        for (String component : components) {
            nameAndType = ConnectorUtils.split(component, ":");
            hash.put(nameAndType[0], nameAndType[1]); //we save the argument name and input type as <key, value>
        }
        return hash;
    }

    /**
     * Each assignment becomes an input argument carrying the literal's text; every assigned column
     * needs a mutation pattern, or buildInputArgument throws.
     */
    private void addInsertArguments(MutationStatement mStatement,
                                    Hashtable<String, String> inputTypes) throws ApiException {
        // we introduce sqlExpression arguments to query this->statement
        for (SqlExpression exp : this.query.getAssignments()) {
            //we append our argument to the statement
            mStatement.addArgument(this.createArgument(this.buildInputArgument(this.schema.getColumn(exp.getColumn()),
                                                                               exp.getValueExpression().getLiteral().asString(""),
                                                                               this.mutationType, inputTypes, true),
                                                       true));
        }
    }

    private void addWhereArguments(MutationStatement mStatement,
                                   Hashtable<String, String> inputTypes) throws ApiException {

        // we collect all arguments from related condition
        ArrayList<ArgumentValue> values = collectPredicates(this.query.getWhere(), this.mutationType, inputTypes);

        // we introduce them into our this->statement object
        for (ArgumentValue v : values) {
            mStatement.addArgument(this.createArgument(v, true));
        }

    }

    /**
     * Only AND chains are walked, left side before right, so arguments keep reading order; OR, NOT
     * and any other node contribute nothing.
     */
    private ArrayList<ArgumentValue> collectPredicates(SelectItem node, CrudOperation operation,
                                                       Hashtable<String, String> inputTypes) throws ApiException {
        ArrayList<ArgumentValue> values = new ArrayList<ArgumentValue>();

        //we apply recursion for every and, condition statement
        if (node instanceof BinaryExpression &&
            ((BinaryExpression) node).getOperator() == LogicalOperator.And) {
            BinaryExpression andExpression = (BinaryExpression) node;

            // we collect the arguments of both sides
            ArrayList<ArgumentValue> leftValues =
                collectPredicates(andExpression.getLeft(), operation, inputTypes);
            ArrayList<ArgumentValue> rightValues =
                collectPredicates(andExpression.getRight(), operation, inputTypes);

            // we merge our results by appending them
            if (leftValues.size() > 0)
                values.addAll(leftValues);

            if (rightValues.size() > 0)
                values.addAll(rightValues);

        } else if (node instanceof Comparison) {
            Comparison cond = (Comparison) node;
            // only column-to-value conditions become arguments
            if (cond.getLeftOperand() instanceof ColumnReference &&
                cond.getRightOperand() instanceof TypedValue) {
                String columnName = ((ColumnReference) cond.getLeftOperand()).getColumnName();
                String value = ((TypedValue) cond.getRightOperand()).getText();

                // we attempt to create an argument to append to our inputValue
                values.add(this.buildInputArgument(this.schema.getColumn(columnName), value,
                                                   operation, inputTypes, true));

            }
        }
        return values;
    }

    /**
     * argSrc is "name:type", e.g. "input:ProductInput"; the part before the colon names both the
     * argument and its parameter.
     */
    private ParameterInfo createTempArgument(String mutationName,
                                                String argSrc) throws ApiException {

        String[] nameAndType = ConnectorUtils.split(argSrc, ":");
        ArrayList<String> extData = new ArrayList<String>();
        // we define the argument description
        extData.add("other:argumentName");
        extData.add(nameAndType[0]);
        // the input type
        extData.add("other:inputType");
        extData.add(nameAndType[1]);
        // we declare our temporary parent
        extData.add("other:referencesTemporaryTable");
        extData.add("true");

        // finally we define a temporary parent table: the nested query's temporary table
        params.put(nameAndType[0], ((InsertStatement) this.query).getSourceQuery().getTableIdentifier());

        return new ParameterInfo(1,
                                    "1", this.connection.getCatalog(),
                                    this.connection.getSchema(), mutationName, nameAndType[0], 1, 0, 0,
                                    0, 0,
                                    false,
                                    true, "", "", extData);
    }

    private ParameterInfo createArgument(ArgumentValue inputValue,
                                            boolean isInput) throws ApiException {
        // extData is a flat list of alternating key and value entries.
        ArrayList<String> extData = new ArrayList<String>();
        extData.add("other:argumentName");
        extData.add(inputValue.getArgumentName());
        extData.add("other:inputType");
        extData.add(inputValue.getInputType());
        // Scalar inputs carry no relative path, non-scalar inputs carry their relative path, and
        // returned fields carry their resolve path.
        if (!ConnectorUtils.contains(getScalarTypes(),
                                     ConnectorUtils.replace(inputValue.getInputType(), "!",
                                                            "")) &&
            isInput) {
            // non-scalar input types carry their relative path
            extData.add("other:relativePath");
            extData.add(inputValue.getRelativePath());
        } else if (!isInput) {
            // returned fields carry their resolve path
            extData.add("other:relativePath");
            extData.add(inputValue.getResolvePath());
        }
        String[] keys =
            new String[]{"other:isAggregate", "other:isSimpleList",
                         "other:argListOfType", "other:mutationArgListOfType",
                         "other:referencesTemporaryTable", "other:references"};
        // All six attributes are appended in this fixed order for every argument.
        for (String key : keys) {
            extData.add(key);
            extData.add(inputValue.getAttribute(key));
        }

        // input arguments pass their value as a parameter
        if (isInput)
            params.put(inputValue.getParameterName(),
                       this.resolveValue(inputValue.getColumn(),
                                         inputValue.getValue()));


        // we create the corresponding argument from attributes
        return new ParameterInfo(inputValue.getColumn().getTypeCode(),
                                    ConnectorUtils.valueOf(inputValue.getColumn().getTypeCode()),
                                    inputValue.getColumn().getCatalog(),
                                    inputValue.getColumn().getSchema(),
                                    inputValue.getParentName(),
                                    inputValue.getParameterName(),
                                    isInput ? 1 : 4,
                                    inputValue.getColumn().getSqlType(),
                                    inputValue.getColumn().getPrecision(),
                                    inputValue.getColumn().getLength(),
                                    inputValue.getColumn().getScale(),
                                    inputValue.getColumn().isNullable(),
                                    true,
                                    inputValue.getColumn().getRemarks(),
                                    inputValue.getColumn().getDefaultValue(),
                                    extData);

    }

    /**
     * Only the SQL types DATE, TIME and TIMESTAMP go through the connection's converter; every
     * other type passes through unchanged.
     */
    private String resolveValue(ColumnInfo column,
                                String value) throws ApiException {
        String resolvedValue = value;
        switch (column.getSqlType()) {
            case Types.TIMESTAMP:
            case Types.TIME:
            case Types.DATE:
                resolvedValue =
                        this.connection.getValueConverter().convert(value, column.getSqlType(),
                                                                    0).toString();
                break;
            default:
                break;
        }

        return resolvedValue;
    }

    /**
     * Order matters: the query must be read before its table is found, and the table found before
     * its schema is loaded.
     */
    private void initContext(ExecutionContext context) throws ApiException {
        this.context = context;

        // we assign the connection object
        this.connection =
                this.context.getAttribute("connection");
        // we extract the current query to process
        this.query =
                ((ParsedQuery) this.context.getAttribute("query")).getQuery();
        // we extract the owner propertyBag
        this.params = this.context.getParameters();
        // we apply the context settings to the parameters
        ConnectorUtils.copyValues(this.context.getSettings(), this.params,
                                     false);
        String tableName, databaseName, schemaName;
        TableName nameHolder =
            this.query.getSourceTable();
        tableName = nameHolder.getTableName();
        databaseName = nameHolder.getDatabaseName();
        schemaName = nameHolder.getSchemaName();

        this.table = MetadataHelper.findTable(this.connection, tableName, databaseName,
                                              schemaName, false, false);
        // we populate the table schema
        this.schema = MetadataHelper.loadSchema(this.connection,
                                                this.table.getCatalog(),
                                                this.table.getSchema(),
                                                this.table.getName());
    }

    /**
     * value is the literal text, not a path. The operation picks which column properties are
     * read; any other operation leaves the pattern and resolve path empty.
     */
    private ArgumentValue buildInputArgument(ColumnInfo column,
                                             String value,
                                             CrudOperation operation,
                                             Hashtable<String, String> inputTypes,
                                             boolean isInput) throws ApiException {
        // first we deploy the basic argument attributes
        ArgumentValue inputValue =
            new ArgumentValue(column, value);

        // Starting from "" means an operation other than insert, update or delete fails the
        // pattern check below whenever an input value is requested.
        String mPattern = "";
        String rsPath = "";
        String relativePath = null;
        String inputType = null;

        // we define our pattern before resolution
        if (operation ==
            CrudOperation.INSERT) {
            mPattern = column.getProperty("other:insertMutation");
            rsPath = column.getProperty("other:insertResolvePath");
        } else if (operation ==
                   CrudOperation.UPDATE) {
            mPattern =
                    column.getProperty("other:updateMutation");
            rsPath = column.getProperty("other:updateResolvePath");
        } else if (operation ==
                   CrudOperation.DELETE) {
            mPattern =
                    column.getProperty("other:deleteMutation");
            rsPath = column.getProperty("other:deleteResolvePath");
        }

        // we update the argument name and input type
        if (isInput) {
            // With isInput false an empty pattern is allowed and relativePath stays null.
            if (ConnectorUtils.isEmpty(mPattern))
                throw new ApiException("500",
                                       "The column " + column.getName() +
                                       " is not suitable for this operation");

            String[] components = MutationSignature.parse(mPattern);
            // The first pattern part is looked up in the config; a name not listed there gives a
            // null input type.
            inputType =
                    inputTypes.get(components[0]);
            inputValue.setArgument(components[0], inputType);

            // the second part is the relative path
            relativePath = components[1];
        }

        // we update the remaining context
        inputValue.setPaths(relativePath, rsPath);

        return inputValue;
    }
}
