/*
 * Shows a float attribute as a read-only prompt field to the west of a text field filled from the
 * aspect's string value for the attribute's key. Typed text changes nothing until tryToApplyValue
 * passes it, trimmed, to the framework and returns the framework's error result. The text field is
 * editable, and so in the tab order, only when the attribute is editable.
 */
package com.dalmedex.icebox.icecore.nonvisibles.ui.attributes;

import com.dalmedex.icebox.icecore.aspects.IceAttributesProvisoryAspect;
import com.dalmedex.icebox.icecore.nonvisibles.framework.AttributeConversationError;
import com.dalmedex.icebox.icecore.nonvisibles.framework.IceEntityAttributeFramework;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextField;

import net.lanmerex.icelib.main.AttributeUtilities;
import net.lanmerex.icelib.main.attributes.FloatAttribute;

public class FloatAttributeDisplayComponent extends AttributeDisplayComponent {

	private JTextField label;
	private JTextField textField;
	private static final int DEFAULT_LABEL_SIZE = 20;
	
	public FloatAttributeDisplayComponent(IceAttributesProvisoryAspect aspect2, FloatAttribute attribute, int defaultTextColumns, Color backgroundColor) {
		super(aspect2, attribute);
			
		BorderLayout bfl = new BorderLayout();
		bfl.setHgap(0);
		bfl.setVgap(0);
		
		setLayout(bfl);		
		
		String sValue = aspect2.stringValue(attribute.getKey());
		
		label = new JTextField( AttributeUtilities.getPrompt(attribute), DEFAULT_LABEL_SIZE);
		label.setBackground(backgroundColor);
		label.setEditable(false);
		
		label.setMaximumSize(new Dimension(DEFAULT_LABEL_SIZE, DEFAULT_LABEL_SIZE));
		// The value field gets the columns left after the label's 20. A defaultTextColumns of 50
		// gives 30 columns, and any value below 20 gives a negative count that JTextField rejects.
		textField = new JTextField(sValue, defaultTextColumns - DEFAULT_LABEL_SIZE); 
		
		add(label, BorderLayout.WEST);
		add(textField, BorderLayout.CENTER);
		
		if(attribute.isEditable()) {
			textField.setEditable(true);
		} else {
			textField.setEditable(false);
			textField.setBackground(backgroundColor);
		}
	}

	public AttributeConversationError tryToApplyValue() {
		// Surrounding whitespace is dropped first, so "  1.5 " reaches the framework as "1.5".
		return IceEntityAttributeFramework.tryToApplyValue(getAspect(), getAttribute(), textField.getText().trim());
	}

	@Override
	public List<Component> getComponentsForTabOrder() {
		List<Component> l = new ArrayList<Component>();
		// A read-only attribute yields an empty list, so the field is skipped when tabbing.
		if(textField != null && textField.isEditable()) {
			l.add(textField);
		}
		return l;
	}

}
