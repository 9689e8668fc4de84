package net.dalmedex.icebox.palette.stampChooser;

import java.awt.BorderLayout;
import java.util.Collection;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.ScrollPaneConstants;

import net.dalmedex.icebox.utilities.WrappingFlowLayout;

public class ClassicPanelLayoutApplicator extends PanelLayoutApplicator
{

    /**
     * Builds the classic layout with only the body in stampChooserBody
     */
    @Override
    protected void buildPanel(final JPanel stampChooserBody, final JSplitPane splitPaneLayout,
            final JTree productPaletteTree, final JScrollPane scrollPane) {
        // DEFAULT TO SHOW ONLY FRAGMENT PANEL
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        // Scrolls vertically only, to match the layout set in populatePanel.
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        // A block step of 48 pixels equals two unit steps of 24.
        scrollPane.getVerticalScrollBar().setBlockIncrement(48);
        scrollPane.getVerticalScrollBar().setUnitIncrement(24);
        // Only the scroll pane is added; the split pane and tree are not placed in this layout.
        stampChooserBody.add(scrollPane, BorderLayout.CENTER);

        // DEFAULT TO COLLAPSED CATEGORIES AND STAMPS
        collapseTree(productPaletteTree);
    }

    /**
     * Populate the panel component with a vertical layout.
     * @param component        The component to populate.
     * @param componentCollection The components to populate the component with.
     */
    @Override
    protected void populatePanel(
            final JPanel component, final Collection<? extends JComponent> componentCollection) {
        // Replaces any existing layout, and components are added in collection order.
        component.setLayout(new WrappingFlowLayout(WrappingFlowLayout.CENTER));
        for (JComponent c : componentCollection) {
            component.add(c);
        }
    }

    @Override
    protected Icon getLayoutIcon() {
        // No icon, which matches the hidden layout button.
        return null;
    }

    @Override
    protected boolean isLayoutButtonVisible() {
        return false;
    }

    @Override
    protected boolean isHomeButtonVisible() {
        return false;
    }
}
