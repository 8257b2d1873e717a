/*
 * Creates the RMSE node: a new model on each call, its two-column dialog, and no views.
 */
package ws.alnodex.nodes.helper.math;

import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeFactory;
import org.knime.core.node.NodeView;

/**
 * <em>RMSE</em> node factory.
 * 
 */
@Deprecated
public class RMSECalculatorNodeFactory extends NodeFactory<RMSECalculatorNodeModel> {

  /**
   * {@inheritDoc}
   */
  @Override
  public RMSECalculatorNodeModel createNodeModel() {
    return new RMSECalculatorNodeModel();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int getNrNodeViews() {
    return 0;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public NodeView<RMSECalculatorNodeModel> createNodeView(final int viewIndex, final RMSECalculatorNodeModel nodeModel) {
    // Zero views are declared, so this method only throws.
    throw new UnsupportedOperationException();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean hasDialog() {
    return true;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public NodeDialogPane createNodeDialogPane() {
    // Returns a new dialog on each call; the dialog and the model share settings only through
    // their config keys.
    return new RMSECalculatorNodeDialog();
  }

}
