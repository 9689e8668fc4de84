/*
 * Lays out the stamp chooser as a left-right split: the palette tree in its own scroll pane on the
 * left and the stamp panel's scroll pane on the right, with stamps arranged in a single row that
 * scrolls sideways. buildPanel wires the split pane into the body, populatePanel fills the stamp
 * panel, and the remaining overrides show the layout and home buttons with a horizontal-split
 * icon.
 */
package net.dalmedex.icebox.palette.stampChooser;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Collection;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.ScrollPaneConstants;

public class HorizontalPanelLayoutApplicator extends PanelLayoutApplicator
{
    /**
     * Loaded once when the class loads, from a file path resolved against the working directory.
     */
    protected static final Icon LAYOUT_HORIZONTAL_ICON = new ImageIcon(
            "resources/ice2dicons/stampChooser/layout-split-horizontal.png");

    /**
     * Divider position in pixels from the left edge, so the tree starts 175 pixels wide.
     */
    private static final int DEFAULT_SPLIT_LOCATION = 175;

    /**
     * Builds the split layout with the tree beside the body.
     */
    @Override
    protected void buildPanel(final JPanel stampChooserBody, final JSplitPane splitPaneLayout,
            final JTree productPaletteTree, final JScrollPane scrollPane) {
        JScrollPane treeScrollPane =
                new JScrollPane(productPaletteTree,
                        ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                        ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        // DEFAULT TO SHOW ONLY FRAGMENT PANEL
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
        // Stamps sit in one row, so the view scrolls only sideways.
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        // A click in the track moves 48 pixels and a scroll-arrow step moves 24.
        scrollPane.getHorizontalScrollBar().setBlockIncrement(48);
        scrollPane.getHorizontalScrollBar().setUnitIncrement(24);

        // HORIZONTAL SPLITPANE PROPERTIES
        splitPaneLayout.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
        splitPaneLayout.setLeftComponent(treeScrollPane);
        splitPaneLayout.setRightComponent(scrollPane);
        splitPaneLayout.setDividerLocation(DEFAULT_SPLIT_LOCATION);

        stampChooserBody.add(splitPaneLayout, BorderLayout.CENTER);
    }

    /**
     * Populate the panel component with a horizontal layout.
     * @param component        The component to populate.
     * @param componentCollection The components to populate the component with.
     */
    @Override
    protected void populatePanel(
            final JPanel component, final Collection<? extends JComponent> componentCollection) {
        component.setLayout(new GridBagLayout());

        GridBagConstraints c = new GridBagConstraints();
        // Gives each stamp a 5-pixel gap above it and to its left.
        c.insets = new Insets(5, 5, 0, 0);

        c.gridx = 0;
        c.gridy = 0;
        for (JComponent jComponent : componentCollection) {
            component.add(jComponent, c);
            // Each stamp takes the next column of row 0, so three stamps land in columns 0, 1 and
            // 2.
            c.gridx++;
        }
    }

    @Override
    protected Icon getLayoutIcon() {
        return LAYOUT_HORIZONTAL_ICON;
    }

    @Override
    protected boolean isLayoutButtonVisible() {
        return true;
    }

    @Override
    protected boolean isHomeButtonVisible() {
        return true;
    }
}
