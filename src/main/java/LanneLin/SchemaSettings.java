package LanneLin;

import java.util.EnumMap;

/**
 * The settings of a schema, by key.
 */
public class SchemaSettings extends EnumMap<SchemaSetting, Object> {

    public SchemaSettings() {
        super(SchemaSetting.class);
    }
}
