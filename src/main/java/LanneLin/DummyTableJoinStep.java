/*
 * Join step that runs DummyTableProcessor, with no table, only on SelectQuery nodes.
 */
package LanneLin;

import java.util.List;

final class DummyTableJoinStep extends JoinStep {

  public DummyTableJoinStep(List<Exception> errors) {
    super(RuleId.DummyTable, null, errors);
  }


  @Override
  protected void apply(SqlNode node) {
    new DummyTableProcessor(null, errors).process(node, null);
  }


  @Override
  protected boolean isApplicable(SqlNode node) {
    return (node instanceof SelectQuery);
  }
}
