package ws.alnodex.nodes.extraction.location;

/**
 * Same as {@link MapViewerNodeFactory}.
 */
@Deprecated
public class LocationViewerNodeFactory extends MapViewerNodeFactory {

}
