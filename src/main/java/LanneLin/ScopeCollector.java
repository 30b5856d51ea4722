package LanneLin;

import java.util.HashSet;

/**
 * Collects the access scope handles an app was granted.
 */
public class ScopeCollector {

    private final HashSet<String> scopes = new HashSet<String>();

    public void add(String scope) {
        scopes.add(scope);
    }

    public HashSet<String> getScopes() {
        return scopes;
    }
}
