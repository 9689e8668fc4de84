/*
 * Shows an attribute's allowed values in a combo box. Once a listener is attached, each new
 * selection is checked by the attribute framework before it is reported, and a rejected one is
 * reverted.
 */
package com.dalmedex.icebox.icecore.kingmaker.ui.displayComponents;

import com.dalmedex.icebox.icecore.nonvisibles.framework.AttributeConversationError;
import com.dalmedex.icebox.icecore.nonvisibles.framework.IceEntityAttributeFramework;
import com.dalmedex.icebox.icecore.nonvisibles.ui.attributes.AttributeDisplayComponentListener;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

import net.lanmerex.icelib.main.attributes.Attribute;

@SuppressWarnings("serial")
public class ComboBoxDisplayComponent extends JComboBox implements CustomizationEditorAttributeComponent {
	private Attribute attribute;
	private String previousText;
	private Component owner;

	public ComboBoxDisplayComponent( Component owner, Attribute attribute, List<String> values ) {
		super();
		this.owner = owner;
		this.attribute = attribute;
		// The first value becomes the starting text, matching the item a DefaultComboBoxModel
		// selects by default. An empty list throws IndexOutOfBoundsException.
		previousText = values.get( 0 );
		setModel( new DefaultComboBoxModel( values.toArray() ) );
	}

	@Override
	public Attribute getAttribute( ) {
		return attribute;
	}

	@Override
	public String getValue( ) {
		return getSelectedItem().toString();
	}

	@Override
	public void attachListener( final AttributeDisplayComponentListener listener ) {
		addActionListener( new ActionListener() {

			@Override
			public void actionPerformed( ActionEvent e ) {
				String newText = getValue().trim();
				if ( !newText.equals( previousText ) ) {
					AttributeConversationError error = IceEntityAttributeFramework.testAttributeValue( attribute, attribute.getAttributeProxy(), newText );
					if ( error != null ) {
						error.display( owner );
						// Reverting fires the action again, but the text then matches
						// previousText, so the handler does nothing more.
						setSelectedItem( previousText );
					} else {
						previousText = newText;
						listener.doAction();
					}

				}

			}

		} );
	}

}
