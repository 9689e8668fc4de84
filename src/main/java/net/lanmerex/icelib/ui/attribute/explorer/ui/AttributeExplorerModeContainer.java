/*
 * Holds the attribute-explorer state for one mode: a master tree built from a solution, a slave
 * tree cloned from it that the screen is drawn from, the per-category on/off states, the collapse
 * choice, the inheritance state and the catalog selection. initializeAETrees must run first. After
 * that, category toggles rebuild the slave by cloning the master again, pushing the category
 * states into it and reapplying collapse; in the discount editor mode, inheritance and catalog
 * changes rebuild it too. Category toggles are also written to a static history shared by every
 * container, and each container merges that history into its own states on its next rebuild.
 */
package net.lanmerex.icelib.ui.attribute.explorer.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.util.Collection;
import java.util.HashMap;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.ui.attribute.explorer.tree.AttributeExplorerCategoryTreeNode;
import net.lanmerex.icelib.ui.attribute.explorer.tree.AttributeExplorerRootTreeNode;
import net.lanmerex.icelib.ui.attribute.explorer.ui.category.AECategoryCheckBox.State;
import net.lanmerex.icelib.ui.attribute.explorer.ui.category.CategoryPanel;
import net.lanmerex.icelib.ui.attribute.explorer.ui.category.details.CategoryDetailsPanel;
import net.lanmerex.icelib.ui.attribute.explorer.utility.AttributeExplorerMode;
import net.lanmerex.icelib.ui.attribute.explorer.utility.AttributeExplorerMode.AE_MODES;
import net.lanmerex.icelib.ui.attribute.explorer.utility.AttributeExplorerUtilities;
import net.lanmerex.icelib.ui.attribute.explorer.utility.InheritanceTypes;

import org.apache.log4j.Logger;

public class AttributeExplorerModeContainer
{
    private static Logger                     logger                   = Logger.getLogger(AttributeExplorerModeContainer.class);
    /**
     * The scroll pane and scroll position are only stored here and handed back to callers.
     */
    private JScrollPane                       pane;
    private AttributeExplorerMode.AE_MODES    mode;
    private Point                             currentScrollPosition;
    /**
     * Both roots are public and also reachable through setters; they are null before
     * initializeAETrees runs and after clear.
     */
    public AttributeExplorerRootTreeNode      slaveRootNode            = null;
    public AttributeExplorerRootTreeNode      masterTreeRootNode       = null;
    /**
     * Maps each category name to ON or OFF for this container; initializeAETrees replaces it with
     * the master tree's map and categoryStateChanged updates it.
     */
    private HashMap<String, State>            currentCategoryStates;
    // Keep this static so changes to this are detected across all other mode containers.
    public static HashMap<String, State>      categoryInteractionHistory = new HashMap();

    private CategoryPanel                     categoryPanel;
    private InheritanceTypes.INHERITANCE      currentInheritanceState;
    /**
     * Holds the last collapse state read from the category panel by saveCollapsibleInfo;
     * getAEContent applies it to the next panel it builds.
     */
    private boolean                           collapseSelections       = false;
    private String                            currentCatalogNameSelection  = null;

    public AttributeExplorerModeContainer(AttributeExplorerMode.AE_MODES mode)
    {
        this.mode = mode;
        // Setup default states for our categories, these will be modified when the tree is created
        currentCategoryStates = new HashMap<String, State>();
        // Default inheritance state, this will be changed when it is created.
        currentInheritanceState = AttributeExplorerMainFrame.getDefaultInheritanceState();
    }

    public AttributeExplorerRootTreeNode getSlaveRootNode()
    {
        return slaveRootNode;
    }

    public void setSlaveRootNode(AttributeExplorerRootTreeNode slaveRootNode)
    {
        this.slaveRootNode = slaveRootNode;
    }

    public AttributeExplorerRootTreeNode getMasterTreeRootNode()
    {
        return masterTreeRootNode;
    }

    public void setMasterTreeRootNode(AttributeExplorerRootTreeNode masterTreeRootNode)
    {
        this.masterTreeRootNode = masterTreeRootNode;
    }

    /**
     * Needs masterTreeRootNode set, since it is cloned; the old slave, with any changes made only
     * to it, is replaced. Category states are pushed into the new slave before default collapse
     * and again after it, before entity collapse, and then the main frame, if one exists, is
     * redrawn.
     */
    private void updateSlaveTree()
    {
        // Refresh the slave tree
        slaveRootNode = (AttributeExplorerRootTreeNode) masterTreeRootNode.clone();
        // Apply Default Collapse
        synchronizeCategoryIteraction();
        slaveRootNode.applyDefaultCollapse();
        synchronizeCategoryIteraction();
        slaveRootNode.applyEntityCollapseOnAllCategories();
        AttributeExplorerMainFrame mainframe = AttributeExplorerMainFrame.getInstance();
        if (mainframe != null)
        {
            mainframe.redraw();
            if (AttributeExplorerRootTreeNode.DEBUG_MODE)
            {
                mainframe.showDebugScreens();
            }
        }
    }

    /**
     * Solves whichever of the two trees exist; null roots are skipped.
     */
    public void solve()
    {
        if (masterTreeRootNode != null)
        {
            masterTreeRootNode.solve();
        }

        if (slaveRootNode != null)
        {
            slaveRootNode.solve();
        }
    }

    public void clear()
    {
        slaveRootNode = null;
        masterTreeRootNode = null;
    }

    /**
     * Builds the master from the solution, clones it for the slave and adopts the master's
     * category states as this container's. It then merges the interaction history both before and
     * after default collapse is applied to both trees; entity collapse is applied only to the
     * slave.
     */
    public void initializeAETrees(Solution solution)
    {
        masterTreeRootNode = AttributeExplorerUtilities.createAttributeExplorerTree(solution, mode, false, false);
        slaveRootNode = (AttributeExplorerRootTreeNode) masterTreeRootNode.clone();
        // Since the newly created tree may have some previous changes made to its category states apply it to our global state
        currentCategoryStates = masterTreeRootNode.getCategoryStates();
        // Apply Default Collapse
        synchronizeCategoryIteraction();
        masterTreeRootNode.applyDefaultCollapse();
        slaveRootNode.applyDefaultCollapse();
        synchronizeCategoryIteraction();
        slaveRootNode.applyEntityCollapseOnAllCategories();
    }

    public boolean isEmpty()
    {
        return slaveRootNode == null && masterTreeRootNode == null;
    }

    public JScrollPane getPane()
    {
        return pane;
    }

    public void setPane(JScrollPane pane)
    {
        this.pane = pane;
    }

    public Point getCurrentScrollPosition()
    {
        return currentScrollPosition;
    }

    public void setCurrentScrollPosition(Point currentScrollPosition)
    {
        this.currentScrollPosition = currentScrollPosition;
    }

    public Component getAEContent()
    {
        JPanel container = new JPanel();
        container.setBackground(Color.white);
        AttributeExplorerRootTreeNode node = getSlaveRootNode();

        if (node == null)
        {
            return container;
        }

        Collection<AttributeExplorerCategoryTreeNode> categories = node.getCategories();
        int size = categories.size();
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        GridBagLayout layout = new GridBagLayout();
        container.setLayout(layout);
        // Only the middle column has width weight, so each row's panel stretches horizontally;
        // columns 0 and 2 stay at zero width.
        double[] columnWeights = {0.0, 1.0, 0.0};
        int[] columnWidths = {0, 1, 0};
        // Allocates one row for the category panel, one per category and one filler. With 3
        // categories the arrays have length 5 and only row 4 has weight 1.0, so the filler row
        // takes the spare height and the content stays at the top.
        double[] rowWeights = new double[size + 2];
        int[] rowHeights = new int[size + 2];
        // The last row takes up the remaining vertical space
        rowWeights[rowHeights.length - 1] = 1.0;
        layout.columnWeights = columnWeights;
        layout.columnWidths = columnWidths;
        layout.rowWeights = rowWeights;
        layout.rowHeights = rowHeights;
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 1;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.WEST;

        AttributeExplorerMainFrame aeMainframe = AttributeExplorerMainFrame.getInstance();

        // The category panel sits at row 0 and lists the master tree's categories, not the
        // slave's; without a main frame instance, row 0 stays empty.
        if (aeMainframe != null)
        {
            categoryPanel = new CategoryPanel(getCurrentCategoryStates(),
                                              aeMainframe,
                                              getMasterTreeRootNode().getCategories());
            // Apply Collapse States
            categoryPanel.setCollapsed(collapseSelections);
            container.add(categoryPanel, gridBagConstraints);
        }

        int y = 1;
        // Detail panels come from the slave tree; a category with no sibling levels gets no panel
        // and does not use a row, so the filled rows stay contiguous from 1.
        for (AttributeExplorerCategoryTreeNode cat : categories)
        {
            if (cat != null && cat.getSiblingLevels().size() > 0)
            {
                gridBagConstraints.gridx = 1;
                gridBagConstraints.gridy = y;
                gridBagConstraints.gridheight = 1;
                gridBagConstraints.gridwidth = 1;
                gridBagConstraints.fill = GridBagConstraints.BOTH;
                gridBagConstraints.anchor = GridBagConstraints.WEST;
                container.add(new CategoryDetailsPanel(cat), gridBagConstraints);
                y++;
            }
        }

        container.repaint();
        return container;
    }

    public HashMap<String, State> getCurrentCategoryStates()
    {
        return currentCategoryStates;
    }

    /**
     * Copies each history state into currentCategoryStates only for names already present there,
     * then pushes the map into the slave, so slaveRootNode must be non-null. For example, history
     * {A: OFF, B: ON} with current {A: ON, C: ON} gives {A: OFF, C: ON}; B is not added because
     * this container has no such category.
     */
    private void synchronizeCategoryIteraction()
    {
        // Modify the working copy of our state map with the users interactions
        if (currentCategoryStates != null && categoryInteractionHistory != null)
        {
            for (String catName : categoryInteractionHistory.keySet())
            {
                State historyState = categoryInteractionHistory.get(catName);
                State currentState = currentCategoryStates.get(catName);

                if (currentState != null && currentState != historyState)
                {
                    currentCategoryStates.put(catName, historyState);
                }
            }

            slaveRootNode.updateCategoryStates(currentCategoryStates);
        }
    }

    /**
     * A name absent from currentCategoryStates has a null state and matches neither branch, so the
     * call does nothing; asking for the state a category already has also does nothing. Each real
     * change updates this container's map and the shared history, then rebuilds the slave.
     */
    public void categoryStateChanged(String catName, boolean isSelected)
    {
        if (!isSelected)
        {
            // Only go into removal mode if there is something to remove from
            State currentState = currentCategoryStates.get(catName);
            if (currentState == State.ON)
            {
                AttributeExplorerCategoryTreeNode catNode = slaveRootNode.getCategory(catName);
                if (catNode != null)
                {
                    catNode.setCategorySelected(false);
                }

                currentCategoryStates.put(catName, State.OFF);
                categoryInteractionHistory.put(catName, State.OFF);
                updateSlaveTree();
            }
        }
        else
        {
            // Only switch on a category that is currently off
            State currentState = currentCategoryStates.get(catName);
            if (currentState == State.OFF)
            {
                currentCategoryStates.put(catName, State.ON);
                categoryInteractionHistory.put(catName, State.ON);
                updateSlaveTree();
            }
        }
    }

    /**
     * The history is static, so clearing it affects the next synchronization of every mode
     * container.
     */
    public void clearCategoryInteractionHistory()
    {
        categoryInteractionHistory.clear();
    }

    /**
     * Call this before the panel is replaced, since getAEContent creates a new CategoryPanel and
     * only collapseSelections carries the choice across.
     */
    public void saveCollapsibleInfo()
    {
        if (categoryPanel != null)
        {
            collapseSelections = categoryPanel.isCollapsed();
        }
    }

    /**
     * Outside the discount editor mode the state is stored and the catalog selection always
     * cleared, without rebuilding the slave. In that mode the selection survives only when the new
     * state is CATALOG_ENTITIES, and the slave is rebuilt.
     */
    public void inheritanceStateChanged(InheritanceTypes.INHERITANCE state)
    {
        System.err.println("Inheritance State Changed to: " + state);
        if (AE_MODES.DISCOUNT_EDITOR == mode)
        {
            // If we are not in catalog mode
            if (state != InheritanceTypes.INHERITANCE.CATALOG_ENTITIES)
            {
                // Clear the catalog name mapping
                this.currentCatalogNameSelection = null;
            }

            currentInheritanceState = state;
            updateSlaveTree();
        }
        else
        {
            // Clear the catalog name mapping anytime this is change for cases outside of discount editor
            this.currentCatalogNameSelection = null;
            currentInheritanceState = state;
        }
    }

    public InheritanceTypes.INHERITANCE getCurrentInheritanceState()
    {
        return currentInheritanceState;
    }

    public String getCurrentCatalogNameSelection()
    {
        return currentCatalogNameSelection;
    }

    /**
     * In the discount editor mode the name is stored and the slave rebuilt; in any other mode the
     * selection is set back to null whatever name is passed.
     */
    public void catalogNameChanged(String catName)
    {

        if (AE_MODES.DISCOUNT_EDITOR == mode)
        {
            logger.trace("Catalog Name Changed To: " + catName);
            this.currentCatalogNameSelection = catName;
            updateSlaveTree();
        }
        else
        {
            // Clear the catalog name mapping anytime this is change for cases outside of discount editor
            this.currentCatalogNameSelection = null;
        }
    }

    public AE_MODES getMode()
    {
        return mode;
    }

    public String toString()
    {
        return "AE Mode: " + mode;
    }

    /**
     * Two containers are equal when their modes are equal, whatever their trees or states hold;
     * mode must not be null.
     */
    public boolean equals(Object obj)
    {
        boolean result = false;
        if (obj instanceof AttributeExplorerModeContainer)
        {
            AttributeExplorerModeContainer container = (AttributeExplorerModeContainer) obj;
            result = getMode().equals(container.getMode());
        }
        return result;
    }

    public String getTitle()
    {
        return mode.getTitle();
    }
}
