/*
 * A modal dialog that shows one labelled text field per attribute key of an entity's current
 * option and writes changed text back when OK is pressed. The constructor pairs each key with an
 * attribute, adding the matching entry from newAttributes to the current option when the entity
 * lacks that key. It keeps textFields, attributes and attributeKeys in the same index order, and
 * actionPerformed walks these parallel vectors, updates only attributes whose text changed, then
 * hides the dialog.
 */
package net.lanmerex.icelib.ui;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.utilities.GuiUtilities;
import net.lanmerex.utilities.IceDialog;

public class AttributeEditorFrame extends IceDialog implements ActionListener
{
	private Vector<JTextField> textFields = new Vector<JTextField>();
	JButton okButton = new JButton("OK");
	int attributeCount = 0;
	private Vector<Attribute> attributes = new Vector<Attribute>();
	private Vector<String> attributeKeys = new Vector<String>();
	private TypeableEntity entity;

	/**
	 * keys and newAttributes must be index-aligned, with newAttributes at least as long as keys;
	 * elements are cast to String and Attribute.
	 */
	public AttributeEditorFrame(JFrame frame, Vector keys, TypeableEntity entity, Vector newAttributes)
	{
		super(frame, "Attribute editor - Option:" + entity.getCurrentOption().getId(), true);

		attributeCount = keys.size();
		// Height is 20 pixels per row plus 80, so three keys give a 500x140 dialog.
		setSize(500, attributeCount * 20 + 80);
		GuiUtilities.setLocationToCenter(this);
		this.entity = entity;

		// The extra grid row holds the OK button, which takes the left cell of the last row.
		getContentPane().setLayout(new GridLayout(attributeCount + 1, 2));

		for(int currentKey = 0; currentKey < attributeCount; currentKey++)
		{
			String key = (String) keys.elementAt(currentKey);
			Attribute newAttribute = (Attribute) newAttributes.elementAt(currentKey);
			attributeKeys.add(key);
			String label = key;
			
			Attribute attribute = entity.getAttributeObject(key);

			if(attribute == null)
			{
				label = "Adding new attribute: " + key;
				entity.getCurrentOption().addAttribute(newAttribute);
				attribute = newAttribute;
			}
			// For a missing key the newly added attribute is stored, so actionPerformed writes its
			// edited value.
			attributes.add(attribute);
			
			String valueAsString = attribute.getValueAsString();

			getContentPane().add(new JLabel(label));
			JTextField textField = new JTextField(40);
			textFields.add(textField);
			getContentPane().add(textField);
			textField.setText(valueAsString);
		}

		getContentPane().add(okButton);
		okButton.addActionListener(this);
	}

	
	public void actionPerformed(ActionEvent actionEvent)
	{
		for(int i = 0; i < attributeCount; i++)
		{
			String newValue = textFields.elementAt(i).getText();
			Attribute attribute = attributes.elementAt(i);
			// Unchanged text is skipped, so setCurrentValueAsString runs only for edited fields.
			if(attribute != null && !attribute.getValueAsString().equals(newValue))
			{
				String key = attributeKeys.elementAt(i);
				attribute.setCurrentValueAsString(newValue);
			}
		}

		// Hides the dialog once every edit has been written.
		setVisible(false);
	}

}
