/*
 * Modal dialog that asks for one text value and loops until the user cancels or enters text that
 * MeasurementUtility validates and parses to a number within [minValue, maxValue]. Every
 * constructor calls init, which ends in setVisible(true) on the modal dialog, so construction
 * blocks until it closes. Afterwards, getUserEntry gives the trimmed text (null after a cancel)
 * and getUserInput gives the parsed number.
 */
package net.lanmerex.utilities;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

public class InputDialog extends IceDialog
{
	
	private String userEntry = null;
	private IceOptionPane optionPane;
    Object value = null;
    /**
     * Float.MIN_VALUE is the smallest positive float, so with the default bounds zero and negative
     * inputs fail the range check.
     */
    private float minValue = Float.MIN_VALUE;
    private float maxValue = Float.MAX_VALUE;
    private float userInput = 0.0f;

	public InputDialog(Dialog parent, String title, String label, String defaultValue) {

		super(parent, title, true);	
		init(title, label, defaultValue);
	}

	public InputDialog(JFrame parent, String title, String label, String defaultValue) {

		super(parent, title, true);	
		init(title, label, defaultValue);
	}
	
	public InputDialog(Frame parent, String title, String label, String defaultValue, float minValue, float maxValue) {

		super(parent, title, true);	
        this.minValue = minValue;
        this.maxValue = maxValue;
		init(title, label, defaultValue);
	}

	public void init(String title, String label, String defaultValue)
	{
		setTitle(title);

		optionPane = new IceOptionPane(
				label,
				JOptionPane.PLAIN_MESSAGE,
				JOptionPane.OK_CANCEL_OPTION, null);
		
		optionPane.setWantsInput(true);
		optionPane.setInitialSelectionValue(defaultValue);

		setContentPane(optionPane);

		optionPane.addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent e) {
				String prop = e.getPropertyName();
				
				//if cancel was pressed, close dialog
								
				if (e.getSource() == optionPane
						&& (JOptionPane.VALUE_PROPERTY.equals(prop) || JOptionPane.INPUT_VALUE_PROPERTY
								.equals(prop))) {
					
                    Object ret = optionPane.getValue();

					// A null value comes from closing the window without pressing a button, and it
					// is handled like Cancel.
					if ( ret == null){
						userEntry = null;
						cancel();
						return;
					}
					else if(ret != null)
					{
						//check for the cancel button
						if(ret instanceof Integer)
						{
							int n = Integer.valueOf(ret + "");
							if(n == JOptionPane.CANCEL_OPTION)
							{
								userEntry = null;
								cancel();
								return;
							}
						}
					}
					
					// 0 is JOptionPane.OK_OPTION.
					if(ret.equals(new Integer(0))){
						value = optionPane.getInputValue();
						// Resetting the value to UNINITIALIZED_VALUE lets the next press of OK
						// fire a fresh VALUE_PROPERTY change. Without it, a repeated identical
						// value would raise no event.
						optionPane.setValue(JOptionPane.UNINITIALIZED_VALUE);												
						
						if (!isValid(value)) {
							IceOptionPane.showMessageDialog(InputDialog.this,							
									"Sorry, \"" + value + "\" isn't a valid response.\n", "Try again",
									JOptionPane.ERROR_MESSAGE);
							optionPane.setValue(JOptionPane.UNINITIALIZED_VALUE);
							// The rejected text is put back for editing unless it starts with "0".
							if(!value.toString().startsWith("0"))
								optionPane.setInitialSelectionValue(value);
							// Shows the modal dialog again for another attempt.
							setVisible(true);		
						} else {
							reset();
						}
					}
				}
			}
		});

		

		//escape action		
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
				KeyStroke.getKeyStroke("ESCAPE"), "escape");

		getRootPane().getActionMap().put("escape", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				// hit escape key
				userEntry = null;

				cancel();

				
			}
		});		

		pack();
		GuiUtilities.setLocationToCenter(this);
		setResizable(false);
		setModal(true);

		setVisible(true);
	}

	private void cancel() {
		// Disposing ends the blocking setVisible call in init, which lets the constructor return.
		dispose();
		value = null;
	}

	public void reset() {		
		
		// This is reached only after isValid accepted value, so value is the non-null String the
		// user entered.
		userEntry = value.toString().trim();
		
		cancel();

	}

	public String getUserEntry() {
		return userEntry;
	}

	public boolean isValid(Object input) {
		String input2 = (String)input;
		boolean valid = MeasurementUtility.validate(input2, null);
		if(valid)
			userInput = (float) MeasurementUtility.parseUnitToDouble(input2); 
		if (!valid || 
                userInput < minValue ||
                userInput > maxValue) {                     
			return false;
		}
		return true;		
	}	
    public float getUserInput() {
        return userInput;
    }

}
