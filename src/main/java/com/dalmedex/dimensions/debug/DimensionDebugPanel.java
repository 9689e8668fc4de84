/*
 * Lists in a window each entity of a solution whose DimensionNodeHostAspect is found, with its
 * nodes indented beneath and a total at the end. The listing is rebuilt by refresh when open is
 * called and on each press of Refresh; between refreshes it does not follow changes to the
 * solution.
 */
package com.dalmedex.dimensions.debug;

import com.dalmedex.dimensions.aspect.DimensionNodeHostAspect;
import com.dalmedex.dimensions.nodes.DimensionNode;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import net.lanmerex.icelib.main.Solution;

/**
 * A debug window listing the dimension nodes of every entity of a solution that offers them.
 */
public class DimensionDebugPanel extends JFrame {

	private static final long serialVersionUID = 1L;

	private final Solution solution;
	private final JTextArea text = new JTextArea();

	public DimensionDebugPanel(Solution solution) {
		super("Dimension Nodes");
		this.solution = solution;
		text.setEditable(false);
		text.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
		JScrollPane scroll = new JScrollPane(text);
		scroll.setPreferredSize(new Dimension(600, 400));
		JButton refresh = new JButton("Refresh");
		refresh.addActionListener(e -> refresh());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(refresh);
		getContentPane().add(scroll, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		// Closing releases the window but leaves the program running.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pack();
	}

	/**
	 * Lists the nodes and shows the window beside the given component.
	 */
	public void open(Component parent) {
		refresh();
		setLocationRelativeTo(parent);
		setVisible(true);
	}

	private void refresh() {
		StringBuilder sb = new StringBuilder();
		int count = 0;
		// Entities without the aspect get null from findAspect and are left out of the listing.
		for (IceEntity entity : solution.getChildrenByClass(IceEntity.class, true, true)) {
			DimensionNodeHostAspect aspect = entity.findAspect(DimensionNodeHostAspect.class);
			if (aspect != null) {
				sb.append(entity).append('\n');
				for (DimensionNode node : aspect.getDimensionNodes()) {
					sb.append("    ").append(node).append('\n');
					count++;
				}
			}
		}
		// The count covers the nodes of all entities: hosts with 3 and 2 nodes give "5 dimension
		// node(s)", and no hosts give "0 dimension node(s)".
		sb.append(count).append(" dimension node(s)\n");
		text.setText(sb.toString());
		// Moving the caret to the start keeps the view at the top of the new list.
		text.setCaretPosition(0);
	}
}
