/*
 * Draws the model's waypoints on a tiled map and lets the user choose the marker renderer and tile
 * provider, select markers by clicking, and hilite them. modelChanged hands the model's waypoint
 * set, wrapped read-only, to one WaypointPainter, and the hit-testing, selection, hilite and zoom
 * methods all read that painter's set. Selection and hilite state live as flags on the waypoint
 * objects, so clicks, menu actions and incoming hilite events change flags and then repaint.
 * Hilite traffic goes through the model's first input hilite handler, and the view listens to it
 * only between onOpen and onClose.
 */
package ws.alnodex.nodes.extraction.location;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.SwingUtilities;

import org.jxmapviewer.JXMapKit;
import org.jxmapviewer.JXMapViewer;
import org.jxmapviewer.OSMTileFactoryInfo;
import org.jxmapviewer.viewer.DefaultTileFactory;
import org.jxmapviewer.viewer.GeoPosition;
import org.jxmapviewer.viewer.TileFactory;
import org.jxmapviewer.viewer.TileFactoryInfo;
import org.jxmapviewer.viewer.Waypoint;
import org.jxmapviewer.viewer.WaypointPainter;
import org.knime.core.data.RowKey;
import org.knime.core.node.NodeLogger;
import org.knime.core.node.NodeView;
import org.knime.core.node.property.hilite.HiLiteListener;
import org.knime.core.node.property.hilite.KeyEvent;

import ws.alnodex.nodes.extraction.location.tiles.AppleTileFactoryInfo;
import ws.alnodex.nodes.extraction.location.tiles.VirtualEarthTileFactoryInfo;
import ws.alnodex.nodes.extraction.location.tiles.WikimediaMaps;
import ws.alnodex.nodes.extraction.location.waypointrenderer.CircleWaypointRenderer;
import ws.alnodex.nodes.extraction.location.waypointrenderer.DropWaypointRenderer;
import ws.alnodex.nodes.extraction.location.waypointrenderer.InfoWaypointRenderer;
import ws.alnodex.nodes.extraction.location.waypointrenderer.LabelWaypointRenderer;

/**
 * KNIME View Node implementation for the Location Viewer information.
 */
@Deprecated
public class MapViewerNodeView extends NodeView<MapViewerNodeModel> implements HiLiteListener {

    /** The logger instance. */
    private static final NodeLogger logger = NodeLogger.getLogger(MapViewerNodeView.class);

    /** Default renderer to use. */
    private static final InfoWaypointRenderer defaultRenderer = new DropWaypointRenderer();

    /** Default tile factory to use. */
    private static final TileFactoryInfo defaultTileFactory = new OSMTileFactoryInfo();

    /** All available waypoint renderers. */
    private static final Set<InfoWaypointRenderer> renderers = new LinkedHashSet<>();

    /** All available tile providers, sorted by name. */
    private static final List<TileFactoryInfo> tileFactories = new ArrayList<>();

    static {
        // Insertion order of this LinkedHashSet is the order of the renderer menu entries, so the
        // default comes first.
        renderers.add(defaultRenderer);
        renderers.add(new LabelWaypointRenderer());
        renderers.add(new CircleWaypointRenderer());
    }

    static {
        tileFactories.add(defaultTileFactory);
        tileFactories.add(AppleTileFactoryInfo.APPLE);
        tileFactories.add(new VirtualEarthTileFactoryInfo(org.jxmapviewer.VirtualEarthTileFactoryInfo.MAP));
        tileFactories.add(new VirtualEarthTileFactoryInfo(org.jxmapviewer.VirtualEarthTileFactoryInfo.SATELLITE));
        tileFactories.add(new VirtualEarthTileFactoryInfo(org.jxmapviewer.VirtualEarthTileFactoryInfo.HYBRID));
        tileFactories.add(WikimediaMaps.INSTANCE);
        // Sorting by name happens after all providers are added, so the default provider need not
        // be first; the tile menu finds it by identity instead.
        Collections.sort(tileFactories, Comparator.comparing(TileFactoryInfo::getName));
    }

    /** The main map widget. */
    private final JXMapKit mapKit;

    /**
     * Kept in step with the painter's renderer because getWaypoint asks this renderer for marker
     * shapes when hit-testing clicks; setRenderer updates both together.
     */
    private InfoWaypointRenderer renderer = defaultRenderer;

    /**
     * The provider currently on screen; showAll reads its zoom limits, so the tile menu must
     * update this field whenever it swaps providers.
     */
    private TileFactoryInfo tileFactory = defaultTileFactory;

    private final WaypointPainter<InfoWaypoint> painter;

    /**
     * Creates a new view.
     *
     * @param nodeModel The model (class: {@link MapViewerNodeModel})
     */
    protected MapViewerNodeView(final MapViewerNodeModel nodeModel) {
        super(nodeModel);

        // create a map viewer
        mapKit = new JXMapKit();

        // default size
        mapKit.setPreferredSize(new Dimension(500, 500));

        // Only the main map is shown; all overlay and hit-testing code works on getMainMap.
        mapKit.setMiniMapVisible(false);

        mapKit.setTileFactory(new DefaultTileFactory(tileFactory));

        // set the mapKit as the component
        setComponent(mapKit);

        // create the menu
        JMenu viewMenu = new JMenu("View");

        JMenuItem centerItem = new JMenuItem("Show all");
        viewMenu.add(centerItem);
        centerItem.addActionListener(e -> showAll());

        getJMenuBar().add(viewMenu);

        // create the "Location Renderer" menu
        JMenu rendererMenu = createRendererMenu();
        getJMenuBar().add(rendererMenu);

        // create the "Tile Provider" menu
        JMenu tileMenu = createTileProviderMenu();
        getJMenuBar().add(tileMenu);

        // create the "HiLite" menu and add it to the menu bar
        JMenu hiliteMenu = createHiliteMenu();
        getJMenuBar().add(hiliteMenu);

        JXMapViewer mainMap = mapKit.getMainMap();

        // The painter starts with no waypoints and only gets the model's set in modelChanged.
        painter = new WaypointPainter<>();
        painter.setRenderer(renderer);

        mainMap.setOverlayPainter(painter);

        // selection by click
        mainMap.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                InfoWaypoint waypoint = getWaypoint(e.getPoint());
                // A plain click, or any click on empty map, drops the previous selection; a
                // shift-click on a marker adds it to the current selection, while a shift-click on
                // empty map still clears everything.
                if (waypoint == null || !e.isShiftDown()) {
                    clearSelections();
                }
                if (waypoint != null) {
                    logger.debug("Clicked " + waypoint);
                    waypoint.setSelected(true);
                    mapKit.repaint();
                }
            }

        });

    }

    /**
     * Finds the marker under a mouse point by turning each waypoint's position into world pixels
     * at the current zoom, shifting it by the viewport origin, and testing the renderer's shape
     * there; it returns the first match in the painter's iteration order, or null.
     */
    private InfoWaypoint getWaypoint(Point point) {
        JXMapViewer mainMap = mapKit.getMainMap();
        Graphics2D g = (Graphics2D)mainMap.getGraphics();
        Rectangle viewportBounds = mainMap.getViewportBounds();
        int zoom = mainMap.getZoom();
        TileFactory tileFactory = mainMap.getTileFactory();
        int ts = tileFactory.getTileSize(zoom);
        int w = tileFactory.getMapSize(zoom).width * ts;
        // Java's % keeps the sign of the left operand, so a negative viewport x is wrapped back
        // into 0..w-1; for example a map 4 tiles wide with 256-pixel tiles gives w = 1024, and x =
        // -100 becomes 924.
        int vpx = (int)viewportBounds.getX() % w;
        if (vpx < 0) {
            vpx += w;
        }
        // check the waypoint's shape and its copy in the horizontally wrapped world
        for (InfoWaypoint waypoint : painter.getWaypoints()) {
            final Point2D p2d = tileFactory.geoToPixel(waypoint.getPosition(), zoom);
            Shape renderedShape = renderer.getShape(g, waypoint);
            Shape s1 = move(renderedShape, (int)p2d.getX() - vpx, (int)p2d.getY() - (int)viewportBounds.getY());
            // The second shape, shifted one world width to the right, catches clicks on the copy
            // of the marker drawn where the world repeats horizontally.
            Shape s2 = move(renderedShape, (int)p2d.getX() - vpx + w, (int)p2d.getY() - (int)viewportBounds.getY());
            if (s1.contains(point) || s2.contains(point)) {
                // The Graphics came from getGraphics, so it is disposed on both the early return
                // and the normal exit.
                g.dispose();
                return waypoint;
            }
        }
        g.dispose();
        return null;
    }

    /**
     * Returns a new shape translated by (x, y); the input shape is not modified.
     */
    public static final Shape move(final Shape shape, final double x, final double y) {
        AffineTransform at = AffineTransform.getTranslateInstance(x, y);
        return at.createTransformedShape(shape);
    }

    private JMenu createHiliteMenu() {
        // create the HiLite Menu
        JMenu hiliteMenu = new JMenu("HiLite");

        JMenuItem hiliteItem = new JMenuItem("HiLite selected");
        hiliteMenu.add(hiliteItem);
        // Collects the row keys of the selected markers, marks them hilited, clears their
        // selection and then announces the keys through the input hilite handler; with nothing
        // selected an empty key set is sent.
        hiliteItem.addActionListener(e -> {
            Set<RowKey> ids = new HashSet<>();
            Set<InfoWaypoint> selected = getSelected();
            for (InfoWaypoint infoWaypoint : selected) {
                ids.add(infoWaypoint.getRowKey());
                infoWaypoint.setHilited(true);
                infoWaypoint.setSelected(false);
            }
            getNodeModel().getInHiLiteHandler(0).fireHiLiteEvent(ids);
            mapKit.repaint();
        });

        JMenuItem unhiliteItem = new JMenuItem("UnHiLite selected");
        // Mirror of the hilite action: selected markers lose their hilite and selection flags
        // before the unhilite event is fired for their row keys.
        unhiliteItem.addActionListener(e -> {
            Set<RowKey> ids = new HashSet<>();
            Set<InfoWaypoint> selected = getSelected();
            for (InfoWaypoint infoWaypoint : selected) {
                ids.add(infoWaypoint.getRowKey());
                infoWaypoint.setHilited(false);
                infoWaypoint.setSelected(false);
            }
            getNodeModel().getInHiLiteHandler(0).fireUnHiLiteEvent(ids);
            mapKit.repaint();
        });

        hiliteMenu.add(unhiliteItem);

        JMenuItem clearItem = new JMenuItem("Clear HiLite");
        hiliteMenu.add(clearItem);
        clearItem.addActionListener(e -> clearHilites());

        return hiliteMenu;
    }

    /**
     * Returns a fresh set, so callers can change selection flags while iterating it without
     * touching the painter's set.
     */
    private Set<InfoWaypoint> getSelected() {
        Set<InfoWaypoint> selected = new HashSet<>();
        for (InfoWaypoint infoWaypoint : painter.getWaypoints()) {
            if (infoWaypoint.isSelected()) {
                selected.add(infoWaypoint);
            }
        }
        return selected;
    }

    private void clearSelections() {
        for (InfoWaypoint infoWaypoint : painter.getWaypoints()) {
            infoWaypoint.setSelected(false);
        }
        mapKit.repaint();
    }

    /**
     * Resets local flags first and then tells the handler to clear all hilites, so the map shows
     * the change even before any listener callbacks.
     */
    private void clearHilites() {
        for (InfoWaypoint infoWaypoint : painter.getWaypoints()) {
            infoWaypoint.setHilited(false);
        }
        getNodeModel().getInHiLiteHandler(0).fireClearHiLiteEvent();
        mapKit.repaint();
    }

    private JMenu createRendererMenu() {
        JMenu rendererMenu = new JMenu("Location Renderer");

        // create ButtonGroup and selection list
        ButtonGroup rendererGroup = new ButtonGroup();
        // fill renderer menu
        for (InfoWaypointRenderer renderer : renderers) {
            JRadioButtonMenuItem menuItem = new JRadioButtonMenuItem(renderer.getName());
            rendererGroup.add(menuItem);
            menuItem.addActionListener(e -> setRenderer(renderer));
            rendererMenu.add(menuItem);
            // Identity comparison with the shared default instance decides which radio item starts
            // checked.
            if (renderer == defaultRenderer) {
                rendererGroup.setSelected(menuItem.getModel(), true);
            }
        }

        return rendererMenu;
    }

    private JMenu createTileProviderMenu() {
        JMenu providerMenu = new JMenu("Tile Provider");

        // create ButtonGroup and selection list
        ButtonGroup providerGroup = new ButtonGroup();
        // fill provider menu
        for (TileFactoryInfo tileFactoryInfo : tileFactories) {
            JRadioButtonMenuItem menuItem = new JRadioButtonMenuItem(tileFactoryInfo.getName());
            providerGroup.add(menuItem);
            menuItem.addActionListener(e -> {
                // The zoom is clamped before the new provider is installed, since the current zoom
                // may exceed what the new provider supports.
                int maxZoom = tileFactoryInfo.getMaximumZoomLevel();
                if (mapKit.getMainMap().getZoom() > maxZoom) {
                    logger.debug("Zoom was set to " + mapKit.getMainMap().getZoom() + ", reducing zoom to " + maxZoom);
                    mapKit.setZoom(maxZoom);
                }
                mapKit.setTileFactory(new DefaultTileFactory(tileFactoryInfo));
                // Recorded after installing so the following showAll uses the new provider's zoom
                // range.
                tileFactory = tileFactoryInfo;
                showAll();
            });
            providerMenu.add(menuItem);
            if (tileFactoryInfo == defaultTileFactory) {
                providerGroup.setSelected(menuItem.getModel(), true);
            }
        }

        return providerMenu;
    }

    @Override
    protected void modelChanged() {
        final Set<InfoWaypoint> waypoints = getNodeModel().getWaypoints();
        // The painter shares the model's own set rather than a copy, so the model clearing it on
        // reset empties the map too; the wrapper only stops the view from adding or removing
        // entries.
        painter.setWaypoints(Collections.unmodifiableSet(waypoints));
        // Deferred to the Swing event thread, where the map's zoom and center may be changed.
        SwingUtilities.invokeLater(this::showAll);
    }

    /**
     * Chooses zoom by how many distinct positions exist: none sets the provider's maximum zoom
     * level, one centers on it at the rounded midpoint of the zoom range (for example minimum 1
     * and maximum 17 give 9), and two or more use zoomToBestFit with a 0.9 fraction.
     */
    private void showAll() {
        Set<GeoPosition> points = painter.getWaypoints().stream().map(Waypoint::getPosition).collect(Collectors.toSet());
        if (points.isEmpty()) {
            this.mapKit.getMainMap().setZoom(tileFactory.getMaximumZoomLevel());
        } else if (points.size() == 1) {
            int zoomLevel = (int)Math
                    .round((tileFactory.getMinimumZoomLevel() + tileFactory.getMaximumZoomLevel()) / 2.0);
            // set center location
            this.mapKit.getMainMap().setZoom(zoomLevel);
            this.mapKit.getMainMap().setCenterPosition(points.iterator().next());
        } else {
            this.mapKit.getMainMap().zoomToBestFit(points, 0.9);
        }
    }

    @Override
    protected void onClose() {
        // deregister view as listener
        // to the model HiLite Manager
        getNodeModel().getInHiLiteHandler(0).removeHiLiteListener(this);
    }

    @Override
    protected void onOpen() {
        // register view as listener
        // to the model HiLite Manager
        getNodeModel().getInHiLiteHandler(0).addHiLiteListener(this);
    }

    @Override
    public void hiLite(KeyEvent event) {
        // Events carrying no keys leave the map as it is.
        if (!event.isEmpty()) {
            updateHilite();
        }
    }

    @Override
    public void unHiLite(KeyEvent event) {
        if (!event.isEmpty()) {
            updateHilite();
        }
    }

    @Override
    public void unHiLiteAll(KeyEvent event) {
        // A clear-all event resets every marker's flag through the same path as the Clear HiLite
        // menu item.
        clearHilites();
    }

    // here the MapViewer is getting HiLite events promoted from the NodeModel
    private void updateHilite() {
        // All flags are rebuilt from the handler's full set of hilited keys rather than from the
        // event's keys, so hilite and unhilite events share this one path; e.g. a key present in
        // the set marks its marker hilited and every other marker is unmarked.
        Set<RowKey> hiLitKeys = getNodeModel().getInHiLiteHandler(0).getHiLitKeys();

        for (InfoWaypoint infoWaypoint : painter.getWaypoints()) {
            boolean hiLit = hiLitKeys.contains(infoWaypoint.getRowKey());
            infoWaypoint.setHilited(hiLit);
        }
        mapKit.repaint();
    }

    /**
     * Updates the painter and the field together so drawing and click hit-testing use the same
     * shapes.
     */
    private void setRenderer(InfoWaypointRenderer renderer) {
        painter.setRenderer(renderer);
        this.renderer = renderer;
        mapKit.repaint();
    }

}
