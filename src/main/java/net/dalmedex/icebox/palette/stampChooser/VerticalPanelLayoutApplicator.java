/*
 * Arranges the chooser as a vertical split with the tree on top and the buttons below, stacked in
 * one column. The single column is why horizontal scrolling is turned off and vertical scrolling
 * is always on.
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

public class VerticalPanelLayoutApplicator extends PanelLayoutApplicator {
	
	protected static final Icon LAYOUT_VERTICAL_ICON = new ImageIcon("resources/ice2dicons/stampChooser/layout-split-vertical.png");
	/**
	 * Divider offset in pixels from the top; applyCustomProperties overrides it with the saved
	 * value.
	 */
	private static final int DEFAULT_SPLIT_LOCATION = 175;
	
	@Override
	protected void buildPanel(JPanel parent, JSplitPane split, JTree tree, JScrollPane scroll) {
		//No horizontal scrollbar, the buttons are stacked in a single column
		scroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		//Always show the vertical scrollbar
		scroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		
		// The tree gets its own scroll pane so that it can scroll independently of the button
		// list.
		JScrollPane treeScroll = new JScrollPane(tree, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		
		// A page scroll moves 48 pixels and an arrow click moves 24 pixels.
		scroll.getVerticalScrollBar().setBlockIncrement(48);
		scroll.getVerticalScrollBar().setUnitIncrement(24);
		
		split.setOrientation(JSplitPane.VERTICAL_SPLIT);
		// In a vertical split the left component is placed on top and the right component at the
		// bottom.
		split.setLeftComponent(treeScroll);
		split.setRightComponent(scroll);
		
		split.setDividerLocation(DEFAULT_SPLIT_LOCATION);
		
		parent.add(split, BorderLayout.CENTER);
	}

	@Override
	protected void populatePanel(JPanel panel, Collection<? extends JComponent> components) {
		// gridx stays 0 and gridy grows by one per component, so three buttons land in rows 0, 1
		// and 2. Each has a 5 pixel top and left inset and no bottom or right inset.
		panel.setLayout(new GridBagLayout());
		
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(5, 5, 0, 0);
		gbc.gridx = 0;
		gbc.gridy = 0;
		
		for(JComponent component : components){
			panel.add(component, gbc);
			gbc.gridy++;
		}
	}

	@Override
	protected Icon getLayoutIcon() {
		return LAYOUT_VERTICAL_ICON;
	}

	@Override
	protected boolean isLayoutButtonVisible() {
		// Both toolbar buttons stay visible, so this layout can be collapsed and toggled back to
		// horizontal.
		return true;
	}

	@Override
	protected boolean isHomeButtonVisible() {
		return true;
	}

}
