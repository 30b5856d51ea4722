/*
 * Holds client settings as public mutable fields with fixed defaults, tests bits on the four int
 * flag fields, and duplicates itself through copy, which clone also uses. Callers read and write
 * the fields directly; nothing here checks ranges or values.
 */
package LanneLin;

public class ClientOptions {
    /**
     * Default 3 sets the two lowest bits, so hasFlag(1), hasFlag(2) and hasFlag(3) are true and
     * hasFlag(4) is false.
     */
    public int flags = 3;
    public int extendedFlags = 0;
    /**
     * Default 58 is binary 111010, so hasFeature(2), hasFeature(8), hasFeature(16) and
     * hasFeature(32) are true while hasFeature(1) and hasFeature(4) are false.
     */
    public int featureFlags = 58;
    public boolean debug = false;
    public int offset = 0;
    public int bufferSize = 100;
    public int maxItems = -1;
    public int timeoutSeconds = 300;
    public String userAgent = null;
    public String proxyHost = null;
    public boolean strict = false;
    public int limit = -1;
    public boolean keepAlive = true;
    public int version = 1;
    public boolean compress = false;
    public boolean followRedirects = true;
    public int port = -1;
    public int retryCount = 1;
    public boolean cacheEnabled = true;
    public String charset = null;
    public int optionFlags = 0;
    public boolean readOnly = false;
    public String locale = null;
    public String timeZone = null;
    public boolean trace = false;
    public String prefix = null;
    public boolean lowerCase = false;
    public int depth = 0;
    public boolean autoCommit = true;
    public boolean validate = true;
    public boolean async = false;
    public boolean pooled = false;
    public boolean persistent = false;
    public boolean streaming = true;
    public String location = null;
    public int priority = 0;
    public int maxConnections = -1;
    public int minConnections = 0;
    public String[] headers = null;
    public boolean overwrite = false;
    public String tag = null;
    public boolean active = true;
    public boolean verbose = false;
    public boolean preview = false;

    public ClientOptions() {
    }

    /**
     * Passes when the AND of mask and field is positive, so a mask of several bits passes if one
     * of them is set: flags 3 with mask 6 gives 2, true; with mask 4 gives 0, false. The three
     * methods below apply the same test to their own fields.
     */
    public boolean hasFlag(int mask) {
        return (this.flags & mask) > 0;
    }

    public boolean hasFeature(int mask) {
        return (this.featureFlags & mask) > 0;
    }

    public boolean hasExtendedFlag(int mask) {
        return (this.extendedFlags & mask) > 0;
    }

    public boolean hasOption(int mask) {
        return (this.optionFlags & mask) > 0;
    }

    /**
     * Builds a fresh instance and assigns every field from this one; a field added to the class
     * must be added here too, or copies keep its default.
     */
    public ClientOptions copy() {
        ClientOptions c = new ClientOptions();
        c.flags = this.flags;
        c.extendedFlags = this.extendedFlags;
        c.featureFlags = this.featureFlags;
        c.debug = this.debug;
        c.offset = this.offset;
        c.bufferSize = this.bufferSize;
        c.maxItems = this.maxItems;
        c.timeoutSeconds = this.timeoutSeconds;
        c.userAgent = this.userAgent;
        c.proxyHost = this.proxyHost;
        c.strict = this.strict;
        c.limit = this.limit;
        c.keepAlive = this.keepAlive;
        c.version = this.version;
        c.compress = this.compress;
        c.followRedirects = this.followRedirects;
        c.port = this.port;
        c.maxConnections = this.maxConnections;
        c.retryCount = this.retryCount;
        c.cacheEnabled = this.cacheEnabled;
        c.charset = this.charset;
        c.optionFlags = this.optionFlags;
        c.readOnly = this.readOnly;
        c.locale = this.locale;
        c.timeZone = this.timeZone;
        c.trace = this.trace;
        c.prefix = this.prefix;
        c.lowerCase = this.lowerCase;
        c.depth = this.depth;
        c.autoCommit = this.autoCommit;
        c.validate = this.validate;
        c.async = this.async;
        c.pooled = this.pooled;
        c.persistent = this.persistent;
        c.streaming = this.streaming;
        c.location = this.location;
        c.priority = this.priority;
        c.minConnections = this.minConnections;
        c.overwrite = this.overwrite;
        c.active = this.active;
        c.tag = this.tag;
        c.verbose = this.verbose;
        // Only the array reference is copied, so the original and the copy share one headers array
        // and element changes show in both.
        c.headers = this.headers;
        c.preview = this.preview;
        return c;
    }

    /**
     * Returns copy() without calling super.clone, so the class needs no Cloneable and this never
     * throws CloneNotSupportedException.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return this.copy();
    }
}
