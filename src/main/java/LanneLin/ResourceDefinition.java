/*
 * Models a resource definition made only through its nested Builder, which gathers the name, the
 * case-insensitive attributes and the operations text. build() copies the attributes into a new
 * map, so later builder changes never reach built definitions. Cloning a builder also separates
 * its attribute map, so variants can be derived from one template.
 */
package LanneLin;

import java.util.Map;
import java.util.TreeMap;

/**
 * A resource (table) definition: its name, attributes such as "other:possiblePaths" (names
 * ignore case) and the operations it allows ("VIEW"; null for all).
 */
public class ResourceDefinition {

    private final String name;
    private final Map<String, String> attributes;
    private final String operations;

    private ResourceDefinition(String name, Map<String, String> attributes, String operations) {
        this.name = name;
        this.attributes = attributes;
        this.operations = operations;
    }

    public String getName() {
        return name;
    }

    /**
     * Lookup ignores case because the copied map keeps the case-insensitive order; an unknown name
     * gives null.
     */
    public String getAttribute(String name) {
        return attributes.get(name);
    }

    /**
     * Builds definitions; a clone takes its own copy of the attributes.
     */
    public static class Builder implements Cloneable {
        private String name;
        private Map<String, String> attributes = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        private String operations;

        public Builder withName(String name) {
            this.name = name;
            return this;
        }

        public Builder withAttribute(String name, String value) {
            attributes.put(name, value);
            return this;
        }

        public Builder withOperations(String operations) {
            this.operations = operations;
            return this;
        }

        public ResourceDefinition build() {
            Map<String, String> copy = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
            copy.putAll(attributes);
            return new ResourceDefinition(name, copy, operations);
        }

        @Override
        public Object clone() {
            try {
                // super.clone copies fields shallowly, so the attribute map is replaced next;
                // without that, both builders would change one shared map.
                Builder copy = (Builder) super.clone();
                copy.attributes = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
                copy.attributes.putAll(attributes);
                return copy;
            } catch (CloneNotSupportedException e) {
                // Builder implements Cloneable, so this cannot occur; wrapping keeps clone free of
                // checked exceptions.
                throw new IllegalStateException(e);
            }
        }
    }
}
