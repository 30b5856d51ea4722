package LanneLin;

/**
 * The edition this build of the connector is.
 */
public final class Edition {

    private Edition() {
    }

    /** This build is the full connector, not the Essentials edition. */
    public static boolean isEssentials(DataRecord parameters) {
        return false;
    }
}
