package LanneLin;

/**
 * Logs the errors of the cache.
 */
interface CacheLogger {
    void logError(String message, Exception error);
}
