package ws.alnodex.nodes.geo.mapviewer2;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.Collections;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputListener;

import org.jxmapviewer.JXMapViewer;
import org.jxmapviewer.input.PanMouseInputListener;
import org.jxmapviewer.input.ZoomMouseWheelListenerCursor;
import org.jxmapviewer.viewer.DefaultTileFactory;
import org.jxmapviewer.viewer.GeoPosition;
import org.jxmapviewer.viewer.TileFactoryInfo;
import org.jxmapviewer.viewer.Waypoint;
import org.jxmapviewer.viewer.WaypointPainter;
import org.knime.core.data.RowKey;
import org.knime.core.node.NodeView;
import org.knime.core.node.property.hilite.HiLiteListener;
import org.knime.core.node.property.hilite.KeyEvent;

import ws.alnodex.nodes.extraction.location.InfoWaypoint;
import ws.alnodex.nodes.extraction.location.waypointrenderer.InfoWaypointRenderer;

/**
 * The view of the Map Viewer 2 node: the waypoints drawn by the configured renderer on the
 * configured tiles, at the initial zoom level. Drag pans, the mouse wheel zooms; a click selects a
 * waypoint (shift-click adds it), and the HiLite menu hilites the selected ones.
 */
public class MapViewer2NodeView extends NodeView<MapViewer2NodeModel> implements HiLiteListener {

    /** The share of the map that the waypoints take up when the zoom is chosen to fit them all. */
    private static final double BEST_FIT_FRACTION = 0.7;

    private final JXMapViewer mapViewer = new JXMapViewer();

    private final WaypointPainter<InfoWaypoint> painter = new WaypointPainter<>();

    private InfoWaypointRenderer renderer;

    MapViewer2NodeView(final MapViewer2NodeModel nodeModel) {
        super(nodeModel);
        MapViewer2NodeSettings settings = nodeModel.getNodeSettings();
        mapViewer.setPreferredSize(new Dimension(settings.width.getIntValue(), settings.height.getIntValue()));
        MouseInputListener pan = new PanMouseInputListener(mapViewer);
        mapViewer.addMouseListener(pan);
        mapViewer.addMouseMotionListener(pan);
        mapViewer.addMouseWheelListener(new ZoomMouseWheelListenerCursor(mapViewer));
        mapViewer.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                InfoWaypoint clicked = getWaypoint(e.getPoint());
                if (clicked == null || !e.isShiftDown()) {
                    painter.getWaypoints().forEach(wp -> wp.setSelected(false));
                }
                if (clicked != null) {
                    clicked.setSelected(true);
                }
                mapViewer.repaint();
            }
        });
        mapViewer.setOverlayPainter(painter);
        setComponent(mapViewer);

        JMenu hiliteMenu = new JMenu("HiLite");
        addItem(hiliteMenu, "HiLite selected", keys -> getNodeModel().getInHiLiteHandler(0).fireHiLiteEvent(keys));
        addItem(hiliteMenu, "UnHiLite selected", keys -> getNodeModel().getInHiLiteHandler(0).fireUnHiLiteEvent(keys));
        JMenuItem clearItem = new JMenuItem("Clear HiLite");
        clearItem.addActionListener(e -> getNodeModel().getInHiLiteHandler(0).fireClearHiLiteEvent());
        hiliteMenu.add(clearItem);
        getJMenuBar().add(hiliteMenu);
    }

    /** Adds a menu item which passes the keys of the selected waypoints to the action. */
    private void addItem(JMenu menu, String text, Consumer<Set<RowKey>> action) {
        JMenuItem item = new JMenuItem(text);
        item.addActionListener(e -> action.accept(painter.getWaypoints().stream().filter(InfoWaypoint::isSelected)
                .map(InfoWaypoint::getRowKey).collect(Collectors.toSet())));
        menu.add(item);
    }

    /** @return The topmost waypoint whose drawn shape contains the point, or <code>null</code>. */
    private InfoWaypoint getWaypoint(Point point) {
        Graphics2D g = (Graphics2D)mapViewer.getGraphics();
        Rectangle viewport = mapViewer.getViewportBounds();
        InfoWaypoint hit = null;
        for (InfoWaypoint waypoint : painter.getWaypoints()) {
            Point2D p = mapViewer.getTileFactory().geoToPixel(waypoint.getPosition(), mapViewer.getZoom());
            Shape shape = renderer.getShape(g, waypoint);
            if (shape != null && move(shape, p.getX() - viewport.getX(), p.getY() - viewport.getY()).contains(point)) {
                hit = waypoint;
            }
        }
        return hit;
    }

    /**
     * @param shape A shape.
     * @param x The shift to the right.
     * @param y The shift down.
     * @return A translated copy of the shape; the argument stays unchanged.
     */
    public static final Shape move(final Shape shape, final double x, final double y) {
        return AffineTransform.getTranslateInstance(x, y).createTransformedShape(shape);
    }

    /**
     * Sets the map's zoom: a given level (0 or more) centred on the painter's waypoints; otherwise
     * (-1) the level that shows all waypoints, the middle level for a single position, the least
     * detailed level when there are none. The map should have its size when this is called.
     *
     * @param mapViewer The map.
     * @param painter The painter of the waypoints.
     * @param zoom The zoom level, or -1 to fit the waypoints.
     */
    static void setZoom(final JXMapViewer mapViewer, final WaypointPainter<InfoWaypoint> painter, final int zoom) {
        Set<GeoPosition> positions = painter.getWaypoints().stream().map(Waypoint::getPosition)
                .collect(Collectors.toSet());
        TileFactoryInfo info = mapViewer.getTileFactory().getInfo();
        if (positions.isEmpty()) {
            mapViewer.setZoom(zoom >= 0 ? zoom : info.getMaximumZoomLevel());
        } else if (zoom >= 0 || positions.size() == 1) {
            mapViewer.setZoom(zoom >= 0 ? zoom
                    : (int)Math.round((info.getMinimumZoomLevel() + info.getMaximumZoomLevel()) / 2.0));
            double minLat = positions.stream().mapToDouble(GeoPosition::getLatitude).min().getAsDouble();
            double maxLat = positions.stream().mapToDouble(GeoPosition::getLatitude).max().getAsDouble();
            double minLon = positions.stream().mapToDouble(GeoPosition::getLongitude).min().getAsDouble();
            double maxLon = positions.stream().mapToDouble(GeoPosition::getLongitude).max().getAsDouble();
            mapViewer.setCenterPosition(new GeoPosition((minLat + maxLat) / 2, (minLon + maxLon) / 2));
        } else {
            mapViewer.zoomToBestFit(positions, BEST_FIT_FRACTION);
        }
    }

    @Override
    protected void modelChanged() {
        MapViewer2NodeSettings settings = getNodeModel().getNodeSettings();
        mapViewer.setTileFactory(new DefaultTileFactory(settings.getTileInfo().getFactory()));
        renderer = settings.getRenderer();
        painter.setRenderer(renderer);
        painter.setWaypoints(Collections.unmodifiableSet(getNodeModel().getWaypoints()));
        updateHilite();
        SwingUtilities.invokeLater(() -> setZoom(mapViewer, painter, settings.initialZoomLevel.getIntValue()));
    }

    @Override
    protected void onOpen() {
        getNodeModel().getInHiLiteHandler(0).addHiLiteListener(this);
    }

    @Override
    protected void onClose() {
        getNodeModel().getInHiLiteHandler(0).removeHiLiteListener(this);
    }

    @Override
    public void hiLite(KeyEvent event) {
        updateHilite();
    }

    @Override
    public void unHiLite(KeyEvent event) {
        updateHilite();
    }

    @Override
    public void unHiLiteAll(KeyEvent event) {
        updateHilite();
    }

    /** Marks the waypoints whose rows the input's hilite handler holds. */
    private void updateHilite() {
        Set<RowKey> hiLitKeys = getNodeModel().getInHiLiteHandler(0).getHiLitKeys();
        for (InfoWaypoint waypoint : painter.getWaypoints()) {
            waypoint.setHilited(hiLitKeys.contains(waypoint.getRowKey()));
            waypoint.setSelected(false);
        }
        mapViewer.repaint();
    }

}
