package LanneLin;

/**
 * The settings a schema of the connector registers with the host.
 */
public enum SchemaSetting {
    PreferredDateFormats, NormalizationOptions, ADOOpsTableAliasAsPrefix, UseOAuth, FlexibleSchema,
    KeyProperties, XAuthProperties, SQLCapabilityCriteria, PseudoColumns, QueryEvaluation,
    UpdateQueryKeyColumnProvider, DeleteQueryKeyColumnProvider, ReplicationTimeCheckColumns,
    AllowMultipleSchemas, ServerSideFunctions, ExpandAsteriskColumn, CustomizedCapabilities
}
