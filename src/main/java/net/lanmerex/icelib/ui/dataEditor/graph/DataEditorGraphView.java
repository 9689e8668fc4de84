/*
 * Hosts a DataEditorGraph in a frame below a row of controls and turns control events into graph
 * settings and rebuilds. A one-column grid puts the command panel in a fixed 20-pixel row and
 * gives all spare height to the graph row. showView copies the checkbox states into the graph
 * before building it from the given viewable, so the checkboxes decide what the first shown graph
 * contains. The visibility checkboxes and Refresh call rebuildGraph, while the collapse controls
 * change node flags and call phonyRebuildGraph.
 */
package net.lanmerex.icelib.ui.dataEditor.graph;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;

import net.lanmerex.icelib.main.CoreDataGroup;
import net.lanmerex.icelib.ui.dataEditor.DataEditorViewable;
import net.dalmedex.icebox.utilities.Path;

public class DataEditorGraphView extends JFrame implements ActionListener
{

	private static final long	serialVersionUID	= -3074888344020035316L;

	protected DataEditorGraph	graph;

	protected JPanel			commandPanel;

	protected JCheckBox			showOptions;

	protected JCheckBox			showLightWeightTypes;

	protected JButton			refreshButton;

	protected JButton			collapseButton;

	protected JButton			expandButton;

	protected JCheckBox			allowCollapse;

	public DataEditorGraphView(CoreDataGroup data)
	{

		setIconImage(Toolkit.getDefaultToolkit().createImage(Path.PATH_ICEBOX_ICON_PNG));

		// Row 0 holds the command panel and row 1 the graph; weights of 0 and 1 send all resized
		// height to the graph.
		int[] rowHeights =
		{ 20, 500 };
		double[] rowWeights =
		{ 0.0, 1.0 };
		int[] colWidths =
		{ 200 };
		double[] colWeights =
		{ 1.0 };
		GridBagConstraints c = new GridBagConstraints();
		GridBagLayout g = new GridBagLayout();
		g.rowWeights = rowWeights;
		g.rowHeights = rowHeights;
		g.columnWeights = colWeights;
		g.columnWidths = colWidths;

		getContentPane().setLayout(g);

		commandPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

		showOptions = new JCheckBox("Options");
		showOptions.setSelected(false);
		showOptions.addActionListener(this);
		commandPanel.add(showOptions);

		showLightWeightTypes = new JCheckBox("LWTs");
		showLightWeightTypes.setSelected(true);
		showLightWeightTypes.addActionListener(this);
		commandPanel.add(showLightWeightTypes);

		refreshButton = new JButton("Refresh");
		refreshButton.addActionListener(this);
		commandPanel.add(refreshButton);

		allowCollapse = new JCheckBox("Allow Collapse");
		allowCollapse.setSelected(false);
		allowCollapse.addActionListener(this);
		commandPanel.add(allowCollapse);

		// The expand and collapse buttons stay hidden until Allow Collapse is checked.
		expandButton = new JButton("Expand All");
		expandButton.setVisible(false);
		expandButton.addActionListener(this);
		commandPanel.add(expandButton);
		collapseButton = new JButton("Collapse All");
		collapseButton.addActionListener(this);
		collapseButton.setVisible(false);
		commandPanel.add(collapseButton);

		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy = 0;

		getContentPane().add(commandPanel, c);

		// These defaults hold only until showView overwrites option and lightweight-type
		// visibility from the checkboxes.
		graph = new DataEditorGraph(data);
		graph.setOptionsVisible(true);
		graph.setLightWeightTypesVisible(true);
		graph.setAllowCollapsed(false);
		c.fill = GridBagConstraints.BOTH;
		c.gridx = 0;
		c.gridy = 1;
		getContentPane().add(graph, c);
	}

	public DataEditorGraph getGraph()
	{
		return graph;
	}

	/**
	 * Builds the graph from view and resets its view, then sizes the frame to 800 by 600, restores
	 * it if iconified and brings it forward.
	 */
	public void showView(DataEditorViewable view)
	{
		graph.setOptionsVisible(showOptions.isSelected());
		graph.setLightWeightTypesVisible(showLightWeightTypes.isSelected());
		graph.buildGraph(view);
		graph.resetView();
		setSize(800, 600);
		repaint();
		toFront();
		setState(NORMAL);
		setVisible(true);
	}

	/**
	 * Dispatches by event source; each control is matched by identity, so only the components
	 * created in the constructor are handled.
	 */
	public void actionPerformed(ActionEvent ae)
	{

		if (ae.getSource() == showOptions)
		{
			graph.setOptionsVisible(showOptions.isSelected());
			graph.rebuildGraph();
		}
		else if (ae.getSource() == showLightWeightTypes)
		{
			graph.setLightWeightTypesVisible(showLightWeightTypes.isSelected());
			graph.rebuildGraph();
		}
		else if (ae.getSource() == refreshButton)
		{
			graph.rebuildGraph();
		}
		else if (ae.getSource() == collapseButton)
		{
			// Marks every node under the root as collapsed; the flags only take effect while
			// collapsing is allowed.
			graph.getRootNode().setAllCollapse(true);
			graph.phonyRebuildGraph();
		}
		else if (ae.getSource() == expandButton)
		{
			graph.getRootNode().setAllCollapse(false);
			graph.phonyRebuildGraph();
		}
		else if (ae.getSource() == allowCollapse)
		{
			// The expand and collapse buttons are shown only while the checkbox is selected, and
			// the graph's allow-collapse setting follows it.
			if(!allowCollapse.isSelected())
			{
				expandButton.setVisible(false);
				collapseButton.setVisible(false);
				graph.setAllowCollapsed(false);
			}
			else
			{
				expandButton.setVisible(true);
				collapseButton.setVisible(true);
				graph.setAllowCollapsed(true);
			}
			graph.phonyRebuildGraph();
		}
	}
}
