package LanneLin;

/**
 * The user's listener of ConnectionSettings: the storage client's events.
 */
public interface StorageListener extends StorageClientEvents {
}
