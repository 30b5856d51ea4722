package LanneLin;

import java.util.List;

final class RightJoinStep extends JoinStep {

  public RightJoinStep(TableName rightTable, List<Exception> errors) {
    super(RuleId.RightJoin, rightTable, errors);
  }


  @Override
  protected void apply(SqlNode qs) {
    // Casts to SelectNode, so any other node type throws ClassCastException here.
    new RightJoinProcessor(null, errors).process((SelectQuery)qs, table);
  }


  @Override
  protected boolean isApplicable(SqlNode qs) {
    return acceptsTable(qs);
  }
}
