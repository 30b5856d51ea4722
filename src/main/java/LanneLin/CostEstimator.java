package LanneLin;

import java.math.BigDecimal;
import java.util.Map;

/**
 * Estimates the cost in API points of one record of a GraphQL query: the sum of the costs of its
 * fields, each by name (a field not listed costs nothing).
 */
public class CostEstimator {

    private final GraphQLQueryBuilder document;
    private final Map costs;

    public CostEstimator(GraphQLQueryBuilder document, Map costs) {
        this.document = document;
        this.costs = costs;
    }

    public Decimal estimate() {
        BigDecimal total = BigDecimal.ZERO;
        for (String field : document.getFieldNames()) {
            Object cost = costs.get(field);
            if (cost != null)
                total = total.add(new BigDecimal(cost.toString().trim()));
        }
        return new Decimal(total);
    }
}
