package LanneLin;

/**
 * Settings of the running program: a Java system property, else an environment variable.
 */
public final class AppSettings {

    private AppSettings() {
    }

    /** The setting, or null when neither source has it. */
    public static String getValue(String name) {
        String value = System.getProperty(name);
        return value != null ? value : System.getenv(name);
    }
}
