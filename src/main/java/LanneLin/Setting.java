package LanneLin;

/**
 * Connection settings read through the typed getters; each constant's name is the setting's name.
 */
public enum Setting {
    ParallelPageProviderQueueSize, DeleteOptimizationBehavior, SupportDeleteAll, BatchOperationMode, ClientPagingMode, UseRSBTime
}
