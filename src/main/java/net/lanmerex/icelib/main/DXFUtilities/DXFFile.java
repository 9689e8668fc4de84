/*
 * Pairs a DXF file with the unit its coordinates are measured in, and can also hold an original
 * file, which only toString uses. The unit comes from the caller or from modal dialogs.
 * showUnitDialog offers the common units plus an "Other" entry, and choosing "Other" opens a
 * second dialog listing every unit. equals and hashCode both combine file and unit, so two
 * instances match only when both agree.
 */
package net.lanmerex.icelib.main.DXFUtilities;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import net.lanmerex.utilities.IceDialog;
import net.lanmerex.utilities.IceOptionPane;

import org.apache.log4j.Logger;

public class DXFFile {
	private static Logger logger = Logger.getLogger(DXFFile.class);
	private File file;
	private File originalFile;
	private Unit unit;

	public DXFFile(File file, Unit unit){
		this.file = file;
		this.unit = unit;
	}
	
	public DXFFile(String filePath, Unit unit){
		this(new File(filePath), unit);
	}
	
	/**
	 * Asks the user for the unit through showUnitDialog before the object is usable.
	 */
	public DXFFile(File file, Window owner){
		this.file = file;
		this.unit = showUnitDialog( owner );
	}
	
	public File getFile() {
		return file;
	}
	
	public void setFile(File file) {
		this.file = file;
	}
	
	public Unit getUnit() {
		return unit;
	}
	
	public void setUnit(Unit unit) {
		this.unit = unit;
	}
	
	public File getOriginalFile() {
		return originalFile;
	}
	
	public void setOriginalFile(File originalFile) {
		this.originalFile = originalFile;
	}
	
	@Override
	public String toString() {
		if(originalFile != null){
			return originalFile.toString();
		}
		
		return super.toString();
	}

	@Override
	public int hashCode() {
		// Both file and unit must be non-null here, because each is dereferenced.
		return file.hashCode() + unit.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if ((obj != null) && (obj instanceof DXFFile))
		{
			DXFFile other = ((DXFFile)obj);

			if (other.getFile().equals(file) && (other.getUnit() == unit))
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		else
		{
			return false;
		}
	}
	
	public static Unit showUnitDialog( Window owner ) {
		if( logger.isInfoEnabled() )
			logger.info( "Prompting for Unit Type" );
		
		Unit[] commonUnits = Unit.getInitialSelection();

		// One extra slot holds "Other" after the common units. For example, three common units
		// give four options, with "Other" at index 3.
		Object[] options = new Object[commonUnits.length + 1];

		for (int loopIndex = 0; loopIndex < commonUnits.length; loopIndex++)
		{
			options[loopIndex] = commonUnits[loopIndex];
		}

		options[options.length - 1] = "Other";
		
		String message = "Please choose a unit:";
		int selectedOption = IceOptionPane.showOptionDialog(owner, message, "DXF File Units",
				JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE, null, options, options[0]);

		// If the dialog is closed without a choice, so the result is -1, the first common unit is
		// used.
		Object choice = options[0];

		if (selectedOption != -1)
		{
			choice = options[selectedOption];
		}

		// "Other" is recognised by comparing the choice with the last option, so picking a common
		// unit never opens the second dialog.
		if(choice.equals(options[options.length - 1]))
		{
        	choice = showOtherDialog( owner );
		}
		return (Unit) choice;
	}

	private static Unit showOtherDialog( Window owner ) {
		if( logger.isInfoEnabled() )
			logger.info( "Prompting for Other Unit Type" );

		final IceDialog dialog = new IceDialog(owner);
		dialog.setTitle("DXF File Units: ");
		
		JPanel mainPanel = new JPanel();
		JPanel buttonsPanel = new JPanel();
		JLabel unitsLabel = new JLabel("Units:");
		
		final JComboBox comboBox = new JComboBox(Unit.values());
		
		JButton okButton = new JButton("OK");
		okButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// The choice is only logged here; once the modal dialog closes, the method reads
				// the combo box again.
				final Unit selectedUnit = (Unit)comboBox.getSelectedItem();
				if( logger.isInfoEnabled() )
					logger.info( "User selected " + selectedUnit.getName() + " as Unit Type" );
				dialog.dispose();
			}
		});
		
		buttonsPanel.add(okButton);
		
		mainPanel.add(unitsLabel);
		mainPanel.add(comboBox);
		
		dialog.setLayout(new BorderLayout());
		dialog.add(mainPanel, BorderLayout.CENTER);
		dialog.add(buttonsPanel, BorderLayout.SOUTH);
		dialog.setModal(true);
		dialog.setLocationRelativeTo(null);
		dialog.setSize(135, 125);
		// Because the dialog is modal, this call blocks until OK disposes the dialog or the user
		// closes it. After that, the combo box's current selection is returned.
		dialog.setVisible(true);
		
		return (Unit) comboBox.getSelectedItem();
	}
}
