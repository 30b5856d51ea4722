package LanneLin;

/**
 * Anything that answers named settings.
 */
public interface PropertySource {

    String getProperty(String name);
}
