/*
 * Edits a file-path attribute through a text field and a "..." button that runs the supplied
 * chooser action. A chosen file puts its name in the field, but getValue returns its absolute
 * path, or the trimmed field text when no file was chosen. After a pick, update checks the new
 * value with the attribute framework. It either reports the value to the listener or restores the
 * previous text.
 */
package com.dalmedex.icebox.icecore.kingmaker.ui.displayComponents;

import com.dalmedex.icebox.icecore.nonvisibles.framework.AttributeConversationError;
import com.dalmedex.icebox.icecore.nonvisibles.framework.IceEntityAttributeFramework;
import com.dalmedex.icebox.icecore.nonvisibles.ui.attributes.AttributeDisplayComponentListener;

import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.lanmerex.icelib.main.attributes.Attribute;

/**
 * A composite component that contains a text field and "..." button that makes
 * it easier to add a file path
 */
public class FileSelectionDisplayComponent extends JPanel implements CustomizationEditorAttributeComponent {
	private static final long serialVersionUID = 3091912419368768696L;
	private JTextField textField;
	private JButton fileSelectButton;
	private AttributeDisplayComponentListener listener;
	private Attribute attribute;
	/**
	 * When set, this takes precedence over the field text in getValue; a failed check clears it.
	 */
	private File chosenFile;
	private String previousText;

	private Frame owner;

	public FileSelectionDisplayComponent( final Component parent, final Attribute attribute, String startingValue, final FileSelectionFileChooserAction action ) {
		super();
		this.attribute = attribute;
		setLayout( new GridBagLayout() );
		textField = new JTextField( startingValue );
		textField.setToolTipText( startingValue );
		previousText = startingValue;
		fileSelectButton = new JButton( "..." );
		fileSelectButton.addActionListener( new ActionListener() {

			@Override
			public void actionPerformed( ActionEvent e ) {
				// Only this button path calls update, so text typed into the field is read by
				// getValue but triggers no check and no listener call.
				chosenFile = action.showFileChooser();
				if ( chosenFile != null ) {
					textField.setText( chosenFile.getName() );
					textField.setToolTipText( chosenFile.getName() );
					update();
				}
			}
		} );
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.anchor = GridBagConstraints.FIRST_LINE_START;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 1;
		constraints.gridx = 0;
		add( textField, constraints );
		constraints.gridx = 1;
		constraints.weightx = 0;
		constraints.fill = GridBagConstraints.NONE;
		add( fileSelectButton, constraints );
		// Putting the caret at 0 keeps the start of a long value in view.
		textField.setCaretPosition( 0 );


	}

	public List<Component> getComponentsForTabOrder( ) {
		List<Component> orderedComponents = new ArrayList<Component>();
		// A non-editable field yields an empty list, which leaves both parts out of the tab order.
		if ( textField != null && textField.isEditable() ) {
			orderedComponents.add( textField );
			orderedComponents.add( fileSelectButton );
		}
		return orderedComponents;
	}


	@Override
	public void attachListener( AttributeDisplayComponentListener listener ) {
		this.listener = listener;
	}

	/**
	 * With no listener attached, nothing is checked or stored, and the panel is only redrawn.
	 * Otherwise the value is compared with previousText, so picking the same file twice reports it
	 * only once.
	 */
	private void update( ) {
		if ( listener != null ) {
			String newText = getValue().trim();
			if ( !newText.equals( previousText ) ) {
				AttributeConversationError error = IceEntityAttributeFramework.testAttributeValue( attribute, attribute.getAttributeProxy(), newText );
				if ( error != null ) {
					error.display( owner );
					// Clearing chosenFile makes getValue fall back to the restored field text.
					chosenFile = null;
					textField.setText( previousText );
					textField.setToolTipText( previousText );
				} else {
					previousText = newText;
					listener.doAction();
				}

			}
		}
		validate();
		repaint();

	}

	@Override
	public Attribute getAttribute( ) {

		return attribute;
	}

	@Override
	public String getValue( ) {
		if ( chosenFile != null )
			return chosenFile.getAbsolutePath();
		return textField.getText().trim();
	}

}
