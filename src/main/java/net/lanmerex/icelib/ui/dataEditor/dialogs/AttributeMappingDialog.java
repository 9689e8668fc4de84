/*
 * Lets the user build a map from sif attribute ids, picked or typed in an editable combo box, to
 * ice attribute ids typed in a text field. The mapping HashMap and the list model are kept in
 * step: each entry added through performMapping also appends a 'key -> value' line, and deletion
 * parses those lines back to find the map entry. The constructor maps each given attribute to the
 * empty string, so those ids start out listed. OK and Cancel only set okSelected and hide the
 * dialog; the caller then reads getMapping, which returns the live map.
 */
package net.lanmerex.icelib.ui.dataEditor.dialogs;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import net.lanmerex.utilities.IceDialog;
import net.lanmerex.utilities.IceOptionPane;

public class AttributeMappingDialog extends IceDialog
{
	protected JButton addButton;
	protected JButton deleteButton;
	protected JComboBox sifAttrId;
	protected JTextField iceAttrId;
	protected JButton okButton;
	protected JButton cancelButton;
	protected JList completedAttributes;
	protected DefaultListModel attributesModel;
	protected boolean okSelected;
	protected AttributeMappingDialog.EventHandler eventHandler  = new EventHandler();
	/**
	 * Keyed by sif id, so each sif id maps to at most one ice id. Values are ice ids, or the empty
	 * string for an unset one.
	 */
	protected HashMap<String, String> mapping = new HashMap<String, String>();

	public AttributeMappingDialog()
	{
		this(null, "", new Vector<String>());
	}

	public AttributeMappingDialog(Frame owner, String title, Vector<String> attributes)
	{
		super(owner, title, true);
		Insets            insets = new Insets(5, 5, 5, 5);
		GridBagConstraints constraints = new GridBagConstraints();
		GridBagLayout      layout = new GridBagLayout();

		// The list row takes .97 of the spare height, so resizing mostly grows the list while the
		// other rows stay near their 30-pixel heights.
		layout.rowWeights = new double[]{.01, .01, .97, .01};
		layout.rowHeights = new int[]{30, 30, 200, 30};
		layout.columnWeights = new double[]{.25, .25, .25, .25};
		layout.columnWidths = new int[]{30, 30, 30, 30};
		this.setLayout(layout);

		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.EAST;
		constraints.insets = insets;
		constraints.weightx = .1;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.gridx = 0;
		constraints.gridy = 0;
		this.add(new JLabel("Sif:"), constraints);

		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.insets = insets;
		constraints.weightx = .4;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.gridx = 1;
		constraints.gridy = 0;
		sifAttrId = new JComboBox(attributes);
		// Editable so that an id not in the constructor's vector can be typed in; getSelectedItem
		// then yields the typed text.
		sifAttrId.setEditable(true);
		this.add(sifAttrId, constraints);

		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.EAST;
		constraints.insets = insets;
		constraints.weightx = .1;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.gridx = 2;
		constraints.gridy = 0;
		this.add(new JLabel("Ice:"), constraints);

		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.insets = insets;
		constraints.weightx = .4;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.gridx = 3;
		constraints.gridy = 0;
		iceAttrId = new JTextField();
		this.add(iceAttrId, constraints);

		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.CENTER;
		constraints.insets = insets;
		constraints.gridwidth = 2;
		constraints.gridheight = 1;
		constraints.gridx = 0;
		constraints.gridy = 1;
		addButton = new JButton("Add");
		addButton.addActionListener(eventHandler);
		this.add(addButton, constraints);

		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.CENTER;
		constraints.insets = insets;
		constraints.gridwidth = 2;
		constraints.gridheight = 1;
		constraints.gridx = 2;
		constraints.gridy = 1;
		deleteButton = new JButton("Delete");
		deleteButton.addActionListener(eventHandler);
		this.add(deleteButton, constraints);

		constraints.fill = GridBagConstraints.BOTH;
		constraints.anchor = GridBagConstraints.CENTER;
		constraints.insets = insets;
		constraints.gridwidth = 4;
		constraints.gridheight = 1;
		constraints.gridx = 0;
		constraints.gridy = 2;
		attributesModel = new DefaultListModel();
		completedAttributes = new JList(attributesModel);
		// Delete-key removal works only while the list has focus, since the key listener is
		// registered on the list alone.
		completedAttributes.addKeyListener(eventHandler);
		this.add(new JScrollPane(completedAttributes), constraints);


		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.CENTER;
		constraints.insets = insets;
		constraints.gridwidth = 2;
		constraints.gridheight = 1;
		constraints.gridx = 0;
		constraints.gridy = 3;
		okButton = new JButton("OK");
		okButton.addActionListener(eventHandler);
		this.add(okButton, constraints);

		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.CENTER;
		constraints.insets = insets;
		constraints.gridwidth = 2;
		constraints.gridheight = 1;
		constraints.gridx = 2;
		constraints.gridy = 3;
		cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(eventHandler);
		this.add(cancelButton, constraints);

		// Must run after the list model exists, since it fills it. With attributes [a, b], the map
		// becomes {a='', b=''} and the list shows 'a -> ' and 'b -> '.
		defaultMapAllAttributes(attributes);
	}

	public void setVisible(boolean visible)
	{
		if(visible)
			okSelected = false;
		super.setVisible(visible);
	}

	public boolean isOkSelected() { return okSelected; }
	/**
	 * Copies each entry into the map, replacing any value already under that key, and appends a
	 * line for it without removing existing lines.
	 */
	public void setMapping(HashMap<String, String> _mapping)
	{
		String    key;
		Iterator<String> iterator = _mapping.keySet().iterator();

		while(iterator.hasNext())
		{
			key = iterator.next();
			mapping.put(key, _mapping.get(key));
			attributesModel.addElement(key + " -> " + _mapping.get(key));
		}
	}
	/**
	 * Returns the dialog's own map, so later edits in the dialog change what the caller holds.
	 */
	public HashMap<String, String> getMapping() { return mapping; }
	public void performMapping(String key, String value)
	{
		mapping.put(key, value);
		attributesModel.addElement(key + " -> " + value);
	}


	public void defaultMapAllAttributes(Vector<String> attributes)
	{
		// Only the list lines are cleared here; performMapping then sets each attribute's map
		// value to the empty string.
		attributesModel.removeAllElements();
		for(String attr : attributes)
			performMapping(attr, "");
	}

	protected class EventHandler implements ActionListener, KeyListener
	{
		public void actionPerformed(ActionEvent event)
		{
			if(event.getSource() == addButton)
			{
				addNewMapping();
			}
			else if(event.getSource() == deleteButton)
			{
				deleteMapping();
			}
			else if(event.getSource() == okButton)
			{
				// OK does no checks. Every entry was added either through addNewMapping's checks
				// or by the constructor or setMapping.
				okSelected = true;
				AttributeMappingDialog.this.setVisible(false);
			}
			else if(event.getSource() == cancelButton)
			{
				okSelected = false;
				AttributeMappingDialog.this.setVisible(false);
			}
		}
		public void addNewMapping()
		{
			String sifId = (String) sifAttrId.getSelectedItem();
			if(sifId == null || sifId.length() == 0)
			{
				IceOptionPane.showMessageDialog(AttributeMappingDialog.this,
						"A sif attribute id must be completed",
						"Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
			// Ids the constructor pre-mapped count as taken. To give sif id 'a' an ice id, the
			// user must first delete its 'a -> ' line and then add it again.
			if(mapping.containsKey(sifAttrId.getSelectedItem()))
			{
				IceOptionPane.showMessageDialog(AttributeMappingDialog.this,
						"That sif option is already mapped",
						"Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
			// An empty ice id skips the uniqueness test, so several sif ids may stay unset. A
			// non-empty ice id already used by any key is refused; containsValue scans every
			// value.
			if(iceAttrId.getText().length() != 0 &&
					mapping.containsValue(iceAttrId.getText()))
			{
				IceOptionPane.showMessageDialog(AttributeMappingDialog.this,
						"That ice option is already mapped",
						"Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
			performMapping((String) sifAttrId.getSelectedItem(), iceAttrId.getText());
		}
		protected void deleteMapping()
		{
			int[] selected = completedAttributes.getSelectedIndices();

			String[] selection;
			// walk backwards so removals don't shift the remaining selected indices
			for(int ind = selected.length - 1; ind >= 0; ind--)
			{
				// String.split drops trailing empty strings, so 'a -> b' gives [a, b] and 'a -> '
				// gives [a]. The length-1 branch below handles entries whose value is empty.
				selection = ((String) attributesModel.getElementAt(selected[ind])).split(" -> ");
				if(mapping.containsKey(selection[0]))
				{
					if(selection.length == 2)
					{
						// A line is removed only if it still matches the map's current value for
						// its key; otherwise both the line and the map entry stay.
						if(mapping.get(selection[0]).equals(selection[1]))
						{
							mapping.remove(selection[0]);
							attributesModel.remove(selected[ind]);
						}
					}
					else if(selection.length == 1 &&
							mapping.get(selection[0]).equals(""))
					{
						mapping.remove(selection[0]);
						attributesModel.remove(selected[ind]);
					}
				}
			}
		}
		public void keyPressed(KeyEvent event){}
		public void keyReleased(KeyEvent event)
		{
			if(event.getKeyCode() == KeyEvent.VK_DELETE)
			{
				deleteMapping();
			}
		}
		public void keyTyped(KeyEvent event){}
	}
}
