package LanneLin;

import java.sql.Types;

/**
 * Names of the SQL type codes, and the canonical form of type names.
 */
public class DataTypes {

    private static final int[] CODES = {Types.BINARY, Types.BIGINT, Types.DATE, Types.DECIMAL, Types.DOUBLE, Types.FLOAT,
            Types.INTEGER, Types.NUMERIC, Types.SMALLINT, Types.TIME, Types.TIMESTAMP, Types.TINYINT, Types.VARBINARY,
            Types.VARCHAR, Types.BOOLEAN, Types.JAVA_OBJECT};
    private static final String[] NAMES = {"binary", "bigint", "date", "decimal", "double", "float", "integer", "numeric",
            "smallint", "time", "datetime", "tinyint", "varbinary", "string", "boolean", "object"};

    private DataTypes() {
    }

    /**
     * The name of a java.sql.Types code, e.g. INTEGER gives "integer"; "" for an unlisted code.
     */
    public static String getTypeName(int typeCode) {
        for (int i = 0; i < CODES.length; i++) {
            if (CODES[i] == typeCode)
                return NAMES[i];
        }
        return "";
    }

    /**
     * The code of a type name after normalize; VARCHAR for an unlisted name.
     */
    static int getTypeCode(String typeName) {
        String name = normalize(typeName);
        for (int i = 0; i < NAMES.length; i++) {
            if (NAMES[i].equals(name))
                return CODES[i];
        }
        return Types.VARCHAR;
    }

    /**
     * Lower-cases a type name and maps the synonyms of integer, decimal and string to them
     * ("Int" and "number_integer" give "integer").
     */
    public static String normalize(String typeName) {
        String name = ConnectorUtils.normalize(ConnectorUtils.trim(typeName));
        if (name == null)
            return null;
        switch (name) {
            case "int": case "int32": case "number_integer":
                return "integer";
            case "number_decimal":
                return "decimal";
            case "text": case "varchar": case "single_line_text_field": case "multi_line_text_field":
                return "string";
            default:
                return name;
        }
    }
}
