/*
 * Builds a collapsible "Selections" panel: a title bar with a collapse toggle, and inside it two
 * headings, drop-downs for the inheritance mode and catalog name, Check All and Uncheck All
 * buttons, and one check-box label per category. Category toggles come from the boxes or the Check
 * All listener and go through fireCategoryStateEvents to every registered listener, the main frame
 * first. Inheritance and catalog choices go straight to the main frame. The constructor must
 * assign its fields before initialize runs, because building the content reads categories,
 * categoriesState, mainFrame and shouldPaintCatalogNames. currentSelection and
 * shouldPaintCatalogNames are shared between the inheritance listener and the catalog drop-down's
 * visibility.
 */
package net.lanmerex.icelib.ui.attribute.explorer.ui.category;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import net.lanmerex.icebox.IceBoxConstants;
import net.lanmerex.icebox.ice2dViewer.IconConstants;
import net.lanmerex.icebox.ice2dViewer.IncompleteBorder;
import net.lanmerex.icelib.ui.CollapsibleTitlePanel;
import net.lanmerex.icelib.ui.CollapsibleToggleButton;
import net.lanmerex.icelib.ui.attribute.explorer.tree.AttributeExplorerCategoryTreeNode;
import net.lanmerex.icelib.ui.attribute.explorer.ui.AttributeExplorerMainFrame;
import net.lanmerex.icelib.ui.attribute.explorer.ui.category.AECategoryCheckBox.State;
import net.lanmerex.icelib.ui.attribute.explorer.ui.constants.AttributeExplorerConstants;
import net.lanmerex.icelib.ui.attribute.explorer.utility.AttributeExplorerUtilities;
import net.lanmerex.icelib.ui.attribute.explorer.utility.InheritanceTypes;

import org.jdesktop.swingx.JXCollapsiblePane;

public class CategoryPanel extends JPanel implements AttributeExplorerConstants, IceBoxConstants {

    private static final long serialVersionUID = -3752875854792805885L;

    /**
     * The caller's map is stored as given and only read, when the boxes are built; clicks and
     * Check All never write back to it.
     */
    public HashMap<String, State> categoriesState = new HashMap<String, AECategoryCheckBox.State>();

    /**
     * Listeners are notified in the order they were added; the main frame is added in the
     * constructor.
     */
    public Vector<CategoryStateListener> listeners = new Vector<CategoryStateListener>();

    private Collection<AttributeExplorerCategoryTreeNode> categories = new Vector<AttributeExplorerCategoryTreeNode>();

    private JPanel internalPanel;

    private JXCollapsiblePane colPanel;

    private AttributeExplorerMainFrame mainFrame = null;

    /**
     * Overwritten with the frame's current inheritance state when the drop-down is built, as long
     * as a frame instance exists.
     */
    public InheritanceTypes.INHERITANCE currentSelection = InheritanceTypes.INHERITANCE.SELECTED_ENTITIES_ONLY;

    /**
     * True only in CATALOG_ENTITIES mode; controls whether the catalog label and drop-down are
     * shown.
     */
    public boolean shouldPaintCatalogNames = false;

    JLabel lblCatalogNames = new JLabel("Catalog Name:");

    /**
     * Stays null until getDropDowns runs, which only happens when there is at least one category.
     */
    JComboBox catalogNames = null;

    public CategoryPanel(HashMap<String, State> categoriesState,
            AttributeExplorerMainFrame mainFrame,
            Collection<AttributeExplorerCategoryTreeNode> categories) {

        // Registering the frame here means every category toggle reaches it with no separate
        // addCategoryStateListener call.
        listeners.add(mainFrame);
        this.mainFrame = mainFrame;
        this.categoriesState = categoriesState;
        this.categories = categories;

        this.shouldPaintCatalogNames = AttributeExplorerMainFrame
                .getCurrentInheritanceState() == InheritanceTypes.INHERITANCE.CATALOG_ENTITIES;

        initialize();
    }

    private void initialize() {
        // Must come before getTitlePanel, because the toggle button and the title text
        // ("Selections") both come from colPanel.
        initializeCollapsiblePane();
        CollapsibleTitlePanel titlePanel = getTitlePanel();

        GridBagConstraints c = new GridBagConstraints();
        GridBagLayout layout = new GridBagLayout();
        setLayout(layout);
        final double[] ColumnWeights = {0.0, 1.0, 0.0};
        final int[] ColumnWidths = {0, 1, 0};
        final double[] RowWeights = {0.0, 1.0};
        final int[] RowHeights = {0, 1};
        layout.columnWeights = ColumnWeights;
        layout.columnWidths = ColumnWidths;
        layout.rowWeights = RowWeights;
        layout.rowHeights = RowHeights;

        // add title panel
        c.gridx = 1;
        c.gridy = 0;
        c.gridheight = 1;
        // The title spans three columns starting at column 1, while the collapsible content below
        // sits in column 1 alone; that column's weight of 1.0 takes all extra width.
        c.gridwidth = 3;
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.WEST;
        add(titlePanel, c);

        // selection panel
        c.gridx = 1;
        c.gridy = 1;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.BOTH;
        add(colPanel, c);
        colPanel.repaint();

        repaint();
    }

    public CollapsibleTitlePanel getTitlePanel() {
        CollapsibleTitlePanel titlePanel = new CollapsibleTitlePanel();
        titlePanel.setBackground(NEW_SYNTH_FOREVER_BLUE);
        titlePanel.setBorder(new IncompleteBorder(true, false, true, false));
        GridBagLayout layout = new GridBagLayout();
        titlePanel.setLayout(layout);

        GridBagConstraints c = new GridBagConstraints();

        // add the title labels to the title panel
        double[] ColumnWeights = {0.0, 0.0, 0.0, 0.0, 1.0};
        // The toggle goes in column 1 and the title in column 3; columns 0, 2 and 4 are gaps, and
        // column 4's weight of 1.0 pushes the labels to the left.
        int[] ColumnWidths = {5, 5, 5, 10, 5};
        double[] RowWeights = {0.0, 1.0, 0.0};
        int[] RowHeights = {3, 10, 3};
        layout.columnWeights = ColumnWeights;
        layout.columnWidths = ColumnWidths;
        layout.rowWeights = RowWeights;
        layout.rowHeights = RowHeights;

        // add toggle button
        c.gridx = 1;
        c.gridy = 1;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.BOTH;
        // The button collapses and expands colPanel, so colPanel must exist before this method is
        // called.
        CategoryPanelToogleButton toggleButton = new CategoryPanelToogleButton(this.colPanel);
        toggleButton.setPreferredSize(new Dimension(40, 20));
        titlePanel.setCollapseButton(toggleButton);
        c.gridx = 1;
        c.gridy = 1;
        titlePanel.add(toggleButton, c);

        // add title label
        JLabel titleLabel = new JLabel();
        titleLabel.setText(this.colPanel.getName());
        titleLabel.setHorizontalAlignment(SwingConstants.LEFT);
        titleLabel.setFont(new Font("Verdana", Font.BOLD, 12));
        titleLabel.setForeground(Color.WHITE);
        c.gridx = 3;
        c.gridy = 1;
        titlePanel.add(titleLabel, c);
        return titlePanel;
    }

    private void initializeCollapsiblePane() {
        colPanel = new JXCollapsiblePane();
        colPanel.setName("Selections");
        colPanel.setBackground(NEW_SYNTH_FOREVER_BLUE);
        // Builds all of the content once; later calls to setCategoriesState do not rebuild the
        // check boxes.
        colPanel.getContentPane().add(createInternalPanel());
    }

    private JPanel createInternalPanel() {
        internalPanel = new JPanel();

        GridBagLayout layout = new GridBagLayout();
        internalPanel.setLayout(layout);
        GridBagConstraints c = new GridBagConstraints();

        // Both constraint values are set again before the first add, so they do not affect any
        // placement.
        c.gridheight = getCategoryCount() + (getCategoryCount() - 1) + 2;
        c.gridwidth = 6;

        final double[] ColumnWeights = {0.0, 0.0, 1.0, 0.0, 0.0, 0.0};
        final int[] ColumnWidths = {20, 30, 5, 320, 320, 5};

        final int[] ColumnWidths1 = {20, 30, 5, 5, 5, 5};

        layout.columnWeights = ColumnWeights;
        layout.columnWidths = ColumnWidths;
        layout.columnWidths = ColumnWidths1;

        JLabel head1Label = new JLabel();
        head1Label.setText("Select the objects to edit:");
        head1Label.setHorizontalAlignment(SwingConstants.LEFT);
        head1Label
                .setFont(new Font("Verdana", Font.BOLD, 12));

        c.gridx = 0;
        c.gridy = 0;
        c.gridheight = 1;
        // Row 0 holds the first heading across columns 0 to 2 and the second heading in column 3,
        // right-aligned.
        c.gridwidth = 3;
        c.insets = new Insets(0, 5, 0, 0);
        c.anchor = GridBagConstraints.LINE_START;

        internalPanel.add(head1Label, c);

        JLabel head2Label = new JLabel();
        head2Label.setText("Apply edits to:");
        head2Label.setHorizontalAlignment(SwingConstants.LEFT);
        head2Label
                .setFont(new Font("Verdana", Font.BOLD, 12));

        c.gridx = 3;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.anchor = GridBagConstraints.LINE_END;

        internalPanel.add(head2Label, c);

        // With no categories the panel holds only the two headings: no drop-downs, no buttons, no
        // boxes.
        if (!categories.isEmpty()) {
            c.gridy = 1;
            // Still uses column 3 and width 1 from the second heading, so the drop-downs sit in
            // row 1 under "Apply edits to:".
            Component dropZones = getDropDowns();
            internalPanel.add(dropZones, c);

            // check / uncheck all buttons
            // add check all button
            c.gridx = 0;
            c.gridwidth = 1;
            // This LINE_START anchor is carried over to the check boxes added below.
            c.anchor = GridBagConstraints.LINE_START;
            JButton checkButton = new JButton("Check All");
            checkButton.addActionListener(new CheckAllActionListener(true));
            internalPanel.add(checkButton, c);

            // add uncheck all button
            c.gridx = 1;
            c.gridwidth = 1;
            JButton unCheckButton = new JButton("Uncheck All");
            unCheckButton.addActionListener(new CheckAllActionListener(false));
            internalPanel.add(unCheckButton, c);

            // Boxes start at row 2, below the heading row and the button row, one row each; with
            // three categories they take rows 2, 3 and 4, spanning columns 0 and 1.
            int gridY = 2;
            for (AttributeExplorerCategoryTreeNode categoryNode : categories) {
                String categoryName = categoryNode.getCategoryName();
                // get the correct state for the check box
                State state = getStateForCategory(categoryName);

                // create and add the check box
                AECategoryCheckBox checkBox = new AECategoryCheckBox(this, categoryName, state);
                checkBox.setText(categoryName);
                c.gridx = 0;
                c.gridy = gridY;
                c.gridwidth = 2;
                c.insets = new Insets(0, 5, 5, 0);
                internalPanel.add(checkBox, c);
                gridY = gridY + 1;
            }
        }

        return internalPanel;
    }

    /**
     * Returns 0 for a null collection; an empty collection also gives 0.
     */
    public int getCategoryCount() {
        if (categories != null) {
            return categories.size();
        } else {
            return 0;
        }
    }

    public HashMap<String, State> getCategoriesState() {
        return categoriesState;
    }

    /**
     * Replaces only the stored map; the boxes already built keep the states they were given.
     */
    public void setCategoriesState(HashMap<String, State> categoriesState) {
        this.categoriesState = categoriesState;
    }

    public void addCategoryStateListener(CategoryStateListener l) {
        listeners.add(l);
    }

    public void removeCategoryStateListener(CategoryStateListener l) {
        listeners.remove(l);
    }

    /**
     * fireEvents -- inform registered listeners that the state of a category has changed
     *
     * @param categoryName
     *            the name of the category
     * @param state
     *            true if the category is enabled, otherwise false.
     */
    public void fireCategoryStateEvents(String categoryName, boolean state) {

        // Calls run on the current thread in registration order; a listener that adds or removes
        // listeners during this loop makes the Vector iterator throw
        // ConcurrentModificationException.
        Iterator<CategoryStateListener> e = listeners.iterator();
        while (e.hasNext()) {
            CategoryStateListener l = e.next();
            l.categoryStateChanged(categoryName, state);
        }
    }

    /**
     * Informs the main frame that the inheritance state has changed.
     *
     * @param inheritance
     *            the newly selected inheritance state
     */
    public void fireInheritanceStateEvents(InheritanceTypes.INHERITANCE inheritance) {

        // Without a main frame the change is silently dropped, as in fireCatalogStateEvents below.
        if (mainFrame != null) {
            mainFrame.inheritanceStateChanged(inheritance);
        }
    }

    /**
     * Informs the main frame that the selected catalog name has changed.
     *
     * @param catalogName
     *            the newly selected catalog name
     */
    public void fireCatalogStateEvents(String catalogName) {

        if (mainFrame != null) {
            mainFrame.catalogNameChanged(catalogName);
        }
    }

    public State getStateForCategory(String categoryName) {
        return categoriesState.get(categoryName);
    }

    public Component getDropDowns() {
        JPanel dropDownPanel = new JPanel();

        GridBagLayout layout = new GridBagLayout();
        dropDownPanel.setLayout(layout);
        GridBagConstraints c = new GridBagConstraints();
        final double[] ColumnWeights = {0.0, 1.0, 0.0};
        final int[] ColumnWidths = {0, 1, 0};
        final double[] RowWeights = {0.0, 0.3, 0.0, 0.3, 0.0, 0.3};
        // Rows 1, 3 and 5 hold the inheritance drop-down, catalog label and catalog drop-down;
        // rows 2 and 4 are 5-pixel spacers, and the 0.3 weights share extra height among the three
        // filled rows.
        final int[] RowHeights = {0, 1, 5, 1, 5, 1};
        layout.columnWeights = ColumnWeights;
        layout.columnWidths = ColumnWidths;
        layout.rowWeights = RowWeights;
        layout.rowHeights = RowHeights;

        // INHERIT STATE
        c.gridx = 1;
        c.gridy = 1;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.WEST;
        dropDownPanel.add(getInheritanceStatesPanel(), c);

        // CATALOG_NAME_LABELS
        c.gridx = 1;
        c.gridy = 3;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.WEST;
        lblCatalogNames.setHorizontalAlignment(SwingConstants.LEFT);
        lblCatalogNames.setFont(new Font("Verdana",
                Font.BOLD, 11));
        dropDownPanel.add(lblCatalogNames, c);

        // CATALOG_NAMES
        c.gridx = 1;
        c.gridy = 5;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.WEST;
        // catalogNames must be assigned before the call below, which skips the drop-down while it
        // is still null.
        catalogNames = getCatalogNamesPanel();
        dropDownPanel.add(catalogNames, c);

        // Sets the starting visibility from the mode read in the constructor and, when shown with
        // no catalog chosen yet, may fire a catalog event right away.
        setCatalogNamesVisible(shouldPaintCatalogNames);

        return dropDownPanel;
    }

    public JComboBox getInheritanceStatesPanel() {
        // Without a main frame the result is an empty, enabled drop-down with no listener.
        JComboBox tempBox = new JComboBox();
        if (mainFrame != null) {
            // Locked while the frame is the global property editor; it still shows the current
            // mode.
            tempBox.setEnabled(!mainFrame.isGlobalPropertyEditor());
            Vector<InheritanceTypes.INHERITANCE> inheritanceStates = getInheritanceTypes();
            tempBox.setModel(new DefaultComboBoxModel(inheritanceStates));

            InheritanceTypes.INHERITANCE sel;
            if ((AttributeExplorerMainFrame.getInstance()) != null) {
                currentSelection = AttributeExplorerMainFrame.getCurrentInheritanceState();
                sel = AttributeExplorerMainFrame.getCurrentInheritanceState();
                // indexOf returns -1 when the current mode is not among the available ones, and
                // setSelectedIndex(-1) clears the selection.
                tempBox.setSelectedIndex(inheritanceStates.indexOf(sel));
                // listener
                tempBox.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        InheritanceTypes.INHERITANCE newSelState = ((InheritanceTypes.INHERITANCE) ((JComboBox) e
                                .getSource()).getSelectedItem());

                        // Ignores a cleared selection and a re-pick of the current mode, so the
                        // frame only hears about real changes.
                        if (newSelState != null && newSelState != currentSelection) {
                            if (CategoryPanel.this.mainFrame != null) {
                                currentSelection = newSelState;
                                if (currentSelection == InheritanceTypes.INHERITANCE.CATALOG_ENTITIES) {
                                    shouldPaintCatalogNames = true;
                                } else {
                                    shouldPaintCatalogNames = false;
                                }

                                // The frame is told about the new mode before the catalog row is
                                // shown; showing it may then fire a second, catalog event.
                                fireInheritanceStateEvents(newSelState);
                                setCatalogNamesVisible(shouldPaintCatalogNames);
                                CategoryPanel.this.repaint();
                            }
                        }
                    }
                });

            }
            tempBox.setEditable(false);
        }
        return tempBox;
    }

    private void setCatalogNamesVisible(boolean visible) {
        lblCatalogNames.setVisible(visible);
        // The label is toggled even when the drop-down does not exist yet.
        if (catalogNames != null) {
            catalogNames.setVisible(visible);

            // check to fire a state?
            if (visible && AttributeExplorerMainFrame.getCurrentCatalogNameSelection() == null) {
                Collection catalogNameslist = AttributeExplorerUtilities.getAllCatalogNames(this.mainFrame
                        .getCurrentMode().getMasterTreeRootNode());

                // Falls back to the empty string when the master tree holds no catalog names, and
                // that value is still sent to the frame.
                String catalogNamesSel = "";
                Iterator i = catalogNameslist.iterator();
                // get the first in the list
                if (i.hasNext()) {
                    catalogNamesSel = (String) i.next();
                }

                fireCatalogStateEvents(catalogNamesSel);
            }
        }
    }

    public JComboBox getCatalogNamesPanel() {
        JComboBox tempBox = new JComboBox();
        if (mainFrame != null) {
            Collection catalogNameslist = AttributeExplorerUtilities.getAllCatalogNames(this.mainFrame
                    .getCurrentMode().getMasterTreeRootNode());

            // With no names the drop-down stays empty but still gets its listener.
            if (catalogNameslist != null && catalogNameslist.size() > 0) {
                tempBox.setModel(new DefaultComboBoxModel(catalogNameslist.toArray()));
                String catalogNamesSel = AttributeExplorerMainFrame
                        .getCurrentCatalogNameSelection();
                // The frame's stored catalog is kept if it is still among the names; otherwise the
                // first name is shown, without notifying the frame.
                if (catalogNamesSel != null && catalogNameslist.contains(catalogNamesSel)) {
                    tempBox.setSelectedItem(catalogNamesSel);
                } else {
                    tempBox.setSelectedIndex(0);
                }
            }
            // listener
            tempBox.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    String newSelectedCatalogName = ((String) ((JComboBox) e.getSource())
                            .getSelectedItem());

                    if (newSelectedCatalogName != null
                            && newSelectedCatalogName != AttributeExplorerMainFrame
                                    .getCurrentCatalogNameSelection()) {
                        if (CategoryPanel.this.mainFrame != null) {
                            fireCatalogStateEvents(newSelectedCatalogName);
                        }
                    }
                }
            });

            tempBox.setEditable(false);
        }
        return tempBox;
    }

    /**
     * Keeps the enum's declaration order and only the modes available for the frame's editor mode;
     * with no frame the list is empty.
     */
    public Vector<InheritanceTypes.INHERITANCE> getInheritanceTypes() {
        Vector<InheritanceTypes.INHERITANCE> result = new Vector<InheritanceTypes.INHERITANCE>();

        for (int i = 0; i < InheritanceTypes.INHERITANCE.values().length; i++) {
            InheritanceTypes.INHERITANCE s = InheritanceTypes.INHERITANCE.values()[i];
            if (s != null) {
                if (mainFrame != null && s.isAvailable(mainFrame.getEditorMode())) {
                    result.add(s);
                }
            }
        }

        return result;
    }

    /**
     * Both delegates reach colPanel, which exists once the constructor has finished.
     */
    public boolean isCollapsed() {
        return this.colPanel.isCollapsed();
    }

    public void setCollapsed(boolean collapsed) {
        this.colPanel.setCollapsed(collapsed);
    }

    class CategoryPanelToogleButton extends CollapsibleToggleButton {

        private static final long serialVersionUID = -5912290589410826957L;

        public CategoryPanelToogleButton(JXCollapsiblePane ownerPane) {
            super(ownerPane);
        }

        /**
         * Right arrow while collapsed, down arrow while expanded; white on hover, gray otherwise.
         */
        @Override
        protected void updateIcon(boolean mouseOverButton) {

            if (mouseOverButton) {
                setIcon(getParentPane().isCollapsed() ? IconConstants.RIGHT_COLLAPSIBLE_ARROW_ICON_WHITE
                        : IconConstants.DOWN_COLLAPSIBLE_ARROW_ICON_WHITE);
            } else {
                setIcon(getParentPane().isCollapsed() ? IconConstants.RIGHT_COLLAPSIBLE_ARROW_GRAY_ICON
                        : IconConstants.DOWN_COLLAPSIBLE_ARROW_GRAY_ICON);
            }
        }
    }

    /**
     * Handles both buttons: true checks every box, false unchecks them.
     */
    private final class CheckAllActionListener implements ActionListener {
        boolean selectAll = false;

        private CheckAllActionListener(boolean selectAll) {
            this.selectAll = selectAll;
        }

        /*
         * (non-Javadoc)
         *
         * @see
         * java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent
         * )
         */
        public void actionPerformed(ActionEvent e) {
            // Changes boxes through setCheckBoxState, which fires nothing and skips the disabled
            // check, so disabled boxes change too.
            for (Component currentCompo : internalPanel.getComponents()) {
                if (currentCompo instanceof AECategoryCheckBox) {
                    ((AECategoryCheckBox) currentCompo)
                            .setCheckBoxState(selectAll ? AECategoryCheckBox.State.ON
                                    : AECategoryCheckBox.State.OFF);
                }
            }

            // notify listeners for all categories that are loaded
            Iterator<AttributeExplorerCategoryTreeNode> i = categories.iterator();
            // Sends exactly one event per category in the collection, even when a box already had
            // the requested state.
            while (i.hasNext()) {
                AttributeExplorerCategoryTreeNode node = i.next();
                fireCategoryStateEvents(node.getCategoryName(), selectAll);
            }

        }
    }

}
