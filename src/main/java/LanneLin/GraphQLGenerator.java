package LanneLin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns a GraphQL request body ({"query": …, "variables": {…}}) into query text that takes no
 * variables, as a bulk run needs: each $variable is written in place as a literal (a String or ID
 * value quoted, any other, such as an enum, as it is) and the declarations are dropped.
 */
public class GraphQLGenerator {

    private static final Pattern DECLARATIONS = Pattern.compile("^query\\s*\\(([^)]*)\\)");
    private static final Pattern VARIABLE = Pattern.compile("\\$(\\w+)");
    private final String body;

    public GraphQLGenerator(String body) {
        this.body = body;
    }

    /** The query text for the context's run; "" when the body has no query. */
    public String generate(ExecutionContext context) throws ApiException {
        JsonNode request;
        try {
            request = ConnectorUtils.isEmpty(body) ? null : new ObjectMapper().readTree(body);
        } catch (IOException e) {
            throw new ApiException(e);
        }
        if (request == null || ConnectorUtils.isEmpty(request.path("query").asText()))
            return "";
        String text = request.path("query").asText();
        Map<String, String> types = new HashMap<String, String>();
        Matcher declarations = DECLARATIONS.matcher(text);
        if (declarations.find()) {
            for (String declaration : ConnectorUtils.tokenize(declarations.group(1), ",")) {
                String[] parts = ConnectorUtils.tokenize(declaration, ":");
                types.put(parts[0].substring(1), parts[1].replace("!", ""));
            }
            text = "query" + text.substring(declarations.end());
        }
        StringBuffer result = new StringBuffer();
        Matcher variable = VARIABLE.matcher(text);
        while (variable.find()) {
            JsonNode value = request.path("variables").get(variable.group(1));
            String type = types.getOrDefault(variable.group(1), "String");
            String literal = value == null ? variable.group() : value.isTextual() && !type.equals("String") && !type.equals("ID") ? value.asText() : value.toString();
            variable.appendReplacement(result, Matcher.quoteReplacement(literal));
        }
        return variable.appendTail(result).toString();
    }
}
