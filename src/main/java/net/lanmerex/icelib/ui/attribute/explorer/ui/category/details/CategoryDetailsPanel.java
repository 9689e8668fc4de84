/*
 * Builds the display for one attribute-explorer category. It has a title strip, holding a toggle
 * button and a label with the category name, above a JXCollapsiblePane that lists the drawn root
 * entity nodes of the category. Each instance's collapse state is kept in a static map keyed by
 * category name. The map is written whenever the toggle button or the title strip is clicked, and
 * read when the pane is built. A panel rebuilt for the same category name therefore reopens
 * expanded or collapsed as it was left. initialize must build colPanel before the title panel,
 * because the button is bound to it and the label reads its name.
 */
package net.lanmerex.icelib.ui.attribute.explorer.ui.category.details;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.util.HashMap;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import net.lanmerex.icebox.IceBoxConstants;
import net.lanmerex.icebox.ice2dViewer.IncompleteBorder;
import net.lanmerex.icelib.ui.CollapsibleTitlePanel;
import net.lanmerex.icelib.ui.CollapsibleToggleButton;
import net.lanmerex.icelib.ui.attribute.explorer.tree.AttributeExplorerCategoryTreeNode;
import net.lanmerex.icelib.ui.attribute.explorer.tree.AttributeExplorerEntityTreeNode;
import net.lanmerex.icelib.ui.attribute.explorer.tree.AttributeExplorerRootTreeNode;
import net.lanmerex.icelib.ui.attribute.explorer.ui.constants.AttributeExplorerConstants;

import org.jdesktop.swingx.JXCollapsiblePane;

public class CategoryDetailsPanel extends JPanel implements AttributeExplorerConstants, IceBoxConstants {

    private JPanel internalPanel;
    private JXCollapsiblePane colPanel;
    private AttributeExplorerCategoryTreeNode categoryTreeNode;
    /**
     * Shared by every instance and keyed by category name, with true meaning collapsed. A name
     * with no entry is treated as expanded, and categories with equal names share one entry.
     */
    public static HashMap<String, Boolean> categoryCollapseIteractions = new HashMap<>();

    public CategoryDetailsPanel(AttributeExplorerCategoryTreeNode categoryTreeNode) {
        super();
        this.categoryTreeNode = categoryTreeNode;
        initialize();
    }

    /**
     * Clears existing children first, so this can be called again to rebuild the panel in place.
     */
    public void initialize() {
        this.removeAll();
        // Must run before getTitlePanel: the toggle button wraps colPanel and the title label
        // takes its name, so a null colPanel there would break both.
        initializeCollapsiblePane();
        CollapsibleTitlePanel titlePanel = getTitlePanel();

        this.setBackground(Color.WHITE);
        GridBagConstraints gridBagConstraints;
        GridBagLayout gridBagLayout;

        gridBagLayout = new GridBagLayout();
        this.setLayout(gridBagLayout);

        // Three columns where only the middle one takes extra width; two rows where the 40-pixel
        // title row stays fixed and the second row takes extra height.
        gridBagLayout.columnWeights = new double[] {0.0D, 1.0D, 0.0D};
        gridBagLayout.columnWidths = new int[] {0, 1, 0};
        gridBagLayout.rowWeights = new double[] {0.0D, 1.0D};
        gridBagLayout.rowHeights = new int[] {40, 1};
        gridBagConstraints = new GridBagConstraints();
        {
            gridBagConstraints.gridx = 1;
            gridBagConstraints.gridy = 0;
            gridBagConstraints.gridheight = 1;
            gridBagConstraints.gridwidth = 3;
            gridBagConstraints.fill = GridBagConstraints.BOTH;
            gridBagConstraints.anchor = GridBagConstraints.WEST;
            this.add(titlePanel, gridBagConstraints);
        }
        {
            // The same constraints object is reused, so anchor WEST from the title step still
            // applies to the collapsible pane.
            gridBagConstraints.gridx = 1;
            gridBagConstraints.gridy = 1;
            gridBagConstraints.gridheight = 1;
            gridBagConstraints.gridwidth = 1;
            gridBagConstraints.fill = GridBagConstraints.BOTH;
            this.add(colPanel, gridBagConstraints);
        }

        colPanel.repaint();
        this.validate();
        this.repaint();
    }

    /**
     * Title layout is five columns with only the last stretching: a 5-pixel margin, the button in
     * column 1, a 5-pixel gap, the label in column 3, then filler. The rows are 3, 10 and 3
     * pixels, and only the middle row grows.
     */
    private CollapsibleTitlePanel getTitlePanel() {
        final CollapsibleTitlePanel titlePanel = new CategoryTitlePanel();
        titlePanel.setBorder(new IncompleteBorder(true, false, true, false));
        GridBagLayout gridBagLayout;
        gridBagLayout = new GridBagLayout();
        titlePanel.setLayout(gridBagLayout);
        GridBagConstraints gridBagConstraints = new GridBagConstraints();

        gridBagLayout.columnWeights = new double[] {0.0D, 0D, 0.0D, 0.0, 1.0D};
        gridBagLayout.columnWidths = new int[] {5,5, 5, 10, 5};
        gridBagLayout.rowWeights = new double[] {0.0D, 1.0D, 0.0D};
        gridBagLayout.rowHeights = new int[] {3, 10, 3};
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridheight = 1;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;


        // Create the collapse button; remembers the collapse state per category name
        CollapsibleToggleButton collapsibleToggleButton = new CollapsibleToggleButton(colPanel) {
            @Override
            public void mouseClicked(MouseEvent event) {
                // After the superclass handles the click, the pane's current collapsed flag is
                // stored under the category name, so a later rebuild restores it.
                super.mouseClicked(event);
                if (AttributeExplorerRootTreeNode.DEBUG_MODE) System.err.println("Category: " +  categoryTreeNode.getCategoryName() + " isCollapsed(): " +  colPanel.isCollapsed());
                categoryCollapseIteractions.put(categoryTreeNode.getCategoryName(), colPanel.isCollapsed());
            }
        };
        collapsibleToggleButton.setBackground(ICE_BLUE);
        collapsibleToggleButton.setPreferredSize(new Dimension(40, 20));
        titlePanel.setCollapseButton(collapsibleToggleButton);

        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        titlePanel.add(collapsibleToggleButton, gridBagConstraints);

        JLabel titleLabel = new JLabel();
        {
            // colPanel was named with the category name in initializeCollapsiblePane, so this
            // label shows that name.
            titleLabel.setText(colPanel.getName());
            titleLabel.setHorizontalAlignment(SwingConstants.LEFT);
            titleLabel.setFont(new Font("Verdana", Font.BOLD, 12));
            titleLabel.setForeground(Color.DARK_GRAY);

            gridBagConstraints.gridx = 3;
            gridBagConstraints.gridy = 1;
            titlePanel.add(titleLabel, gridBagConstraints);
        }
        return titlePanel;
    }


    /**
     * The saved state is applied before content is added, so a category collapsed earlier starts
     * collapsed again.
     */
    private void initializeCollapsiblePane() {
        colPanel = new JXCollapsiblePane();
        colPanel.setName(categoryTreeNode.getCategoryName());
        colPanel.setCollapsed(isCollapsed());
        Container contentPane = colPanel.getContentPane();
        contentPane.setBackground(Color.white);
        contentPane.add(createInternalPanel());
    }

    /**
     * Returns the stored flag, or false when the category name was never recorded, e.g. a
     * first-time category opens expanded.
     */
    private boolean isCollapsed() {
        boolean collapsed = false;
        Boolean state = categoryCollapseIteractions.get(categoryTreeNode.getCategoryName());
        if (state != null) collapsed = state;
        return collapsed;
    }

    /**
     * Adds one row per non-null root entity node, each drawn with this panel as argument. Each row
     * spans columns 1 and 2 with 10-pixel side insets. Null entries are skipped without taking a
     * row, so rows stay contiguous. Example: roots [a, null, b] give row arrays of length 4, with
     * a in row 0 and b in row 1. The rowWeights array stays all zeros, so no row takes extra
     * height.
     */
    private Component createInternalPanel() {
        internalPanel = new JPanel();
        internalPanel.setBackground(Color.WHITE);
        int rowCount = getTotalDepth() + 1;
        GridBagConstraints gridBagConstraints;
        GridBagLayout gridBagLayout;

        gridBagLayout = new GridBagLayout();
        internalPanel.setLayout(gridBagLayout);

        gridBagLayout.columnWeights = new double[] {0.0D, 1.0D, 0.0D};
        gridBagLayout.columnWidths = new int[] {0, 1, 0};
        gridBagLayout.rowWeights = new double[rowCount];
        gridBagLayout.rowHeights = new int[rowCount];
        gridBagConstraints = new GridBagConstraints();
        int currentRow = 0;
        for (AttributeExplorerEntityTreeNode rootEntityNode : categoryTreeNode.getRootEntityTreeNodes()) {
            if (rootEntityNode != null) {
                gridBagConstraints.gridx = 1;
                gridBagConstraints.gridy = currentRow;
                gridBagConstraints.gridheight = 1;
                gridBagConstraints.gridwidth = 2;
                gridBagConstraints.fill = GridBagConstraints.BOTH;
                gridBagConstraints.anchor = GridBagConstraints.WEST;
                gridBagConstraints.insets = new Insets(0,10,0,10);
                internalPanel.add(rootEntityNode.draw(this), gridBagConstraints);
                currentRow++;
            }
        }

        return internalPanel;
    }

    /**
     * Counts every entry in getRootEntityTreeNodes, null entries included, so it can exceed the
     * rows actually filled.
     */
    private int getTotalDepth() {
        int totalDepth = 0;
        for (final AttributeExplorerEntityTreeNode rootNode : categoryTreeNode.getRootEntityTreeNodes()) {
            totalDepth++;
        }
        return totalDepth;
    }


    /**
     * Writes each stored category state to standard error, in HashMap iteration order, which has
     * no fixed sequence.
     */
    public static void printCategoryCollapseStates() {
        System.err.println("Category States:");
        for (final String key : categoryCollapseIteractions.keySet()) {
            final Boolean currentState = categoryCollapseIteractions.get(key);
            System.err.println("Category: " +  key + "   isCollapsed(): " +  currentState);
        }
        System.err.println();
    }

  /**
   * Inner class so it can read categoryTreeNode. Clicks on the title strip itself also record the
   * collapse state.
   */
  class CategoryTitlePanel extends CollapsibleTitlePanel{

      @Override
      public void mouseClicked(MouseEvent event) {
          super.mouseClicked(event);
          // Skips recording when no collapse button has been set or the button has no pane,
          // avoiding a null dereference.
          if (getCollapseButton() != null && getCollapseButton().getParentPane() != null) {
              if (AttributeExplorerRootTreeNode.DEBUG_MODE) System.err.println("Category: " +  categoryTreeNode.getCategoryName() + " isCollapsed(): " +  getCollapseButton().getParentPane().isCollapsed());
              categoryCollapseIteractions.put(categoryTreeNode.getCategoryName(), getCollapseButton().getParentPane().isCollapsed());
          }
      }
  }

}
