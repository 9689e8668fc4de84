/*
 * Shows a small Swing window for editing the attribute value of one explorer entity node and
 * applying it through CommandModule. The constructor copies the solution, categories, current
 * values, sibling levels and attribute key out of the node, then initialize builds and shows the
 * frame. The combo box listener writes currentSelection and the three buttons read it. Each button
 * that acts sets the node's current value, runs the apply command with its own inheritance scope,
 * then hides and disposes the frame.
 */
package net.lanmerex.icelib.ui.attribute.explorer.misc;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.ui.attribute.explorer.tree.AttributeExplorerEntityTreeNode;
import net.lanmerex.icelib.ui.attribute.explorer.ui.entity.PossibleValue;
import net.lanmerex.icelib.ui.attribute.explorer.utility.AttributeExplorerUtilities;
import net.lanmerex.icelib.ui.attribute.explorer.utility.InheritanceTypes;

public class UIPrototype extends JFrame
{
	public AttributeExplorerEntityTreeNode treeNode;
	public Solution sol;
	public Collection<String> categories;
	/**
	 * Holds at most one key: the node's attribute key, or nothing when the node has no attribute.
	 */
	public Collection<String> attributes = new Vector<String>();
	public Collection<PossibleValue> oldValues;
	public Collection<Byte> siblingLevels;
	/**
	 * The value the apply buttons send; it starts as the node's current value and follows the
	 * combo box after that.
	 */
	PossibleValue currentSelection = null;
	
	public UIPrototype(AttributeExplorerEntityTreeNode node)
	{
		super("Detailed Finish Editor Prototype");
		treeNode = node;
		sol = node.getSolution();
		categories = node.getCategories();		
		oldValues = node.getCurrentValues();
		siblingLevels = node.getSiblingLevels();
		if (node.getAttribute() != null)
			attributes.add(node.getAttribute().getKey());
		initialize();
	}
	
	private void initialize() 
	{
		JPanel panel = new JPanel();
		JScrollPane scroller = new JScrollPane(panel);
		scroller.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		JButton applyAll = new JButton("Apply All");
		JButton applySelected = new JButton("Apply Selected Only");
		JButton applySame = new JButton("Apply Same");
		applyAll.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e) 
				{
					CommandModule module = CommandModule.getInstance(treeNode.getSolution());	
					if (currentSelection != null)
					{	
						treeNode.setCurrentValue(currentSelection);
						// Apply All runs with ALL_ENTITIES even when the selection still equals
						// the node's current value, and all three buttons pass the same trailing
						// null argument.
						module.executeAttributeExplorerApplyCommand(sol, categories, attributes, oldValues, currentSelection, InheritanceTypes.INHERITANCE.ALL_ENTITIES, siblingLevels, treeNode.getEntities(), null);
						setVisible(false);
						dispose();
					}
				}
			});	
		applySame.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e) 
				{
					CommandModule module = CommandModule.getInstance(treeNode.getSolution());	
					if (currentSelection != null)
					{	
						treeNode.setCurrentValue(currentSelection);	
						module.executeAttributeExplorerApplyCommand(sol, categories, attributes, oldValues, currentSelection, InheritanceTypes.INHERITANCE.SAME_ENTITIES, siblingLevels, treeNode.getEntities(), null);
						setVisible(false);
						dispose();
					}
				}
			});						
		applySelected.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e) 
				{
					CommandModule module = CommandModule.getInstance(treeNode.getSolution());	
					// Unlike the other two buttons, this one does nothing when the selection still
					// equals the node's current value, so the window stays open.
					if (currentSelection != null && !currentSelection.equals(treeNode.getCurrentValue()))
					{
						treeNode.setCurrentValue(currentSelection);
						module.executeAttributeExplorerApplyCommand(sol, categories, attributes, oldValues, currentSelection, InheritanceTypes.INHERITANCE.SELECTED_ENTITIES_ONLY, siblingLevels, treeNode.getEntities(), null);
						setVisible(false);
						dispose();
					}
				}
			});				
		JPanel c = new JPanel();
		JLabel question = new JLabel(treeNode.getAttribute() == null ? "" : treeNode.getAttribute().getAttributeProxy().getPrompt());
		JComboBox box = new JComboBox();
		Vector<PossibleValue> vals = AttributeExplorerUtilities.convertToVector(treeNode.getAttributePossibleValues());
		currentSelection = treeNode.getCurrentValue();
		box.setModel(new DefaultComboBoxModel(vals));
		// The box is pre-selected before its listener is attached, so this does not fire it and
		// currentSelection keeps the value set above; a value missing from the list gives index
		// -1, which leaves the box with no selection.
		box.setSelectedIndex(vals.indexOf(treeNode.getCurrentValue()));
		box.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e) 
				{
					JComboBox b = (JComboBox)e.getSource();
					currentSelection = (PossibleValue)b.getSelectedItem();
				}
			});
		c.add(question);
		c.add(box);
		panel.add(c);
		panel.add(applyAll);
		panel.add(applySelected);
		panel.add(applySame);
		// The picture comes from the node's current value at build time, not from the selection,
		// so it does not change when the user picks another item; a read failure is printed and
		// the window is shown without it.
		if (treeNode.getCurrentValue().hasImage())
		{
			File file = treeNode.getCurrentValue().getImage();
			ImageIcon img;
			try 
			{
				img = new ImageIcon(ImageIO.read(file));
				JLabel imgLabel = new JLabel(img);
				panel.add(imgLabel);
			} 
			catch (IOException e) 
			{
				System.err.println("No image file....shit");
			}
		}
		add(scroller);
		setSize(700,200);
		// Closing the window only hides it; only the apply buttons dispose the frame.
		setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
		setVisible(true);
	}
}
