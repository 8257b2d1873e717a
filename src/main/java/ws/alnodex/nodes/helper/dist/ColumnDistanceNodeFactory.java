/*
 * Factory that gives the two-measure column distance node its model and nothing else.
 */
package ws.alnodex.nodes.helper.dist;

import ws.alnodex.nodes.DefaultNodeFactory;

public class ColumnDistanceNodeFactory extends DefaultNodeFactory<ColumnDistanceNodeModel> {

	@Override
	public ColumnDistanceNodeModel createNodeModel() {
		return new ColumnDistanceNodeModel();
	}

}
