/*
 * Builds a dialog in which the user chooses a first, second and result attribute id and types an
 * integer level. Each Change button opens an attribute search view limited to the ids passed to
 * the constructor, then writes the picked key into the matching label, so the labels hold the
 * chosen values. OK runs validation and, only if it passes, sets okSelected and hides the dialog;
 * Cancel clears okSelected and hides it. Callers show the dialog, then read isOkSelected and the
 * getters, which return raw label and field text.
 */
package net.lanmerex.icelib.ui.dataEditor.dialogs;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;
import net.lanmerex.icelib.ui.dataEditor.searchview.ConcreteAttributesSearchView;
import net.lanmerex.icelib.ui.dataEditor.searchview.SearchView;
import net.lanmerex.utilities.IceDialog;
import net.lanmerex.utilities.IceOptionPane;

public class AttributeCombineDialog extends IceDialog
{
	protected JLabel    firstAttrId;
	protected JButton   firstChangeButton;
	protected JLabel    secondAttrId;
	protected JButton   secondChangeButton;
	protected JLabel    resultAttrId;
	protected JButton   resultChangeButton;
	protected JTextField level;
	protected JButton   okButton;
	protected JButton   cancelButton;
	/**
	 * True only after OK has passed validation during the latest showing; it is reset to false
	 * each time the dialog is made visible.
	 */
	protected boolean   okSelected;
	
	/**
	 * Keys the Change buttons may offer. An empty vector, which the no-arg constructor passes,
	 * leaves the search view with nothing to list.
	 */
	protected Vector<String>       attrIds;
	protected AttributeCombineDialog.EventHandler eventHandler = new EventHandler();
	
	public AttributeCombineDialog()
	{
		this(null, "", new Vector<String>());
	}
	
	public AttributeCombineDialog(Frame owner, String title, Vector<String> attrIds)
	{
		super(owner, title, true);
		this.attrIds = attrIds;
		
		Insets            insets      = new Insets(5, 5, 5, 5);
		GridBagConstraints constraints = new GridBagConstraints();
		GridBagLayout      layout      = new GridBagLayout();
		
		// Five rows (three attribute rows, the level row, the button row) by three columns
		// (caption, id label, Change button). Captions anchor east and buttons anchor west, so
		// each row reads as one line.
		layout.rowWeights = new double[]{.22, .22, .22, .2, .2};
		layout.rowHeights = new int[]{30, 30, 30, 30, 30};
		layout.columnWeights = new double[]{.25, .5, .25};
		layout.columnWidths = new int[]{50, 100, 50};
		this.setLayout(layout);
		
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.EAST;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.insets = insets;
		this.add(new JLabel("First Attribute:"), constraints);
		
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.CENTER;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.gridx = 1;
		constraints.gridy = 0;
		constraints.insets = insets;
		firstAttrId = new JLabel();
		this.add(firstAttrId, constraints);
		
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.gridx = 2;
		constraints.gridy = 0;
		constraints.insets = insets;
		firstChangeButton = new JButton("Change");
		firstChangeButton.addActionListener(eventHandler);
		this.add(firstChangeButton, constraints);
		
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.EAST;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.gridx = 0;
		constraints.gridy = 1;
		constraints.insets = insets;
		this.add(new JLabel("Second Attribute:"), constraints);
		
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.CENTER;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.gridx = 1;
		constraints.gridy = 1;
		constraints.insets = insets;
		secondAttrId = new JLabel();
		this.add(secondAttrId, constraints);
		
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.gridx = 2;
		constraints.gridy = 1;
		constraints.insets = insets;
		secondChangeButton = new JButton("Change");
		secondChangeButton.addActionListener(eventHandler);
		this.add(secondChangeButton, constraints);
		
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.EAST;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.gridx = 0;
		constraints.gridy = 2;
		constraints.insets = insets;
		this.add(new JLabel("Result Attribute:"), constraints);
		
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.CENTER;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.gridx = 1;
		constraints.gridy = 2;
		constraints.insets = insets;
		resultAttrId = new JLabel();
		this.add(resultAttrId, constraints);
		
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.gridx = 2;
		constraints.gridy = 2;
		constraints.insets = insets;
		resultChangeButton = new JButton("Change");
		resultChangeButton.addActionListener(eventHandler);
		this.add(resultChangeButton, constraints);
		
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.EAST;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.gridx = 0;
		constraints.gridy = 3;
		constraints.insets = insets;
		this.add(new JLabel("Level:"), constraints);
		
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.gridx = 1;
		constraints.gridy = 3;
		constraints.insets = insets;
		// Starts at -1, which parses as an integer, so the level check passes unless the user
		// edits this field.
		level = new JTextField("-1");
		this.add(level, constraints);
		
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.CENTER;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.gridx = 0;
		constraints.gridy = 4;
		constraints.insets = insets;
		okButton = new JButton("OK");
		okButton.addActionListener(eventHandler);
		this.add(okButton, constraints);
		
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.CENTER;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.gridx = 2;
		constraints.gridy = 4;
		constraints.insets = insets;
		cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(eventHandler);
		this.add(cancelButton, constraints);
	}
	
	public void setVisible(boolean visible)
	{
		// Clearing the flag on show stops an OK from an earlier showing from being read after this
		// showing ends without OK.
		if(visible)
			okSelected = false;
		super.setVisible(visible);
	}
	
	/**
	 * These getters return raw text. The level is not parsed here, so callers convert it
	 * themselves, and an id label stays empty until something is picked.
	 */
	public boolean isOkSelected() { return okSelected; }
	public String getFirstAttrId() { return firstAttrId.getText(); }
	public String getSecondAttrId() { return secondAttrId.getText(); }
	public String getResultAttrId() { return resultAttrId.getText(); }
	public String getLevel() { return level.getText(); }
	
	protected class EventHandler implements ActionListener
	{
		public void actionPerformed(ActionEvent event)
		{
			// One handler serves all five buttons and tells them apart by event source. Each
			// Change button routes to changeAttr with its own label.
			if(event.getSource() == firstChangeButton)
			{
				changeAttr(firstAttrId);
			}
			else if(event.getSource() == secondChangeButton)
			{
				changeAttr(secondAttrId);
			}
			else if(event.getSource() == resultChangeButton)
			{
				changeAttr(resultAttrId);
			}
			else if(event.getSource() == okButton)
			{
				// On failure, validateInput has already shown an error, and the dialog stays open
				// with okSelected still false.
				if(validateInput())
				{
					okSelected = true;
					AttributeCombineDialog.this.setVisible(false);
				}
			}
			else if(event.getSource() == cancelButton)
			{
				okSelected = false;
				AttributeCombineDialog.this.setVisible(false);
			}
		}
		/**
		 * Checks the three ids and then the level, in that order, and reports only the first
		 * problem, so each OK press shows at most one message.
		 */
		protected boolean validateInput()
		{
			if(AttributeCombineDialog.this.getFirstAttrId().length() == 0)
			{
				IceOptionPane.showMessageDialog(AttributeCombineDialog.this,
						"The first attribute must be selected",
						"Error", JOptionPane.ERROR_MESSAGE);
				return false;
			}
			if(AttributeCombineDialog.this.getSecondAttrId().length() == 0)
			{
				IceOptionPane.showMessageDialog(AttributeCombineDialog.this,
						"The second attribute must be selected",
						"Error", JOptionPane.ERROR_MESSAGE);
				return false;
			}
			if(AttributeCombineDialog.this.getResultAttrId().length() == 0)
			{
				IceOptionPane.showMessageDialog(AttributeCombineDialog.this,
						"The result attribute must be selected",
						"Error", JOptionPane.ERROR_MESSAGE);
				return false;
			}
			// parseInt accepts an optional sign but no spaces or decimals. So -1 and 7 pass, while
			// ' 7', '1.5', an empty field or a value beyond the int range throw and are rejected.
			try{Integer.parseInt(AttributeCombineDialog.this.getLevel());}
			catch(NumberFormatException e)
			{
				IceOptionPane.showMessageDialog(AttributeCombineDialog.this,
						"The level specified is invalid.  Please enter an integer.",
						"Error", JOptionPane.ERROR_MESSAGE);
				return false;
			}
			return true;
		}
		protected void changeAttr(JLabel label)
		{
			// Keeps only the world proxies whose key is in attrIds. Vector.contains is a linear
			// scan, so this does one pass over attrIds per world attribute.
			Collection<AttributeProxy> all = Solution.getWorldAttributeProxy().values();
			Vector<AttributeProxy> attributeProxies = new Vector<AttributeProxy>(attrIds.size());
			for(AttributeProxy attr : all)
			{
				if(attrIds.contains(attr.getKey()))
					attributeProxies.add(attr);
			}
			// The view starts from an empty vector and gets the filtered proxies as its search
			// items only after setAddNewAttribute(false) is applied.
			ConcreteAttributesSearchView view = new ConcreteAttributesSearchView(new Vector());
			view.setAddNewAttribute(false);
			view.setSearchItems(view.compileSearchResults(attributeProxies));
			SearchView.showView(view, "Select Attribute", "*", null);

			// A null pick leaves the label, and so any earlier selection, unchanged.
			AttributeProxy attribute = view.getAttributePicked();
			if(attribute != null)
				label.setText(attribute.getKey());
		}
	}
}
