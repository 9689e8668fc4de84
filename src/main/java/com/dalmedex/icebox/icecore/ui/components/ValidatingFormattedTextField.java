/*
 * Formatted text field that re-validates its text on every edit and sets the background and
 * tooltip from a validator's result. The given format is wrapped in ParseAllFormat, so text counts
 * as a parsed value only if all of it parses; otherwise the validator sees the raw string. Typed
 * text is kept when focus leaves, setValue refuses values the formatter can't render, and a focus
 * listener puts the caret back after focus is gained.
 */
package com.dalmedex.icebox.icecore.ui.components;

import com.dalmedex.icebox.icecore.libraries.system.validation.ValidationResult;

import java.awt.Color;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.text.Format;
import java.text.ParseException;
import java.util.function.Function;

import javax.swing.JFormattedTextField;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class ValidatingFormattedTextField extends JFormattedTextField
{
	private static final long serialVersionUID = 1L;
	private static final Color ERROR_BACKGROUND_COLOR = new Color(255, 215, 215);
	private static final Color ERROR_FOREGROUND_COLOR = null;
	
	private final Function<Object, ValidationResult> validator;
	/**
	 * Look-and-feel colors saved by updateUI and restored when the content becomes valid again.
	 */
	private Color backgroundColor;
	private Color foregroundColor;
	
	public ValidatingFormattedTextField(Format format)
	{
		this(format, null);
	}
	
	public ValidatingFormattedTextField(Format format, Function<Object, ValidationResult> validator)
	{
		super(new ParseAllFormat(format));
		
		this.validator = validator;

		// PERSIST neither commits nor reverts the text on focus loss, so invalid input stays
		// visible with its error background.
		setFocusLostBehavior(JFormattedTextField.PERSIST);
		initHandlers();
	}

	private void initHandlers()
	{
		getDocument().addDocumentListener(new DocumentListener()
		{
			public void insertUpdate(DocumentEvent e)
			{
				updateBackground();
			}
			
			public void removeUpdate(DocumentEvent e)
			{
				updateBackground();
			}
			
			public void changedUpdate(DocumentEvent e)
			{
				updateBackground();
			}
		});
		addFocusListener(new MousePositionCorrectorListener());
	}
	
	private void updateBackground()
	{
		final ValidationResult result = validateContent();
		if (ERROR_BACKGROUND_COLOR != null)
		{
			setBackground(result.isValid() ? backgroundColor : ERROR_BACKGROUND_COLOR);
		}
		if (ERROR_FOREGROUND_COLOR != null)
		{
			setForeground(result.isValid() ? foregroundColor : ERROR_FOREGROUND_COLOR);
		}
		setToolTipText(result.getErrorMessage());
	}
	
	@Override
	public void updateUI()
	{
		super.updateUI();
		// JTextComponent's constructor calls updateUI, so these colors are captured before any
		// validation and again after each look-and-feel change.
		backgroundColor = getBackground();
		foregroundColor = getForeground();
	}
	
	private ValidationResult validateContent()
	{
		if (validator != null)
		{
			Object value = getText(); 
			final JFormattedTextField.AbstractFormatter formatter = getFormatter();
			if (formatter != null)
			{
				try
				{
					// With a number format, "12" gives a parsed number, but "12a" fails because
					// ParseAllFormat rejects the unread "a", so the validator gets the string
					// "12a".
					value = formatter.stringToValue(getText());
				}
				catch (ParseException e1)
				{
					// Unparseable text is validated as the raw text
				}
			}
			return validator.apply(value);
		}
		else
		{
			return ValidationResult.VALID;
		}
	}
	
	@Override
	public void setValue(Object value)
	{
		boolean setValue = true;
		try
		{
			final JFormattedTextField.AbstractFormatter formatter = getFormatter();
			if (formatter != null)
			{
				// Used only as a check: a value the formatter can't turn into text is rejected,
				// leaving the field unchanged and only refreshing its error state.
				formatter.valueToString(value);
			}
		}
		catch (ParseException ex)
		{
			setValue = false;
			updateBackground();
		}
		
		if (setValue)
		{
			int oldCaretPosition = getCaretPosition();
			super.setValue(value);
			// Clamped because setCaretPosition rejects positions past the end, e.g. a caret at 5
			// with new text "12" moves to 2.
			setCaretPosition(Math.min(oldCaretPosition, getText().length()));
		}
	}
	
	@Override
	protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed)
	{
		// When the text is valid, Enter is still processed here but reported as unhandled, so
		// bindings on ancestor components also get it; invalid text keeps the field's own result.
		if (validateContent().isValid())
			return super.processKeyBinding(ks, e, condition, pressed) && ks != KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
		else
			return super.processKeyBinding(ks, e, condition, pressed);
	}
	
	private static class MousePositionCorrectorListener extends FocusAdapter
    {
        @Override
        public void focusGained(final FocusEvent e)
        {
            final JTextField textComponent = ((JTextField) e.getSource());
            final int dot = textComponent.getCaret().getDot();
            final int mark = textComponent.getCaret().getMark();
            if (textComponent.isEnabled() && textComponent.isEditable())
            {
                SwingUtilities.invokeLater(() ->
                {
                    // Deferred so it runs after the other focus handling. A caret with no
                    // selection is put back where it was when focus arrived, and an existing
                    // selection is left alone.
                    if (dot == mark)
                    {
                        textComponent.getCaret().setDot(dot);
                    }
                });
            }
        }
    }
}
