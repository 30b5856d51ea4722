package LanneLin;

/**
 * The host's cache, which writes out what it holds on flush.
 */
interface CacheManager {
    void flush();
}
