/*
 * Edits the list of location sources, which is kept as one serialized preference string, and shows
 * each source as a checkable row sorted by title. doLoad parses the stored string into setting
 * objects and feeds them to a checkbox table viewer. The New, Edit and Remove buttons change the
 * rows, and a row's checkbox sets that setting's active flag in place. doStore walks the table
 * items in displayed order and serializes their data back into the store. The red label spans the
 * whole grid above the table, and the button box takes the last column.
 */
package ws.alnodex.nodes.extraction.location.source.preferences;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang3.SystemUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ICheckStateProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Widget;

import ws.alnodex.nodes.AlnodexPluginActivator;
import ws.alnodex.nodes.extraction.location.source.LocationSourceFactory;
import ws.alnodex.nodes.extraction.location.source.LocationSourceRegistry;
import ws.alnodex.nodes.extraction.location.source.LocationSourceSetting;
import ws.alnodex.nodes.extraction.location.source.LocationSourceSettings;

/**
 * Field editor for editing a list of location sources.
 * 
 */
@Deprecated
public class LocationSourceTableEditor extends FieldEditor {

    /**
     * Selection index and items are read from this widget directly, not through the viewer.
     */
    private Table table;
    private CheckboxTableViewer tableViewer;
    private Button buttonNew;
    private Button buttonEdit;
    private Button buttonRemove;
    
    /**
     * init sets the preference key and label text, and createControl then builds the widgets
     * through doFillIntoGrid, so the widget fields stay null until it returns.
     */
    public LocationSourceTableEditor(Composite parent) {
        init(LocationSourcePreferenceInitializer.PREF_NAME, "ATTENTION: These settings are only for the DEPRECATED “Location Extractor” and \n" +
        "“Reverse Location Lookup” nodes. The new “Location Extractor” and “Reverse \nLocation Lookup” nodes are now configured through " +
        "dedicated location source \nnodes. These settings are no longer necessary and will be ignored! \n");
        createControl(parent);
    }

    /**
     * Recolours the label red each time it is fetched; Display.getCurrent only returns a display
     * on the UI thread.
     */
    @Override
    protected Label getLabelControl() {
        Label label = super.getLabelControl();
        Color colorObject = Display.getCurrent().getSystemColor(SWT.COLOR_RED);
        label.setForeground(colorObject);
        return label;
    }
    
    /**
     * The label spans every column and the table all but the last, which holds the button box;
     * with 3 columns the table spans 2.
     */
    @Override
    protected void adjustForNumColumns(int numColumns) {
        Control control = getLabelControl();
        ((GridData) control.getLayoutData()).horizontalSpan = numColumns;
        ((GridData) tableViewer.getControl().getLayoutData()).horizontalSpan = numColumns - 1;
    }

    @Override
    protected void doFillIntoGrid(Composite parent, int numColumns) {

        // The label is created here from the text passed to init.
        Control control = getLabelControl(parent);
        GridData gd = new GridData();
        gd.horizontalSpan = numColumns;
        control.setLayoutData(gd);

        /*
         * Create a SWT table with one stacked column, let the field editor span over 2 columns.
         */
        SelectionListener selectionListener = createSelectionListener();
        // CHECK gives each row a checkbox that the viewer maps to the active flag, and SINGLE
        // means getSelectionIndex names at most one row.
        table = new Table(parent, SWT.CHECK | SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION | SWT.V_SCROLL
                | SWT.H_SCROLL);
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        
        // on OS X 10.10, hide the header first and show it again asynchronously
        if (SystemUtils.IS_OS_MAC_OSX && SystemUtils.OS_VERSION.startsWith("10.10")) {
        	table.setHeaderVisible(false);
        	table.getDisplay().asyncExec(new Runnable() {
    			
    			@Override
    			public void run() {
    				table.setHeaderVisible(true);
    			}
    		});
        }
        
        table.setLayout(new TableLayout());
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.verticalAlignment = SWT.FILL;
        // One column fewer than the grid leaves the last column for the button box.
        gd.horizontalSpan = numColumns - 1;
        gd.grabExcessHorizontalSpace = true;
        table.setLayoutData(gd);
        // The table shares the buttons' listener, which updates button enablement when the row
        // selection changes.
        table.addSelectionListener(selectionListener);

        TableColumn tableColumn = new TableColumn(table, SWT.NULL);
        tableColumn.setText("Title");
        tableColumn.setWidth(400);
        tableColumn.setResizable(true);

        // The viewer wraps the existing table, so the column created above is its column index 0.
        tableViewer = new CheckboxTableViewer(table);
        // Hash lookup lets the viewer find an element's item without scanning, using the settings'
        // equals and hashCode.
        tableViewer.setUseHashlookup(true);
        tableViewer.setContentProvider(ArrayContentProvider.getInstance());
        tableViewer.setLabelProvider(new LocationSourceLabelProvider());
        tableViewer.setCheckStateProvider(new LocationCheckStateProvider());
        tableViewer.addCheckStateListener(new LocationCheckStateListener());
        // Because the viewer sorts by title, a row added later lands in sorted position and table
        // indexes don't follow the input list order.
        tableViewer.setComparator(new LocationSourceSettingViewerComparator());

        // create button box
        Composite buttonBox = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.marginWidth = 0;
        buttonBox.setLayout(layout);
        gd = new GridData();
        gd.verticalAlignment = GridData.BEGINNING;
        buttonBox.setLayoutData(gd);

        buttonNew = createButton(buttonBox, "Ne&w...", selectionListener);
        buttonEdit = createButton(buttonBox, "&Edit...", selectionListener);
        buttonRemove = createButton(buttonBox, "&Remove", selectionListener);

        // Edit and Remove start disabled, since no row is selected yet.
        selectionChanged();
    }
    
    /**
     * A single listener serves the table and all three buttons and routes each event by comparing
     * the widget with the fields.
     */
    private SelectionListener createSelectionListener() {
        return new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                Widget w = e.widget;
                if (w == table) {
                    selectionChanged();
                } else if (w == buttonNew) {
                    addPressed();
                } else if (w == buttonEdit) {
                    editPressed();
                } else if (w == buttonRemove) {
                    removePressed();
                }
            }
        };
    }
    
    private Button createButton(Composite parent, String label, SelectionListener listener) {
        Button button = new Button(parent, SWT.PUSH);
        button.setText(label);
        button.setFont(parent.getFont());
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        // The width is at least the standard dialog button width, converted from dialog units, or
        // the label's preferred width if that is larger.
        int widthHint = convertHorizontalDLUsToPixels(button, IDialogConstants.BUTTON_WIDTH);
        data.widthHint = Math.max(widthHint, button.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x);
        button.setLayoutData(data);
        button.addSelectionListener(listener);
        return button;
    }
    
    /**
     * getSelectionIndex returns -1 when no row is selected, which disables both buttons.
     */
    private void selectionChanged() {
        int index = table.getSelectionIndex();
        buttonEdit.setEnabled(index >= 0);
        buttonRemove.setEnabled(index >= 0);
    }
    
    /**
     * Offers every registered factory in the add wizard; only on OK is the new setting added to
     * the viewer, and doStore later reads it from the table items.
     */
    private void addPressed() {
        // Marks the field as no longer showing the default so the page stores it; this happens
        // before the dialog opens, even if it is then cancelled.
        setPresentsDefaultValue(false);
        
        Collection<LocationSourceFactory> factories = LocationSourceRegistry.getFactories();
        
        LocationSourceWizard wizard = new LocationSourceWizard(factories);
        WizardDialog dialog = new WizardDialog(getShell(), wizard);
        if (dialog.open() == Window.OK) {
            LocationSourceSetting setting = wizard.getSetting();
            tableViewer.add(setting);
            selectionChanged();
        }
    }
    
    private Shell getShell() {
        return buttonNew.getShell();
    }
    
    /**
     * Edits the selected setting object in place through its factory's page; the page writes into
     * that object only when the dialog finishes.
     */
    private void editPressed() {
        setPresentsDefaultValue(false);
        int index = table.getSelectionIndex();
        if (index >= 0) {
            final LocationSourceSetting setting = (LocationSourceSetting)table.getItem(index).getData();
            final LocationSourceFactory factory = LocationSourceRegistry.getByTypeIdentifier(
                    setting.getTypeIdentifier());
            // A setting whose factory is not registered can't be edited; the user is warned and
            // nothing else changes.
            if (factory == null) {
                MessageBox dialog = new MessageBox(getShell(), SWT.ICON_WARNING | SWT.OK);
                dialog.setText("LocationSourceFactory not available");
                dialog.setMessage("The factory \"" + setting.getTypeIdentifier() + "\" is not available. You can " +
                        "either remove this source setting, or install the necessary plugin.");
                dialog.open();
                return;
            }
            LocationSourceFactory.SourceSettingWizardPage wizardPage = factory.getWizardPage(setting);
            // A factory may return no page, in which case Edit does nothing.
            if (wizardPage != null) {
                // A one-page wizard whose finish copies the page's values into the existing
                // setting.
                Wizard wizard = new Wizard() {
                    @Override
                    public boolean performFinish() {
                        wizardPage.getSettings(setting);
                        return true;
                    }
                    @Override
                    public Image getDefaultPageImage() {
                        return AlnodexPluginActivator.getDefault().getImage("/resources/1428063440_map_75.png");
                    }
                };
                wizard.addPage(wizardPage);
                WizardDialog dialog = new WizardDialog(getShell(), wizard);
                dialog.open();
            }
        }
    }
    
    /**
     * Removes the row from the table widget, and doStore builds its list from the remaining items.
     */
    private void removePressed() {
        setPresentsDefaultValue(false);
        int index = table.getSelectionIndex();
        if (index >= 0) {
            table.remove(index);
            selectionChanged();
        }
    }

    /**
     * The parsed setting objects become the viewer's input, and checkbox and edit changes mutate
     * these same objects.
     */
    @Override
    protected void doLoad() {
        String prefString = getPreferenceStore().getString(getPreferenceName());
        List<LocationSourceSetting> settings = LocationSourceSettings.getSettings(prefString);
        tableViewer.setInput(settings);
        tableViewer.refresh();
    }

    /**
     * Shows the default settings without writing them; the store changes only if doStore runs
     * afterwards.
     */
    @Override
    protected void doLoadDefault() {
        tableViewer.setInput(LocationSourceSettings.getDefaultSettings());
        tableViewer.refresh();
    }

    /**
     * The list is rebuilt from the table items in displayed, title-sorted order, so the stored
     * order follows the sort.
     */
    @Override
    protected void doStore() {
        List<LocationSourceSetting> settings = new ArrayList<LocationSourceSetting>();
        for (TableItem tableItem : table.getItems()) {
            settings.add((LocationSourceSetting)tableItem.getData());
        }
        String prefString = LocationSourceSettings.getStringValue(settings);
        getPreferenceStore().setValue(getPreferenceName(), prefString);
    }

    /**
     * Two grid columns, one for the table and one for the button box, with the label spanning
     * both.
     */
    @Override
    public int getNumberOfControls() {
        return 2;
    }

    /**
     * Only column 0 has content: the setting's title and its factory's icon, or no icon when the
     * factory is not registered.
     */
    private static final class LocationSourceLabelProvider implements ITableLabelProvider {
        @Override
        public void addListener(ILabelProviderListener listener) {
            // ignore
        }

        @Override
        public void dispose() {
            // ignore
        }

        @Override
        public Image getColumnImage(Object element, int columnIndex) {
            if (columnIndex == 0) {
                LocationSourceSetting setting = (LocationSourceSetting)element;
                LocationSourceFactory factory = LocationSourceRegistry.getByTypeIdentifier(setting
                        .getTypeIdentifier());
                return factory != null ? factory.getIcon() : null;
            } else {
                return null;
            }
        }

        @Override
        public String getColumnText(Object element, int columnIndex) {
            if (columnIndex == 0) {
                LocationSourceSetting setting = (LocationSourceSetting)element;
                return setting.getTitle();
            } else {
                return null;
            }
        }

        @Override
        public boolean isLabelProperty(Object element, String property) {
            return false;
        }

        @Override
        public void removeListener(ILabelProviderListener listener) {
            // ignore
        }
    }

    /**
     * Writes the checkbox state straight into the setting, which reaches the store only when
     * doStore runs.
     */
    private static final class LocationCheckStateListener implements ICheckStateListener {
        @Override
        public void checkStateChanged(CheckStateChangedEvent event) {
            LocationSourceSetting s = (LocationSourceSetting)event.getElement();
            s.setActive(event.getChecked());
        }
    }
    
    /**
     * Rows whose factory is not registered are drawn grayed, and the check state mirrors isActive.
     */
    private static final class LocationCheckStateProvider implements ICheckStateProvider {

        @Override
        public boolean isGrayed(Object element) {
            LocationSourceSetting setting = (LocationSourceSetting)element;
            LocationSourceFactory factory = LocationSourceRegistry.getByTypeIdentifier(
                    setting.getTypeIdentifier());
            if (factory == null) {
                return true;
            }
            return false;
        }

        @Override
        public boolean isChecked(Object element) {
            return ((LocationSourceSetting)element).isActive();
        }
        
    }
    
    /**
     * Sorts with String.compareTo, which is case-sensitive: "Zeta" comes before "alpha".
     */
    private static final class LocationSourceSettingViewerComparator extends ViewerComparator {
        @Override
        public int compare(Viewer viewer, Object e1, Object e2) {
            LocationSourceSetting s1 = (LocationSourceSetting)e1;
            LocationSourceSetting s2 = (LocationSourceSetting)e2;
            return s1.getTitle().compareTo(s2.getTitle());
        }
    }
    
}
