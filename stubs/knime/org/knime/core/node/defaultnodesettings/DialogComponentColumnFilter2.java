/* Stand-in for KNIME's API (org.knime.core.node.defaultnodesettings.DialogComponentColumnFilter2): written from this project's callers. */
package org.knime.core.node.defaultnodesettings;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.knime.core.data.DataTableSpec;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.util.filter.NameFilterConfiguration.FilterResult;

/**
 * An "Exclude" and an "Include" list of the columns of one input table, with buttons to move
 * columns between them, bound to a column filter setting.
 */
public class DialogComponentColumnFilter2 extends DialogComponent {

    private final SettingsModelColumnFilter2 model;

    private final int inputPortIndex;

    private final DefaultListModel<String> excludes = new DefaultListModel<>();

    private final DefaultListModel<String> includes = new DefaultListModel<>();

    private final JList<String> excludeList = new JList<>(excludes);

    private final JList<String> includeList = new JList<>(includes);

    private final List<JButton> buttons;

    private DataTableSpec spec;

    /**
     * @param model the setting
     * @param inputPortIndex the input port whose columns are listed
     */
    public DialogComponentColumnFilter2(final SettingsModelColumnFilter2 model, final int inputPortIndex) {
        super(model);
        this.model = model;
        this.inputPortIndex = inputPortIndex;
        JButton addAll = new JButton(">>");
        addAll.addActionListener(e -> move(excludeList, true, includes));
        JButton add = new JButton(">");
        add.addActionListener(e -> move(excludeList, false, includes));
        JButton remove = new JButton("<");
        remove.addActionListener(e -> move(includeList, false, excludes));
        JButton removeAll = new JButton("<<");
        removeAll.addActionListener(e -> move(includeList, true, excludes));
        buttons = List.of(addAll, add, remove, removeAll);
        JPanel buttonPanel = new JPanel(new GridLayout(0, 1, 0, 5));
        buttons.forEach(buttonPanel::add);
        // This stub lays out only two plain lists with move buttons, while the KNIME component
        // shows a filter panel that also offers search fields and wildcard, regex and type-based
        // selection modes.
        JPanel panel = new JPanel(new BorderLayout(5, 0));
        panel.add(titled(excludeList, "Exclude"), BorderLayout.WEST);
        panel.add(buttonPanel, BorderLayout.CENTER);
        panel.add(titled(includeList, "Include"), BorderLayout.EAST);
        getComponentPanel().add(panel);
        updateComponentFromModel();
    }

    private static JScrollPane titled(final JList<String> list, final String title) {
        JScrollPane scrollPane = new JScrollPane(list);
        scrollPane.setBorder(BorderFactory.createTitledBorder(title));
        scrollPane.setPreferredSize(new Dimension(220, 250));
        return scrollPane;
    }

    private void move(final JList<String> from, final boolean all, final DefaultListModel<String> to) {
        DefaultListModel<String> source = (DefaultListModel<String>)from.getModel();
        List<String> moved = all ? Collections.list(source.elements()) : from.getSelectedValuesList();
        moved.forEach(name -> {
            source.removeElement(name);
            to.addElement(name);
        });
        updateModel(() -> model.setIncludesAndExcludes(toArray(includes), toArray(excludes)));
    }

    private static String[] toArray(final DefaultListModel<String> list) {
        return Collections.list(list.elements()).toArray(String[]::new);
    }

    @Override
    protected void loadSpecs(final PortObjectSpec[] specs) throws NotConfigurableException {
        spec = inputPortIndex < specs.length && specs[inputPortIndex] instanceof DataTableSpec tableSpec
            ? tableSpec : null;
        if (spec == null) {
            throw new NotConfigurableException("No input table available at port " + inputPortIndex + ".");
        }
    }

    @Override
    protected void updateComponent() {
        includes.clear();
        excludes.clear();
        if (spec != null) {
            FilterResult result = model.applyTo(spec);
            for (String name : result.getIncludes()) {
                includes.addElement(name);
            }
            for (String name : result.getExcludes()) {
                excludes.addElement(name);
            }
        }
        includeList.setEnabled(model.isEnabled());
        excludeList.setEnabled(model.isEnabled());
        buttons.forEach(b -> b.setEnabled(model.isEnabled()));
    }
}
