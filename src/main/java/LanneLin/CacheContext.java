package LanneLin;

/**
 * What the cache streams share: the logger of their errors.
 */
class CacheContext {
    public CacheLogger logger;
}
