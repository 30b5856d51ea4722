package LanneLin;

import java.util.List;

/**
 * Drops a GROUP BY whose only item is a constant, such as GROUP BY 'all'; HAVING stays. A number
 * (GROUP BY 1) is a select item's position and stays.
 */
final class GroupByVisitor extends SqlVisitor<SqlNode> {

    GroupByVisitor(SqlVisitor<?> parent, List<Exception> errors) {
        super(parent, errors);
    }

    @Override
    public void visit(SqlNode node, SqlStatement statement) {
        if (!(node instanceof SelectQuery))
            return;
        SelectQuery q = (SelectQuery) node;
        if (q.getGroupBy().size() == 1 && q.getGroupBy().get(0) instanceof TypedValue
                && ((TypedValue) q.getGroupBy().get(0)).getLiteral().getType() != DataType.NUMBER)
            q.setGroupBy(new NodeList<>(), q.getHaving());
    }
}
