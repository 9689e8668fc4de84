/*
 * Shows a string attribute as a read-only prompt field beside a text field that starts with the
 * aspect's string value for the attribute's key. Edits are applied only when tryToApplyValue hands
 * the trimmed text to the framework, whose error result it returns. Only an editable attribute
 * makes the text field editable and puts it in the tab order.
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
import net.lanmerex.icelib.main.attributes.StringAttribute;

public class StringAttributeDisplayComponent extends AttributeDisplayComponent {

	private JTextField label;
	private JTextField textField;
	private static final int DEFAULT_LABEL_SIZE = 20;
	
	public StringAttributeDisplayComponent(IceAttributesProvisoryAspect aspect2, StringAttribute attribute, int defaultTextColumns, Color backgroundColor) {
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
		// The columns are defaultTextColumns minus the label's 20, so 60 gives 40. A
		// defaultTextColumns below 20 gives a negative count, which JTextField refuses.
		textField = new JTextField(sValue, defaultTextColumns - DEFAULT_LABEL_SIZE); 
		
		add(label, BorderLayout.WEST);
		add(textField, BorderLayout.CENTER);
		
		if(attribute.isEditable()) {
			textField.setEditable(true);
		} else {
			textField.setEditable(false);
			// A locked field takes the caller's background colour, so it looks like the label.
			textField.setBackground(backgroundColor);
		}
	}

	public AttributeConversationError tryToApplyValue() {
		// Because of the trim, leading or trailing spaces in a string value never reach the
		// framework: "  abc " is sent as "abc".
		return IceEntityAttributeFramework.tryToApplyValue(getAspect(), getAttribute(), textField.getText().trim());
	}

	@Override
	public List<Component> getComponentsForTabOrder() {
		List<Component> l = new ArrayList<Component>();
		if(textField != null && textField.isEditable()) {
			l.add(textField);
		}
		return l;
	}

}
