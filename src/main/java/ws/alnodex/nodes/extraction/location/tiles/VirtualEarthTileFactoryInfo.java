package ws.alnodex.nodes.extraction.location.tiles;

/**
 * Virtual Earth (Bing Maps) tiles in one of the modes {@link #MAP}, {@link #SATELLITE} and
 * {@link #HYBRID}; unlike jxmapviewer's class, each mode has a name of its own, as the views list
 * and store tile providers by name.
 */
public class VirtualEarthTileFactoryInfo extends org.jxmapviewer.VirtualEarthTileFactoryInfo {

    private final String name;

    /** @param mode One of {@link #MAP}, {@link #SATELLITE} and {@link #HYBRID}. */
    public VirtualEarthTileFactoryInfo(MVEMode mode) {
        super(mode);
        String label = getModeLabel();
        name = "Virtual Earth " + Character.toUpperCase(label.charAt(0)) + label.substring(1);
    }

    @Override
    public String getName() {
        return name;
    }

}
