package LanneLin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds GraphQL query text from field paths ("/products/edges/node/id": fields in the order first
 * added) and arguments by path. Arguments at "/" declare the operation's variables ("$first",
 * "Int"); with any declared the text is "query ($first: Int) { ... }". A mutation builder's text
 * always begins with "mutation".
 */
public class GraphQLQueryBuilder {

    private final Field root = new Field("");
    private final Map<String, String> variables = new LinkedHashMap<String, String>();
    private final String operation;

    public GraphQLQueryBuilder() {
        this("query");
    }

    /** operation: the keyword the text begins with, "query" or "mutation". */
    public GraphQLQueryBuilder(String operation) {
        this.operation = operation;
    }

    public void addField(String path) {
        field(path);
    }

    public void addArgument(String path, String name, String value) {
        if ("/".equals(path))
            variables.put(name, value);
        else
            field(path).arguments.put(name, value);
    }

    public void addKeyValue(String path, String name, String value) {
        addArgument(path, name, value);
    }

    /** The names of the fields, each once for every place it stands (aliases left out). */
    public List<String> getFieldNames() {
        List<String> names = new ArrayList<String>();
        root.collectNames(names);
        return names;
    }

    /** Gives the field at path an alias, which the reply names its value by. */
    public void setAlias(String path, String alias) {
        Field field = field(path);
        field.name = alias + ":" + field.name.substring(field.name.indexOf(':') + 1);
    }

    /** The fields' text, or null when no field was added. */
    public String getSelection() {
        return root.children.isEmpty() ? null : root.childText();
    }

    @Override
    public String toString() {
        if (variables.isEmpty() && operation.equals("query"))
            return ConnectorUtils.coalesce(getSelection(), "");
        StringBuilder sb = new StringBuilder(operation);
        for (Map.Entry<String, String> variable : variables.entrySet())
            sb.append(sb.length() > operation.length() ? ", " : " (").append(variable.getKey()).append(": ").append(variable.getValue());
        return sb.append(variables.isEmpty() ? "" : ")").append(" { ").append(ConnectorUtils.coalesce(getSelection(), "")).append(" }").toString();
    }

    private Field field(String path) {
        Field current = root;
        for (String name : ConnectorUtils.split(path, "/")) {
            if (name.isEmpty())
                continue;
            Field child = null;
            for (Field f : current.children) {
                if (f.name.equals(name))
                    child = f;
            }
            if (child == null)
                current.children.add(child = new Field(name));
            current = child;
        }
        return current;
    }

    private static class Field {
        String name;
        final Map<String, String> arguments = new LinkedHashMap<String, String>();
        final List<Field> children = new ArrayList<Field>();

        Field(String name) {
            this.name = name;
        }

        void collectNames(List<String> names) {
            for (Field child : children) {
                names.add(child.name.substring(child.name.indexOf(':') + 1));
                child.collectNames(names);
            }
        }

        String childText() {
            StringBuilder sb = new StringBuilder();
            for (Field child : children)
                sb.append(sb.length() > 0 ? " " : "").append(child.text());
            return sb.toString();
        }

        String text() {
            StringBuilder sb = new StringBuilder(name);
            if (!arguments.isEmpty()) {
                sb.append("(");
                int i = 0;
                for (Map.Entry<String, String> argument : arguments.entrySet())
                    sb.append(i++ > 0 ? ", " : "").append(argument.getKey()).append(": ").append(argument.getValue());
                sb.append(")");
            }
            if (!children.isEmpty())
                sb.append(" { ").append(childText()).append(" }");
            return sb.toString();
        }
    }
}
