package net.lanmerex.icelib.ui;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.AbstractAction;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icelib.main.commandmodules.SetMeasurementUnitsCommand;
import net.lanmerex.utilities.GuiUtilities;
import net.lanmerex.utilities.IceDialog;
import net.lanmerex.utilities.MeasurementUtility;

/**
 * This dialog will set the measurement unit and precision for a given solution. 
 */
public class SetMeasurementUnitDialog extends IceDialog{

	/**
	 * OK and Cancel share buttonAction, which tells them apart by event source, so these must stay
	 * the same instances that get the listener.
	 */
	private JButton okButton = new JButton ("OK");
	private JButton cancelButton = new JButton ("Cancel");
	private JComboBox cboMeasurementType, cboPrecision;
	/**
	 * Holds the last text written to lblOutput by updateSampleOutput.
	 */
	private String sampleOutput = "";
	private JLabel lblOutput = new JLabel(sampleOutput);
	
	private JPanel fieldPanel = new JPanel();
	/**
	 * Indexed by unit index: slot i holds the precision index chosen for unit i, so switching
	 * units and back restores that unit's precision.
	 */
	private int[] preciseSetting = MeasurementUtility.getPreciseSetting();
	
	private AbstractAction buttonAction = new AbstractAction ("Set Measurement") {

		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent e) {

			// The indexes are read inside executeTask, when the queued task runs, not when OK is
			// clicked. The dialog is only hidden, so its combo boxes can still be read then.
			if (e.getSource() == okButton) {
				ICEEventQueue.scheduleEvent(new IceQueueExecutable() {
					@Override
					public void executeTask() {
						new SetMeasurementUnitsCommand(IceBoxApp.getCurrentSolution(), false, 
								cboMeasurementType.getSelectedIndex(),
								cboPrecision.getSelectedIndex()).scheduleExecute(null);
				}});
			}
			
			// Reached for both buttons. Cancel applies nothing and just hides the dialog.
			setVisible(false);
		}
	
	};
	
	private ItemListener unitItemListener = new ItemListener() {
	
		@Override
		public void itemStateChanged(ItemEvent event) {
			
			/*
			 * initialize the precision selection box to the current setting.
			 * Also, update the updateSampleOutput of the measurement.
			 */
			
			if(event.getStateChange() == ItemEvent.SELECTED){
				
				/* update precision setting */
				int index = cboMeasurementType.getSelectedIndex();
				// The precision list is rebuilt before the sample is redrawn, so the sample uses
				// the new unit's precision index.
				initPreciseComboBox(index);
				updateSampleOutput();
			}
		}
	};

	private ItemListener preciseItemListener = new ItemListener() {
		
		@Override
		public void itemStateChanged(ItemEvent event) {
			
			/* update the index of the current setting */
			if(event.getStateChange() == ItemEvent.SELECTED){
				
				/* update precision setting */
				int index = cboPrecision.getSelectedIndex();
				int unitIndex = cboMeasurementType.getSelectedIndex();
				// unitIndex must be a valid slot in preciseSetting. The choice is stored per unit
				// so initPreciseComboBox can restore it later.
				preciseSetting[unitIndex] = index;
				updateSampleOutput();
				
			}
		}
	};

	public SetMeasurementUnitDialog(JFrame owner, boolean modal){
		// The dialog is always modal. The modal argument only decides, at the end, whether it is
		// shown.
		super(owner,"Setting Measurement Unit", true);
		setSize(300, 200);
		GuiUtilities.setLocationToCenter(this);
		initComponents();
		setResizable(false);
		// When shown, a modal dialog blocks here until it is hidden, so the following line runs
		// only after that.
		setVisible(modal);
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
	}
	
	/**
	 * This method initializes this class.
	 */
	private void initComponents(){
		
		/* initialize local objects */		
		JPanel buttonPanel = new JPanel();		
		JLabel lblMeasureType = new JLabel ("Measurement Type: ");
		JLabel lblPrecision = new JLabel ("Precision Setting: ");
		JLabel lblSample = new JLabel ("Sample Output: ");
		
		/* create the combobox with an index */
		cboMeasurementType = new JComboBox
							(MeasurementUtility.getMeasurementUnitNames());
		// The initial selection is set before the listener is attached, so it does not trigger
		// unitItemListener.
		cboMeasurementType.setSelectedIndex(MeasurementUtility.getUnitIndex());		
		cboMeasurementType.addItemListener(unitItemListener);
		
		// The first list comes from the no-argument getPrecisionDesc. A unit change replaces it
		// with the list for that unit.
		cboPrecision = new JComboBox(MeasurementUtility.getPrecisionDesc());
		
		/* default to the last viable setting */
		cboPrecision.setSelectedIndex(MeasurementUtility.getCurrentPrecisionSetting());
		cboPrecision.addItemListener(preciseItemListener);

		/* add the labels and components to the gui with the help 
		 * of the grid bag layout. 
		 */
		final GridBagLayout gridBagLayout = new GridBagLayout();
		// Column 0 is a 10 px left margin. Labels go in column 1 and controls in column 2.
		gridBagLayout.columnWidths = new int[] {10, 100, 100};
        gridBagLayout.columnWeights = new double[] {0.0, 0.0, 0.0};
        // Seven 15 px rows. Only rows 1, 3 and 6 hold components, and the rest are empty spacers.
        gridBagLayout.rowHeights = new int[] {15, 15, 15, 15, 15, 15, 15};
        gridBagLayout.rowWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0};
       
        fieldPanel.setLayout(gridBagLayout);
		final GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		fieldPanel.add(lblMeasureType, gridBagConstraints);
		
		gridBagConstraints.gridx = 2;
		fieldPanel.add(cboMeasurementType, gridBagConstraints);
		
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 3;
		fieldPanel.add(lblPrecision, gridBagConstraints);
		
		gridBagConstraints.gridx = 2;
		fieldPanel.add(cboPrecision, gridBagConstraints);

		/* initialize the sample output label and add it to field panel */
		updateSampleOutput();	
		
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 6;
		fieldPanel.add(lblSample, gridBagConstraints);
		
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 6;
		fieldPanel.add(lblOutput, gridBagConstraints);
		
		okButton.addActionListener(buttonAction);
		cancelButton.addActionListener(buttonAction);
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add (fieldPanel, BorderLayout.CENTER);
		getContentPane().add (buttonPanel, BorderLayout.SOUTH);
		
	}
	
	private void initPreciseComboBox(int index){
		/* create a model for the combo box */
		DefaultComboBoxModel model = new DefaultComboBoxModel(
                MeasurementUtility.getPrecisionDesc(index));
		
		/* set the model to the combo box */
        cboPrecision.setModel(model);
        
        /* change the selected index to the corresponding index */
        cboPrecision.setSelectedIndex(preciseSetting[index]);
	}
	
	/**
	 * Update sample output of the measurement.
	 */
	private void updateSampleOutput(){		

		// The global unit and precision are saved, set to the dialog's choices for formatting, and
		// then restored. Nothing is applied until OK runs the command.
		int index = MeasurementUtility.getUnitIndex();
		int pindex = MeasurementUtility.getCurrentPrecisionSetting();
		MeasurementUtility.setUnitIndex(cboMeasurementType.getSelectedIndex());
		MeasurementUtility.setCurrentPrecisionSetting(cboPrecision.getSelectedIndex());
		// The same fixed value is formatted every time, so only the unit and precision change the
		// text.
		sampleOutput = MeasurementUtility.parseUnitToString(33.333332f);
		lblOutput.setText(sampleOutput);
		MeasurementUtility.setUnitIndex(index);
		MeasurementUtility.setCurrentPrecisionSetting(pindex);
	}
	
	/**
	 * getSelectedIndex - return the index of the selected measurement
	 * type.
	 * 
	 * @return - the current selected index.
	 */
	public int getSelectedIndex(){
		// Returns -1 when nothing is selected.
		return cboMeasurementType.getSelectedIndex();
	}
	
	/**
	 * getSelectedPrecision - return the index of the 
	 * selected precision setting of the measurement.
	 * 
	 * @return - the selected precision index.
	 */
	public int getSelectedPrecision(){
		return cboPrecision.getSelectedIndex();
	}
	
	public JPanel getFieldPanel(){
		return fieldPanel;
	}	/* end of getFieldPanel */
}	/* end of SetMeasurementUnitDialog */
