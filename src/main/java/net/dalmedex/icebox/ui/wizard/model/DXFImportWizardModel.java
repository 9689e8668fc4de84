/*
 * Keeps the DXF import wizard's settings on an ImportDXFCommand: unit, layer consolidation and
 * origin offsets pass straight through to the command, while the specify-origin flag lives only in
 * this model. load registers six import pages whose order is the step order, and doDXFImport hands
 * the command to the ICE console. Pages reach the command's user file through getUserFile and
 * launchFileChooser.
 */
package net.dalmedex.icebox.ui.wizard.model;

import java.io.File;

import net.lanmerex.icelib.main.DXFUtilities.Unit;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.main.commandmodules.ImportDXFCommand;
import net.dalmedex.icebox.ui.wizard.pages.dxfimport.DXFImportFileSelectPage;
import net.dalmedex.icebox.ui.wizard.pages.dxfimport.DXFImportLayersPage;
import net.dalmedex.icebox.ui.wizard.pages.dxfimport.DXFImportLoadPage;
import net.dalmedex.icebox.ui.wizard.pages.dxfimport.DXFImportOriginPage;
import net.dalmedex.icebox.ui.wizard.pages.dxfimport.DXFImportScalePage;
import net.dalmedex.icebox.ui.wizard.pages.dxfimport.DXFImportSummaryPage;

import org.apache.log4j.Logger;

public class DXFImportWizardModel extends WizardModel {

	/**
	 * Origin specify
	 */
	private boolean specifyOrigin = false;
	private static Logger logger = Logger.getLogger(DXFImportWizardModel.class);

	/**
	 * DxfCommand
	 */
	private ImportDXFCommand command;
	
	/**
	 * super() runs load from the WizardModel constructor before command is assigned, and the
	 * specifyOrigin initializer runs after super() returns, so load may neither use command nor
	 * set subclass fields.
	 */
	public DXFImportWizardModel(ImportDXFCommand command){
		super();
		this.command = command;
		
		/* Config default data */
		//Config Application Unit
		if(getUnit() == null){
			setUnit(Unit.inch);
		}
		//Default Layer merge 
		if(isLayerConsolidated() == null){
			setLayerConsolidated(false);
		}
		
		//Specify Origin
		if(command.hasOffset()){
			setSpecifyOrigin(true);				
		}else{
			setSpecifyOrigin(false);
		}
	}

	@Override
	public void load() {
		//Default property values, kept as strings
		properties.put("filename", "");	
		properties.put("scale", "inches");	
		properties.put("origin", "keep");			
		properties.put("origin.x", "0.00");
		properties.put("origin.y", "0.00");
		properties.put("layers", "keep");			
		
		// Order here is the wizard's page order; each name must be unique or addWizardPage logs
		// and drops the page.
		addWizardPage(new DXFImportFileSelectPage("Select DXF or DWG", this));
		addWizardPage(new DXFImportScalePage("Select Scale", this));
		addWizardPage(new DXFImportOriginPage("Select Origin", this));
		addWizardPage(new DXFImportLayersPage("Layers", this));
		addWizardPage(new DXFImportSummaryPage("Summary", this));
		addWizardPage(new DXFImportLoadPage("Importing...", this));
	}
	
	
	
	public File getUserFile(){
		return command.getUserFile();		
	}
	
	public File launchFileChooser() {
		return command.promptForUserFile();
		
	}
	
	/* DXF FUNCTIONS */
	public void doDXFImport(){
		command.scheduleExecuteAndWait(CommandModule.getIceConsole());
	}
	
	public Unit getUnit(){
		return command.getUnit();
	}
	
	public void setUnit(Unit unit){
		command.setUnit(unit);
	}	
	
	/**
	 * Boxed so a null from the command can mean unset, which the constructor tests before
	 * defaulting to false.
	 */
	public Boolean isLayerConsolidated(){
		return command.isLayerConsolidated();
	}
	
	public void setLayerConsolidated(boolean con){
		command.setLayerConsolidated(con);
	}

	public boolean isSpecifyOrigin() {
		return specifyOrigin;
	}
	
	public void setSpecifyOrigin(boolean specifyOrigin) {
		this.specifyOrigin = specifyOrigin;
	}

	public float getOriginXoffset() {
		return command.getOriginXoffset();
	}
	
	public void setOriginXoffset(float originXoffset) {
		command.setOriginXoffset(originXoffset);
	}

	public float getOriginYoffset() {
		return command.getOriginYoffset();
	}
	
	public void setOriginYoffset(float originYoffset) {
		command.setOriginYoffset(originYoffset);
	}
	
	public String getEmptyFileMessage(){
		return "Choose a DXF or DWG file";
	}
	
	/* ADDITIONAL OVERRIDES */
	@Override
	public boolean needsToRemoveWizardDialogCloseButton(){
		// Returning true asks the wizard to hide the dialog's top close button.
		return true;
	}


}
