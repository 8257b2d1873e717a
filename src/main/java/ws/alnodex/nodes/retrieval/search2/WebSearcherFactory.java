/*
 * Collects the searcher meta-info objects contributed through the Eclipse extension point once, in
 * a static initializer run when the class is first used. It keeps them as an unmodifiable list
 * sorted by searcher name, plus an unmodifiable map from searcher id to icon. Lookups only read
 * these fixed collections: getSearcher scans the list by id and turns a miss into an
 * InvalidSettingsException, and getIcon falls back to a bundled default icon for ids that have no
 * icon of their own.
 */
package ws.alnodex.nodes.retrieval.search2;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeLogger;
import org.osgi.framework.Bundle;

import ws.alnodex.nodes.AlnodexPluginActivator;
import ws.alnodex.nodes.StringUtils;
import ws.alnodex.retrieval.search.Searcher;

class WebSearcherFactory {
    private static final NodeLogger LOGGER = NodeLogger.getLogger(WebSearcherFactory.class);
    
    private static final String EXTENSION_POINT_ID = "ws.alnodex.nodes.WebSearcher";
    private static final String META_INFO_ATTRIBUTE = "metaInfo";
    private static final String NO_SEARCHER_MESSAGE = "Searcher “%s” not found – please select a different one in the configuration.";
    
    /**
     * Filled once in the static block and sorted by searcher name, so every caller sees the same
     * order.
     */
    private static final List<Searcher.SearcherMetaInfo<?, ?>> SEARCHERS;
    private static final Map<String, Icon> ICONS;
    private static final String DEFAULT_ICON_PNG = "resources/binocular.png";
    private static final ImageIcon MISSING_ICON;

    static {
        // load all extensions from extension point XML files
        IExtensionRegistry registry = Platform.getExtensionRegistry();
        IExtensionPoint point = registry.getExtensionPoint(EXTENSION_POINT_ID);
        // A missing extension point makes class initialization fail, so every later use of this
        // class fails too instead of seeing an empty list.
        if (point == null) {
            throw new IllegalStateException("No extension point " + EXTENSION_POINT_ID);
        }
        
        List<Searcher.SearcherMetaInfo<?, ?>> metaInfos = new ArrayList<>();
        Map<String, Icon> icons = new HashMap<>();
        
        for (IConfigurationElement element : point.getConfigurationElements()) {
            // The contributing plug-in's bundle, against which that extension's icon path is
            // resolved.
            Bundle bundle = Platform.getBundle(element.getNamespaceIdentifier());
            
            String constructorClassName = element.getAttribute(META_INFO_ATTRIBUTE);
            String iconPath = element.getAttribute("icon");
            
            // An extension without the meta-info class attribute is logged and skipped; the
            // remaining extensions still load.
            if (StringUtils.nullOrEmpty(constructorClassName)) {
                LOGGER.errorWithFormat("Extension is missing attribute '%s'.", META_INFO_ATTRIBUTE);
            } else {
                try {
                    Searcher.SearcherMetaInfo<?, ?> instance = (Searcher.SearcherMetaInfo<?, ?>) element.createExecutableExtension(META_INFO_ATTRIBUTE);
                    metaInfos.add(instance);
                    
                    if (iconPath != null) {
                        URL[] entries = FileLocator.findEntries(bundle, new Path(iconPath));
                        // An icon is registered only when the path resolves to exactly one entry;
                        // zero or several matches leave that searcher with the default icon.
                        if (entries.length == 1) {
                            // Keyed by searcher id, so a later extension with the same id replaces
                            // the earlier icon.
                            icons.put(instance.getSearcherId(), new ImageIcon(entries[0]));
                        }
                    }
                    
                } catch (CoreException e) {
                    LOGGER.error("Could not instantiate '" + constructorClassName + "'.", e);
                }
            }
        }
        
        metaInfos.sort(Comparator.comparing(Searcher.SearcherMetaInfo::getSearcherName));
        SEARCHERS = Collections.unmodifiableList(metaInfos);
        ICONS = Collections.unmodifiableMap(icons);
        
        // The default icon is looked up in this plug-in's own bundle, not in the contributing
        // bundles.
        URL iconUrl = FileLocator.find(AlnodexPluginActivator.getDefault().getBundle(), new Path(DEFAULT_ICON_PNG));
        MISSING_ICON = new ImageIcon(iconUrl);
    }

    static List<Searcher.SearcherMetaInfo<?, ?>> getSearchers() {
        return SEARCHERS;
    }

    static Searcher.SearcherMetaInfo<?, ?> getSearcher(String searcherId) throws InvalidSettingsException {
        // Returns the first match in name order, so if two searchers share an id the one with the
        // alphabetically earlier name wins; an unknown or null id throws with a message asking for
        // a different searcher.
        return getSearchers().stream()
                .filter(searcher -> searcher.getSearcherId().equals(searcherId))
                .findFirst()
                .orElseThrow(() -> new InvalidSettingsException(String.format(NO_SEARCHER_MESSAGE, searcherId)));
    }
    
    static Icon getIcon(String searcherId) {
        // Ids whose icon was missing, ambiguous or never declared all get the shared default icon.
        return ICONS.getOrDefault(searcherId, MISSING_ICON);
    }
}
