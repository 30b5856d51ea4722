package LanneLin;

/**
 * The user's listener of ConnectionSettings: the storage client's events.
 */
interface StorageListener extends StorageClientEvents {
}
