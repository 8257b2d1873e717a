/* Stand-in for KNIME's API (org.knime.core.node.ContextAwareNodeFactory): written from this project's callers. */
package org.knime.core.node;

/**
 * A factory that can also create its model from a creation context, e.g. a file dropped onto the
 * workflow.
 *
 * @param <T> the model type
 */
public abstract class ContextAwareNodeFactory<T extends NodeModel> extends NodeFactory<T> {

    /** @param context the context @return a new model set up from the context */
    public abstract T createNodeModel(NodeCreationContext context);
}
