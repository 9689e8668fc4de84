/*
 * Forms the shared base for the model import wizards. It holds an import command and passes file
 * prompting, the chosen file, loaded geometry, the model group, the layer name and the resulting
 * entity through to it. It also keeps a flatten-layers flag that defaults to true. It asks the
 * user to confirm cancelling an unfinished import, and marks the owning ImportModelWizard as
 * cancelled when they confirm.
 */
package com.dalmedex.icebox.icecore.iceblender.importing.wizard;

import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.iceblender.importing.generic.ImportModelEntityCommand;
import com.dalmedex.icebox.icecore.iceblender.importing.generic.ImportedModelContainer;

import java.io.File;

import javax.swing.JOptionPane;

import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.dalmedex.icebox.ui.wizard.model.WizardModel;

import org.xith3d.scenegraph.Group;

public abstract class ImportModelEntityWizardModel extends WizardModel {

	private boolean flattenLayers = true;

	private ImportModelEntityCommand command;

	public ImportModelEntityWizardModel(ImportModelEntityCommand modelImportEntityCommand) {
		this.command = modelImportEntityCommand;
	}

	@Override
	public void load() {
		properties.put("filename", "");
	}

	public String getEmptyFileMessage() {
		return "Choose a model file";
	}

	@Override
	public boolean needsToRemoveWizardDialogCloseButton() {
		return true;
	}

	public File launchFileChooser() {
		// The wizard and its dialog must already exist, because the chooser is parented to that
		// dialog.
		return command.promptForUserFile(getWizard().getWizardDialog());
	}

	public void doImport() {
		// The command is not run here directly; it is queued as a task on ICEEventQueue, and that
		// task schedules it on the ice console.
		ICEEventQueue.scheduleEvent(new IceQueueExecutable() {
			@Override
			public void executeTask() {
				command.scheduleExecute(CommandModule.getIceConsole());
			}
		});
	}

	public File getUserFile() {
		return command.getUserFile();
	}
	

	public void setGeometry(ImportedModelContainer geometry)
	{
		command.setGeometry(geometry);
	}

	public void setModel(Group model)
	{
		command.setModel(model);
	}

	public void setLayerName(String layerName)
	{
		command.setLayerName(layerName);
	}

	public IceEntity getNewEntity()
	{
		return command.getNewEntity();
	}

	public boolean isFlattenLayers() {
		return flattenLayers;
	}

	public void setFlattenLayers(boolean flattenLayers) {
		this.flattenLayers = flattenLayers;
	}

	/**
	 * Does NOT return user's cancel choice, returns whether to really cancel or not.
	 * @return whether to really cancel or NOT
	 */
	public boolean userWantsToCancel() {
		Object[] options = {"Continue Import", "Cancel Import"};
		
		// With custom options, showOptionDialog returns the index of the chosen button: 0 for
		// Continue Import, 1 for Cancel Import, and -1 if the dialog is closed.
		int choice = JOptionPane.showOptionDialog(getWizard().getWizardDialog(), 
				"The import process is not finished. Would you like to cancel the import?", 
				"Cancel Import", 
				JOptionPane.YES_NO_OPTION, 
				JOptionPane.QUESTION_MESSAGE, 
				null, 
				options, 
				null);
		
		// NO_OPTION equals 1, the index of Cancel Import. Choosing Continue (0) or closing the
		// dialog (-1) returns false. The cast requires the owning wizard to be an
		// ImportModelWizard.
		if(choice == JOptionPane.NO_OPTION){
			ImportModelWizard wiz = (ImportModelWizard)getWizard();
			wiz.setCancelled(true);
			return true;
		}
		
		return false;
	}
}
