/*
 * Holds the map viewer's settings models plus the fixed lists of waypoint renderers and tile
 * providers those settings choose from. saveSettings, loadSettings and validateSettings walk the
 * same ten models in the same order; the custom tile server and zoom models go through the
 * helper's try-methods, the six others through the models directly. Stored names are matched to a
 * renderer or tile provider, falling back to the drop renderer and the OSM tile source when none
 * matches. The tile provider list also offers a custom provider built from the URL template and
 * zoom bounds, enabled only while that factory can be built.
 */
package ws.alnodex.nodes.geo.mapviewer2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jxmapviewer.viewer.TileFactoryInfo;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.defaultnodesettings.SettingsModelInteger;
import org.knime.core.node.defaultnodesettings.SettingsModelIntegerBounded;
import org.knime.core.node.defaultnodesettings.SettingsModelString;

import ws.alnodex.nodes.extraction.location.tiles.AppleTileFactoryInfo;
import ws.alnodex.nodes.extraction.location.tiles.VirtualEarthTileFactoryInfo;
import ws.alnodex.nodes.extraction.location.tiles.WikimediaMaps;
import ws.alnodex.nodes.extraction.location.waypointrenderer.CircleWaypointRenderer;
import ws.alnodex.nodes.extraction.location.waypointrenderer.DropWaypointRenderer;
import ws.alnodex.nodes.extraction.location.waypointrenderer.InfoWaypointRenderer;
import ws.alnodex.nodes.extraction.location.waypointrenderer.LabelWaypointRenderer;
import ws.alnodex.nodes.helper.AlnodexKnimeHelper;

/**
 * All the settings the map viewer can have.
 */
class MapViewer2NodeSettings {

    /**
     * Pairs a display name with a tile factory; by default every provider counts as enabled and
     * passes validation.
     */
    interface TileInfo {
        String getName();

        TileFactoryInfo getFactory();

        default boolean isEnabled() {
            return true;
        }

        default void validate() throws InvalidSettingsException {
            // not validatable by default.
        }
    }

    /**
     * Wraps a fixed factory and takes its name from that factory.
     */
    private static final class DefaultTileInfo implements TileInfo {
        private final TileFactoryInfo factory;

        DefaultTileInfo(TileFactoryInfo factory) {
            this.factory = factory;
        }

        @Override
        public String getName() {
            return factory.getName();
        }

        @Override
        public TileFactoryInfo getFactory() {
            return factory;
        }
    }

    /**
     * These two serve both as initial setting values and as fallbacks when a stored name matches
     * nothing.
     */
    private static final InfoWaypointRenderer DEFAULT_RENDERER = new DropWaypointRenderer();
    private static final TileInfo DEFAULT_TILE_FACTORY = new DefaultTileInfo(OSMTileFactoryInfoFixed.INSTANCE);

    /** The available renderers. */
    static final Set<InfoWaypointRenderer> RENDERERS = new LinkedHashSet<>();

    static {
        // The LinkedHashSet keeps this insertion order when iterated: drop, label, circle.
        RENDERERS.add(DEFAULT_RENDERER);
        RENDERERS.add(new LabelWaypointRenderer());
        RENDERERS.add(new CircleWaypointRenderer());
    }

    /**
     * Fixed providers only; getTileInfos adds the custom provider on each call.
     */
    private static final List<TileInfo> TILE_INFOS = new ArrayList<>();
    static {
        TILE_INFOS.add(DEFAULT_TILE_FACTORY);
        TILE_INFOS.add(new DefaultTileInfo(AppleTileFactoryInfo.APPLE));
        TILE_INFOS.add(new DefaultTileInfo(new VirtualEarthTileFactoryInfo(VirtualEarthTileFactoryInfo.MAP)));
        TILE_INFOS.add(new DefaultTileInfo(new VirtualEarthTileFactoryInfo(VirtualEarthTileFactoryInfo.SATELLITE)));
        TILE_INFOS.add(new DefaultTileInfo(new VirtualEarthTileFactoryInfo(VirtualEarthTileFactoryInfo.HYBRID)));
        TILE_INFOS.add(new DefaultTileInfo(WikimediaMaps.INSTANCE));
    }

    private static final String CFGKEY_INPUT_COORDINATE_NAME = "settingCoordinateInputColumn";
    private static final String CFGKEY_INPUT_LABEL = "settingLabelInputColumn";

    /**
     * Both default to null; configure then guesses the coordinate column, and the label column
     * stays unused until set.
     */
    final SettingsModelString inputColumn = new SettingsModelString(CFGKEY_INPUT_COORDINATE_NAME, null);
    final SettingsModelString labelColumn = new SettingsModelString(CFGKEY_INPUT_LABEL, null);

    /**
     * Renderer and tile provider are stored by name and resolved by getRenderer and getTileInfo.
     */
    final SettingsModelString renderer = new SettingsModelString("renderer", DEFAULT_RENDERER.getName());
    final SettingsModelString tileProvider = new SettingsModelString("tileProvider", DEFAULT_TILE_FACTORY.getName());

    /**
     * Width and height of the rendered image in pixels, bounded to 50..5000 with a default of 500.
     */
    final SettingsModelIntegerBounded width = new SettingsModelIntegerBounded("width", 500, 50, 5000);
    final SettingsModelIntegerBounded height = new SettingsModelIntegerBounded("height", 500, 50, 5000);

    final SettingsModelString urlTemplate = new SettingsModelString("customTileServerUrlTemplate", null);
    /**
     * Zoom bounds for the custom tile server, each within 0..25, defaulting to 0 and 19.
     */
    final SettingsModelInteger minZoomLevel = new SettingsModelIntegerBounded("customTileServerMinZoomLevel", 0, 0, 25);
    final SettingsModelInteger maxZoomLevel = new SettingsModelIntegerBounded("customTileServerMaxZoomLevel", 19, 0, 25);

    /**
     * Range -1..25 with -1 as the default value.
     */
    final SettingsModelInteger initialZoomLevel = new SettingsModelIntegerBounded("initialZoomLevel", -1, -1, 25);

    void saveSettings(NodeSettingsWO settings) {
        this.inputColumn.saveSettingsTo(settings);
        this.labelColumn.saveSettingsTo(settings);
        this.renderer.saveSettingsTo(settings);
        this.tileProvider.saveSettingsTo(settings);
        this.width.saveSettingsTo(settings);
        this.height.saveSettingsTo(settings);
        this.urlTemplate.saveSettingsTo(settings);
        this.minZoomLevel.saveSettingsTo(settings);
        this.maxZoomLevel.saveSettingsTo(settings);
        this.initialZoomLevel.saveSettingsTo(settings);
    }

    /**
     * The six models loaded directly must be present in the stored settings, since
     * loadSettingsFrom throws InvalidSettingsException for a missing key.
     */
    void loadSettings(NodeSettingsRO settings) throws InvalidSettingsException {
        this.inputColumn.loadSettingsFrom(settings);
        this.labelColumn.loadSettingsFrom(settings);
        this.renderer.loadSettingsFrom(settings);
        this.tileProvider.loadSettingsFrom(settings);
        this.width.loadSettingsFrom(settings);
        this.height.loadSettingsFrom(settings);
        AlnodexKnimeHelper.tryLoadValidatedSettings(settings, urlTemplate);
        AlnodexKnimeHelper.tryLoadValidatedSettings(settings, minZoomLevel);
        AlnodexKnimeHelper.tryLoadValidatedSettings(settings, maxZoomLevel);
        AlnodexKnimeHelper.tryLoadValidatedSettings(settings, initialZoomLevel);
    }

    void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
        this.inputColumn.validateSettings(settings);
        this.labelColumn.validateSettings(settings);
        this.renderer.validateSettings(settings);
        this.tileProvider.validateSettings(settings);
        this.width.validateSettings(settings);
        this.height.validateSettings(settings);
        AlnodexKnimeHelper.tryValidateSettings(settings, urlTemplate);
        AlnodexKnimeHelper.tryValidateSettings(settings, minZoomLevel);
        AlnodexKnimeHelper.tryValidateSettings(settings, maxZoomLevel);
        AlnodexKnimeHelper.tryValidateSettings(settings, initialZoomLevel);
    }

    TileInfo getTileInfo() {
        // Takes the first provider, in the sorted list, whose name equals the stored name. An
        // unknown or null name yields the OSM default.
        return getTileInfos().stream().filter(f -> f.getName().equals(tileProvider.getStringValue())).findFirst().orElse(DEFAULT_TILE_FACTORY);
    }

    InfoWaypointRenderer getRenderer() {
        // Same name lookup for renderers, falling back to the drop renderer.
        return RENDERERS.stream().filter(r -> r.getName().equals(renderer.getStringValue())).findFirst().orElse(DEFAULT_RENDERER);
    }

    List<TileInfo> getTileInfos() {
        ArrayList<TileInfo> tileInfos = new ArrayList<>(TILE_INFOS);
        // The custom entry reads urlTemplate and the zoom models at each call, so it always
        // reflects the current settings and builds a new factory each time.
        tileInfos.add(new TileInfo() {

            @Override
            public String getName() {
                return CustomTileFactoryInfo.NAME;
            }

            @Override
            public TileFactoryInfo getFactory() {
                // The constructor can throw IllegalArgumentException, which validate relies on to
                // detect bad settings.
                return new CustomTileFactoryInfo(urlTemplate.getStringValue(), minZoomLevel.getIntValue(), maxZoomLevel.getIntValue());
            }

            @Override
            public boolean isEnabled() {
                // Enabled exactly when validate passes, that is when a factory can be built from
                // the current values.
                try {
                    validate();
                    return true;
                } catch (InvalidSettingsException e) {
                    return false;
                }
            }

            @Override
            public void validate() throws InvalidSettingsException {
                try {
                    getFactory();
                } catch (IllegalArgumentException e) {
                    // Turns the constructor's rejection into a settings error carrying the same
                    // message.
                    throw new InvalidSettingsException(e.getMessage());
                }
            }
        });
        // Sorted by name, so the default provider is not necessarily first; each call returns a
        // new unmodifiable list.
        Collections.sort(tileInfos, Comparator.comparing(TileInfo::getName));
        return Collections.unmodifiableList(tileInfos);
    }

}
