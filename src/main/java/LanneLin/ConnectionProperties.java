package LanneLin;

import java.util.Map;

/**
 * The settings of a connection, and the session values kept for it.
 */
public interface ConnectionProperties extends PropertySource {

    Map<String, Object> getSession();
}
