package net.lanmerex.icelib.ui.dataEditor.dialogs;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.ui.dataEditor.searchview.ConcreteOptionSearchView;
import net.lanmerex.icelib.ui.dataEditor.searchview.SearchView;
import net.lanmerex.utilities.IceDialog;
import net.lanmerex.utilities.IceOptionPane;

/**
 * Allows the user to reparent a concrete option to the specified level.
 */
public class OptionReparentDialog extends IceDialog
{
    // Data Widgets
	protected JLabel optionId;
	/**
	 * The ID is shown in a label, so it can only be set through the Change search, never typed in.
	 */
	protected JButton changeButton;
	protected JTextField level;
 
    // Button Widgets
	protected JButton okButton;
	protected JButton cancelButton;

    // Tracks whether the user pressed ok
	protected boolean okSelected;
	
	// Event handler
	protected EventHandler eventHandler = new EventHandler();
	

    /**
	 * Creates a modal dialog without a title.
	 */
	public OptionReparentDialog() {
		this(null, "");
	}
	
	/**
	 * Creates a modal dialog with the specified title.
	 * @param parent 			The parent of the dialog	
	 * @param title  			Sets the text of the dialog title
	 */
	public OptionReparentDialog(Frame parent, String title) {
		super(parent, title, true);
	
   		// Setup constraints
		Insets   insets = new Insets(5, 5, 5, 5);
		GridBagConstraints constraints = new GridBagConstraints();
		GridBagLayout gridBag = new GridBagLayout();
		
		// Setup grid bag layout manager
		double rowWeights[] = {.33, .33, .34};
		gridBag.rowWeights = rowWeights;
		int rowHeights[] = {30, 30, 30};
		gridBag.rowHeights = rowHeights;
		double columnWeights[] = {.25, .5, .25};
		gridBag.columnWeights = columnWeights;
		int columnWidths[] = {50, 100, 50};
		gridBag.columnWidths = columnWidths;
		this.setLayout(gridBag);
		
		// Add option id label and text field
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.EAST;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.insets = insets;
		this.add(new JLabel("ID:"), constraints);
		
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.gridx = 1;
		constraints.gridy = 0;
		constraints.insets = insets;
		optionId = new JLabel();
		this.add(optionId, constraints);

		// Add change button
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.CENTER;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.gridx = 2;
		constraints.gridy = 0;
		constraints.insets = insets;
		changeButton = new JButton("Change");
		changeButton.addActionListener(eventHandler);
		this.add(changeButton, constraints);
		
		// Add level label and text field
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.EAST;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.gridx = 0;
		constraints.gridy = 1;
		constraints.insets = insets;
		this.add(new JLabel("Level:"), constraints);
		
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.gridx = 1;
		constraints.gridy = 1;
		constraints.insets = insets;
		// The default "-1" is an integer, so it passes validation unchanged.
		level = new JTextField("-1");
		this.add(level, constraints);

		// Add OK button
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.CENTER;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.gridx = 0;
		constraints.gridy = 2;
		constraints.insets = insets;
		okButton = new JButton("OK");
		okButton.addActionListener(eventHandler);
		this.add(okButton, constraints);
		
		// Add cancel button
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.CENTER;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.gridx = 2;
		constraints.gridy = 2;
		constraints.insets = insets;
		cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(eventHandler);
		this.add(cancelButton, constraints);
	}
	
	/**
	 * Allows the user to hide / show the dialog.
	 * @param visible True to make the dialog visible.  False otherwise.
	 */
	public void setVisible(boolean visible) {
		// A previous OK is cleared on each showing, so closing the window reads as cancelled.
		if (visible == true)
			okSelected = false;
		
		super.setVisible(visible);
	}	

	
	/**
	 * Determines whether the user clicked OK.
	 * @return True if the user clicked ok and false otherwise.
	 */
	public boolean isOkSelected() {
		return okSelected;
	}

    /**
     * Returns the Concrete Option ID text
     * @return The Concrete Option ID
     */
    public String getOptionId()
    {
    	// This is empty until an option has been picked, and validation rejects that case.
    	return optionId.getText();
    }
    
    /**
     * Returns the Level text
     * @return The new Level
     */
    public String getLevel()
    {
    	// The level is returned as raw text. It has been checked as an int only when OK was
    	// accepted, so the caller still parses it itself.
    	return level.getText();
    }   
	/**
	 * Event handler for this dialog
	 */
	protected class EventHandler implements ActionListener
	{
		public void actionPerformed(ActionEvent evt) {
			if (evt.getSource() == changeButton) {
                changeOption();
			} else if (evt.getSource() == okButton) {
				//set the okSelected boolean which can be accessed outside of this dialog
                if(validateInput()){
					okSelected = true;
					setVisible(false);
                }
			} else if (evt.getSource() == cancelButton) {
				okSelected = false;
				setVisible(false);
			}
		}
	
        /**
         * Validate the dialog input
         * @return True if valid.
         */
        protected boolean validateInput()
        {
			// Check the concrete option id
            if(getOptionId().length()==0){
                // The outer dialog is used as the parent rather than the inner handler, which is
                // not a component.
                IceOptionPane.showMessageDialog(OptionReparentDialog.this,
                                                "An Option must be selected",
                                                "Error",
                                                JOptionPane.ERROR_MESSAGE);
                return false;
            }
			// Check the level
            try{
				// The parsed value is discarded, since this is only a check. Surrounding spaces,
				// decimals and values outside the int range all fail it.
				Integer.parseInt(getLevel());
            }
            catch (NumberFormatException e) {
                IceOptionPane.showMessageDialog(OptionReparentDialog.this,
                                            "The level specified is invalid.  Please enter an integer.",
                                            "Error",
                                            JOptionPane.ERROR_MESSAGE);
                return false;
            }

            return true;              
        }

        protected void changeOption(){
			ConcreteOptionSearchView aView = new ConcreteOptionSearchView();
			SearchView.showView(aView, "Select Option", "*", null);	
			// If nothing is picked the result is null, and the previously chosen ID is kept.
			OptionObject aOpt = aView.getOptionPicked();
			if( aOpt != null ){
				optionId.setText( aOpt.getId());
			}
		}
	}
}
