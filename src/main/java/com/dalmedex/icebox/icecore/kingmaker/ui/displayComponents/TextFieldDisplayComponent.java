/*
 * A text field editor for an attribute that validates and commits its text when Enter is pressed
 * or focus is lost. attachListener adds the key and focus listeners, and the appliedChange flag
 * keeps the focus loss that follows Enter from applying the same edit twice. applyChange compares
 * the unit-converted text with the attribute's current string, then either reports a conversion
 * error and restores the text, or notifies the listener.
 */
package com.dalmedex.icebox.icecore.kingmaker.ui.displayComponents;

import com.dalmedex.icebox.icecore.nonvisibles.framework.AttributeConversationError;
import com.dalmedex.icebox.icecore.nonvisibles.framework.IceEntityAttributeFramework;
import com.dalmedex.icebox.icecore.nonvisibles.ui.attributes.AttributeDisplayComponentListener;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JTextField;

import net.lanmerex.icelib.main.attributes.Attribute;

public class TextFieldDisplayComponent extends JTextField implements CustomizationEditorAttributeComponent {

	private Attribute attribute;
	private Component owner;
	/**
	 * Set by Enter and cleared by any other key and at each focus loss. So pressing Enter then
	 * tabbing away applies the edit once, while typing after Enter makes the next focus loss apply
	 * again.
	 */
	private boolean appliedChange = false;
	
	public TextFieldDisplayComponent(final Component parent, Attribute attribute, String value) {
		super();
		this.owner=parent;
		this.attribute = attribute;
		setText(value);
		setToolTipText(value);
		setCaretPosition(0);
	}
	
	@Override
	public Attribute getAttribute() {
		return attribute;
	}

	@Override
	public String getValue() {
		// The text is trimmed and passed through the attribute's measurement-unit conversion, so
		// comparisons and callers see the converted value, not the raw text.
		return attribute.convertValueBasedOnMeasurementUnit(getText().trim());
	}
	
	@Override
	public void attachListener(final AttributeDisplayComponentListener listener) {
		// Each call adds another key and focus listener pair, so calling it twice would apply and
		// report every change twice.
		addKeyListener(new KeyListener() {
			
			@Override
			public void keyTyped(KeyEvent e) {
				//ignored
			}
			
			@Override
			public void keyReleased(KeyEvent e) {
				//ignored
			}
			
			@Override
			public void keyPressed(KeyEvent e) {
				if(e.getKeyCode() == KeyEvent.VK_ENTER) {
					appliedChange=true;
					applyChange(listener);
				} else {
					appliedChange=false;
				}
			}
		});
		addFocusListener(new FocusListener() {
			
			@Override
			public void focusLost(FocusEvent e) {
				if(!appliedChange) {
					applyChange(listener);
				}
				appliedChange=false;
			}
			
			@Override
			public void focusGained(FocusEvent e) {
				//ignored
			}
		});
	}
	
	public void applyChange(AttributeDisplayComponentListener listener) {
		String newValue = getValue();
		String originalValue = attribute.getValueAsString();
		// Only a changed value is validated. An unchanged one still has its text rewritten.
		if (!newValue.equals(originalValue)) {
			AttributeConversationError error =
					IceEntityAttributeFramework.testAttributeValue(attribute, attribute.getAttributeProxy(), newValue);
			// On error the listener is not called. The text reverts to the editor form, while the
			// tooltip gets getValueAsString, which may be formatted differently.
			if (error != null) {
				error.display(owner);
				setText(attribute.getValueAsStringForEditor());
				setToolTipText(originalValue);
			} else {
				// applyChange itself writes nothing to the attribute. The listener is notified and
				// can read the new value through getValue.
				listener.doAction();
			}
		} else {
			//reset to force correct conversation to measurement unit
			setText(attribute.getValueAsStringForEditor());
		}
	}
}
