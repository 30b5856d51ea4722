package LanneLin;

import java.util.List;

final class RightJoinStep extends JoinStep {

  public RightJoinStep(TableRef rightTable, List<Exception> errors) {
    super(RuleId.RightJoin, rightTable, errors);
  }


  @Override
  protected void apply(QueryNode qs) {
    // Casts to SelectNode, so any other node type throws ClassCastException here.
    new RightJoinProcessor(null, errors).process((SelectNode)qs, table);
  }


  @Override
  protected boolean accepts(QueryNode qs) {
    return acceptsTable(qs);
  }
}
