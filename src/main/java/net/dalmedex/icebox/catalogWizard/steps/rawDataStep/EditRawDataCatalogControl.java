/*
 * Builds the catalog-editing dialog and acts as the single listener for all of its buttons and for
 * its root-folder combo box, branching on which component fired. OK and Cancel only hide the
 * dialog. Choosing a root folder, by browsing or from the combo box, re-roots the file tree. Each
 * "Add" button copies the path selected in the tree into the text field that matches the button's
 * name, which the dialog sets to its map key.
 */
package net.dalmedex.icebox.catalogWizard.steps.rawDataStep;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JButton;

import net.dalmedex.icebox.catalogWizard.utility.WizardUtility;

public class EditRawDataCatalogControl implements ActionListener {
	private EditRawDataCatalogDialog dialog;
	/**
	 * Absolute paths of the root folders picked through the "..." button; being a set, a folder
	 * picked twice is stored once, while the combo box gets an entry each time.
	 */
	private final Set<String> previousRootLocations = new HashSet<String>();
	
	/**
	 * The dialog's own constructor packs and shows it, so the listeners are attached only after it
	 * has been made visible.
	 */
	public EditRawDataCatalogControl() {
		dialog = new EditRawDataCatalogDialog(null, "Edit Catalog SIF");
		registerListeners();
	}

	public EditRawDataCatalogDialog getDialog() {
		return dialog;
	}

	public void setDialog(EditRawDataCatalogDialog dialog) {
		this.dialog = dialog;
	}
	
	private void registerListeners() {
		// Walks the keys by position in the LinkedHashMap, rebuilding the key array each pass, so
		// every Add button, in insertion order, gets this listener.
		for (int i=0; i<dialog.getBrowseButton().keySet().size(); i++) {
			JButton button = dialog.getBrowseButton().get(dialog.getBrowseButton().keySet().toArray()[i].toString());
			button.addActionListener(this);
		}
		dialog.getOkButton().addActionListener(this);
		dialog.getCancelButton().addActionListener(this);
		dialog.getBrowseLocationButton().addActionListener(this);
		// A JComboBox fires an action event when its selection changes, which lets choosing an
		// earlier root re-root the tree.
		dialog.getLocationText().addActionListener(this);
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		// Sources are compared by identity; OK and Cancel both just hide the dialog and nothing is
		// saved here.
		if (event.getSource() == dialog.getOkButton()) {
			dialog.setVisible(false);
		}else if (event.getSource() == dialog.getCancelButton()) {
			dialog.setVisible(false);
		} else if (event.getSource() == dialog.getBrowseLocationButton()) {
			File rootFolder = WizardUtility.getDirectoryFromDialog(dialog);
			dialog.getLocationText().addItem(rootFolder.getAbsolutePath());
			previousRootLocations.add(rootFolder.getAbsolutePath());
			dialog.getFileTree().setTop(rootFolder);
		} else if (event.getSource() == dialog.getLocationText()) {
			// The tree is re-rooted only when createFile returns a file, so text that yields null
			// leaves the tree unchanged.
			File file = WizardUtility.createFile(dialog.getLocationText().getSelectedItem().toString());
			if (file != null) {
				dialog.getFileTree().setTop(file);
			}
		} else {
			// Any other source is treated as one of the Add buttons.
			actionBrowseButtons(event);
		}
	}

	/**
	 * Finds the pressed button by identity among the map values and uses its name to choose the
	 * field.
	 */
	private void actionBrowseButtons(ActionEvent event) {
		for (int i=0; i<dialog.getBrowseButton().size(); i++) {
			if (event.getSource() == dialog.getBrowseButton().get(dialog.getBrowseButton().keySet().toArray()[i])) {
				String browseListKey = dialog.getBrowseButton().get(dialog.getBrowseButton().keySet().toArray()[i]).getName();

				// The path selected in the file tree fills the field belonging to the pressed button
				String selectedNodePath = dialog.getFileTree().getSelectedNodePath();
				File file = new File(selectedNodePath);
				if (file != null) {
					// Names match case-insensitively; folder, xref and asset fields get the full
					// path, while the three SIF file fields get only the last part, so
					// /data/sif/a.sif becomes "a.sif".
					if (browseListKey.equalsIgnoreCase("sifFileLocation")) {
						dialog.getSifFileLocationText().setText(file.getAbsolutePath());
					} else if (browseListKey.equalsIgnoreCase("sifFile1Location")) {
						dialog.getSifFile1LocationText().setText(file.getName());					
					} else if (browseListKey.equalsIgnoreCase("sifFile2Location")) {
						dialog.getSifFile2LocationText().setText(file.getName());
					} else if (browseListKey.equalsIgnoreCase("sifFile3Location")) {
						dialog.getSifFile3LocationText().setText(file.getName());
					} else if (browseListKey.equalsIgnoreCase("xrefFileLocation")) {
						dialog.getXrefFileLocationText().setText(file.getAbsolutePath());
					} else if (browseListKey.equalsIgnoreCase("asset2D")) {
						dialog.getAsset2DText().setText(file.getAbsolutePath());
					} else if (browseListKey.equalsIgnoreCase("asset3D")) {
						dialog.getAsset3DText().setText(file.getAbsolutePath());
					}
				}
			}
		}
	}
}
