/* Stand-in for KNIME's API (org.knime.core.node.streamable.StreamableOperator): written from this project's callers. */
package org.knime.core.node.streamable;

import org.knime.core.node.ExecutionContext;

/** Executes a node row by row on its inputs, pushing rows to its outputs. */
public abstract class StreamableOperator {

    /**
     * @param inputs The inputs.
     * @param outputs The outputs.
     * @param exec The context.
     * @throws Exception When execution fails.
     */
    public abstract void runFinal(PortInput[] inputs, PortOutput[] outputs, ExecutionContext exec) throws Exception;

}
