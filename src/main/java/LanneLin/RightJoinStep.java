package LanneLin;

import java.util.List;

final class RightJoinStep extends JoinStep {

  public RightJoinStep(TableName rightTable, List<Exception> errors) {
    super(RuleId.RightJoin, rightTable, errors);
  }


  @Override
  protected void apply(SqlNode node) {
    // Casts to SelectQuery, so any other node type throws ClassCastException here.
    new RightJoinProcessor(null, errors).process((SelectQuery)node, table);
  }


  @Override
  protected boolean isApplicable(SqlNode node) {
    return acceptsTable(node);
  }
}
