/*
 * Asks the user whether to import attributes from another object or from a CSV file, then hands
 * the choice to a DataEditorImportable. initialize builds two radio buttons in one ButtonGroup and
 * an OK/Cancel panel, then makes the dialog modal and shows it, so each constructor returns only
 * after the dialog closes. OK reads the selected radio button and calls importFromAnotherObject
 * or, after a file chooser, importFromCSV. Both routes and Cancel end in destroy; cancelling the
 * file chooser leaves the dialog open.
 */
package net.lanmerex.icelib.ui.dataEditor.dialogs;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import net.lanmerex.icelib.ui.dataEditor.utility.DataEditorImportable;
import net.lanmerex.utilities.IceDialog;
import net.lanmerex.utilities.IceFileUtilities;

public class ImportAttributesDialog extends IceDialog {

	JLabel lblAnotherOption;
	JLabel lblFromCSV;
	/**
	 * Stays null when a constructor without an importable is used; each use inside initialize
	 * checks for that.
	 */
	private DataEditorImportable importable;
	JButton btnCancel = new JButton("Cancel");
	JButton btnOK = new JButton("OK");
	
	ButtonGroup group = new ButtonGroup();
	
	
	MouseListener anotherOption = new MouseListener() {
		
		@Override
		public void mouseReleased(MouseEvent event) {
		}
		
		@Override
		public void mousePressed(MouseEvent event) {
		}
		
		@Override
		public void mouseExited(MouseEvent event) {
		}
		
		@Override
		public void mouseEntered(MouseEvent event) {
		}
		
		@Override
		public void mouseClicked(MouseEvent event) {
			importable.importFromAnotherObject();
			destroy();
		}
	};
	
	MouseListener importFromCSV = new MouseListener() {
		
		@Override
		public void mouseReleased(MouseEvent event) {
		}
		
		@Override
		public void mousePressed(MouseEvent event) {
		}
		
		@Override
		public void mouseExited(MouseEvent event) {
		}
		
		@Override
		public void mouseEntered(MouseEvent event) {
		}
		
		@Override
		public void mouseClicked(MouseEvent event) {
			// A null file means the chooser returned no file, and the dialog then stays open.
			File fileNameOfCSV = IceFileUtilities.getFileCSVFileNameFromChooser(getOwner());
			if (fileNameOfCSV != null) {
				importable.importFromCSV(fileNameOfCSV);
				destroy();
			}
		}
	};
	

	public ImportAttributesDialog() throws HeadlessException {
		super();
		initialize();
	}

	/**
	 * The importable takes the chosen route; initialize labels the first option with its heading.
	 */
	public ImportAttributesDialog(Frame owner,DataEditorImportable importable) throws HeadlessException {
		super(owner);
		this.importable = importable;
		initialize();

	}

	public ImportAttributesDialog(Frame owner) throws HeadlessException {
		super(owner);
		initialize();

	}
	
	/**
	 * Must run after importable is assigned, because the first radio button reads its label from
	 * it; the two-argument constructor assigns it before calling this.
	 */
	public void initialize() {
		
		this.setTitle("Import");
		
		GridBagLayout layout = new GridBagLayout();
		this.setLayout(layout);
		
		GridBagConstraints constraints = new GridBagConstraints();
		
		int[] columnWidths = {300};	
		// Seven rows alternate 10-pixel spacers with 20-pixel content rows. The radio buttons sit
		// in rows 1 and 3 and the button panel in row 5, and the zero weights keep every row at
		// these heights.
		int[] rowHeights = {10,20,10,20,10,20,10};
		double[] columnWeights = {1.0};
		double[] rowWeights = {0.0,0.0,0.0,0.0,0.0,0.0,0.0};
		layout.columnWeights = columnWeights;
		layout.rowWeights = rowWeights;
		layout.rowHeights = rowHeights;
		layout.columnWidths = columnWidths;
		
		constraints.fill = GridBagConstraints.NONE;
		
		
		constraints.gridx = 0;
		constraints.gridy = 1;
		constraints.gridheight = 1;
		constraints.gridwidth = 2;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.WEST;
		// The constructors without an importable leave it null; their first option keeps a plain label.
		JRadioButton rdoAnotherOption = new JRadioButton(importable == null ? "From Another Option" : importable.getAnotherObjectHeading());
		// The first option starts selected, so OK always has a selection to act on.
		rdoAnotherOption.setSelected(true);
		this.add(rdoAnotherOption,constraints);
		
		
		
		constraints.gridx = 0;
		constraints.gridy = 3;
		constraints.gridheight = 1;
		constraints.gridwidth = 2;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.WEST;
		JRadioButton rdoFromCSV = new JRadioButton("From CSV File");
		this.add(rdoFromCSV,constraints);
		
		
		group.add(rdoAnotherOption);
		group.add(rdoFromCSV);
		
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(btnOK);
		buttonPanel.add(btnCancel);
		
		// Cancel closes the dialog without importing anything.
		btnCancel.addActionListener(new AbstractAction() {
			
			@Override
			public void actionPerformed(ActionEvent event) {
				destroy();
			}
		});
		
		// OK is handled as a mouse listener, and only mouseClicked does any work.
		btnOK.addMouseListener(new MouseListener() {
			
			@Override
			public void mouseReleased(MouseEvent event) {
			}
			
			@Override
			public void mousePressed(MouseEvent event) {
			}
			
			@Override
			public void mouseExited(MouseEvent event) {
			}
			
			@Override
			public void mouseEntered(MouseEvent event) {
			}
			
			@Override
			public void mouseClicked(MouseEvent event) {
				// Exactly one option is selected at a time, so one of these branches runs.
				// Without an importable there is nothing to import into, and OK only closes.
				if (rdoAnotherOption.isSelected()) {
					if (importable != null)
						importable.importFromAnotherObject();
					destroy();
				} 
				else {
					if (rdoFromCSV.isSelected()) {
						// The dialog closes only when a file comes back, so after a cancelled
						// chooser the user can switch options or press Cancel.
						File file = IceFileUtilities.getFileCSVFileNameFromChooser(getOwner());
						if (file != null) {
							if (importable != null)
								importable.importFromCSV(file);
							destroy();
						}
					} 
				} 
			}
		});
		
		constraints.gridx = 0;
		constraints.gridy = 5;
		constraints.gridheight = 1;
		constraints.gridwidth = 1;
		constraints.fill = GridBagConstraints.NONE;
		constraints.insets = new Insets(0,5,0,5);
		constraints.anchor = GridBagConstraints.CENTER;
		this.add(buttonPanel,constraints);
		
		// The dialog is sized explicitly rather than packed, so this size overrides the size the
		// layout would compute.
		this.setSize(150, 200);

		// Modality is set before showing, so setVisible(true) blocks the calling thread until
		// destroy hides the dialog; initialize, and so the constructor, return only then.
		this.setModal(true);
		this.setVisible(true);
	}
	
	public static void main(String[] args) {
		// Opens the dialog with no owner and no importable, so OK only closes it.
		new ImportAttributesDialog(null);
	}
	
	/**
	 * Hiding ends the blocking setVisible call in initialize, and dispose then releases the
	 * window's resources.
	 */
	public void destroy() {
		this.setVisible(false);
		this.dispose();
	}

}
