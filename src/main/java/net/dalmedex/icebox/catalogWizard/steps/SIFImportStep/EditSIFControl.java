/*
 * Drives the catalog SIF editing dialog. It builds one EditSIFDialog when constructed and becomes
 * the single action listener for every browse button, OK, Cancel, the root browse button and the
 * root combo box. It then dispatches each event by comparing its source with those components. A
 * browse button copies the file tree's selected node into its matching field, while the root
 * controls re-root the tree.
 */
package net.dalmedex.icebox.catalogWizard.steps.SIFImportStep;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;

import net.dalmedex.icebox.catalogWizard.utility.WizardUtility;

public class EditSIFControl implements ActionListener {
	/**
	 * Created during field initialization, before the constructor body, so registerListeners
	 * always finds a built dialog; the dialog's own constructor already shows it, so listeners are
	 * attached only after that call returns.
	 */
	private EditSIFDialog dialog = new EditSIFDialog(null,
			"Edit Catalog SIF");
	
	public EditSIFControl() {
		registerListeners();
	}
	
	
	public EditSIFDialog getDialog() {
		return dialog;
	}

	/**
	 * Only swaps the reference; listeners stay on the components of the dialog built at
	 * construction.
	 */
	public void setDialog(EditSIFDialog d) {
		this.dialog=d;
	}
	private void registerListeners(){
		
		for(int i=0;i<dialog.getBrowseButton().keySet().size();i++){
			dialog.getBrowseButton().get(dialog.getBrowseButton().keySet().toArray()[i].toString()).addActionListener(this);	
		}
		dialog.getOkButton().addActionListener(this);
		dialog.getCancelButton().addActionListener(this);
		dialog.getBrowseLocationButton().addActionListener(this);
		dialog.getLocationText().addActionListener(this);
	}


	@Override
	public void actionPerformed(ActionEvent e) {
		// OK and Cancel both just dispose the dialog; neither reads the fields.
		if(e.getSource()==dialog.getOkButton()){
			dialog.dispose();
		}else if(e.getSource()==dialog.getCancelButton()){
			dialog.dispose();
		}else if(e.getSource()==dialog.getBrowseLocationButton()){
			File newRoot = WizardUtility.getDirectoryFromDialog(dialog);
			dialog.getLocationText().addItem(newRoot.getAbsolutePath());
			dialog.getFileTree().setTop(newRoot);
		}else if(e.getSource()==dialog.getLocationText()){
			File newRoot = WizardUtility.createFile(dialog.getLocationText().getSelectedItem().toString());
			if(newRoot!=null){
				dialog.getFileTree().setTop(newRoot);
			}
		}else{
			actionBrowseButtons(e);
		}
	}
	
	private void actionBrowseButtons(ActionEvent e){
		for(int i=0;i<dialog.getBrowseButton().size();i++){
			// Browse buttons are matched by identity; their names equal their map keys, which
			// select the target field below.
			if(e.getSource()==dialog.getBrowseButton().get(dialog.getBrowseButton().keySet().toArray()[i])){
				String dataFile=dialog.getBrowseButton().get(dialog.getBrowseButton().keySet().toArray()[i]).getName();
				File selectedFile=null;
				String selectedPath=dialog.getFileTree().getSelectedNodePath();
				selectedFile	 = new File(selectedPath);
				if(selectedFile!=null){
					// Location keys get the absolute path, name keys only the last path element:
					// for a selected node /cat/in/a.sif, sifFileLocation gets /cat/in/a.sif and
					// sifFile1Name gets a.sif. Keys with no branch here, such as scratchLocation,
					// change nothing.
					if(dataFile.equalsIgnoreCase("sifFileLocation")){
						dialog.getSifFileLocationText().setText(selectedFile.getAbsolutePath());	
					}else	if(dataFile.equalsIgnoreCase("sifFile1Name")){
						dialog.getSifFile1NameText().setText(selectedFile.getName());	
					}else	if(dataFile.equalsIgnoreCase("sifFile2Name")){
						dialog.getSifFile2NameText().setText(selectedFile.getName());	
					}else	if(dataFile.equalsIgnoreCase("sifFile3Name")){
						dialog.getSifFile3NameText().setText(selectedFile.getName());	
					}else	if(dataFile.equalsIgnoreCase("xrefFileLocation")){
						dialog.getXrefFileLocationText().setText(selectedFile.getAbsolutePath());	
					}else	if(dataFile.equalsIgnoreCase("xrefFileName")){
						dialog.getXrefFileNameText().setText(selectedFile.getName());	
					}
				}
			}
		}
	}
}
