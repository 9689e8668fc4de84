/*
 * Runs the InstaBlock conversion of a SIF file through three pages: configuration, running and
 * result. Callers pick a file with launchFileChooser and pass choices through
 * configImportSifCommand and configUseBlockName, which store them on the ImportCAPOptionsCommand
 * and attach it to the InstaBlockCommand. doInstaBlockConversion queues that command on the ICE
 * event queue so it runs off the Swing thread, then advances the wizard on the event dispatch
 * thread, so a wizard must be attached with setWizard first.
 */
package net.dalmedex.icebox.ui.wizard.model;

import java.io.File;

import javax.swing.SwingUtilities;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icelib.filehandling.FileFilters.SIFFileFilter;
import net.lanmerex.icelib.main.DXFUtilities.DXFImportInfo;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.main.commandmodules.ImportCAPOptionsCommand;
import net.lanmerex.icelib.main.commandmodules.InstaBlockCommand;
import net.dalmedex.common.ui.IceFileChooser;
import net.dalmedex.icebox.ui.wizard.IceWizard;
import net.dalmedex.icebox.ui.wizard.pages.instablock.InstaBlockSIFResultPage;
import net.dalmedex.icebox.ui.wizard.pages.instablock.InstaBlockSIFRunningPage;
import net.dalmedex.icebox.ui.wizard.pages.instablock.InstaBlockSIFStartPage;
import net.dalmedex.icebox.utilities.FileUtilities;

import org.apache.log4j.Logger;

/**
 * Wizard model for the InstaBlock conversion of a SIF file.
 */
public class InstaBlockSIFWizardModel extends WizardModel{

	private static Logger logger = Logger.getLogger(InstaBlockSIFWizardModel.class);
	
	private InstaBlockCommand instablockCommand;
	private ImportCAPOptionsCommand sifImportComand;
	
	/**
	 * load has already run from the superclass constructor here, so the pages exist before the
	 * commands are stored.
	 */
	public InstaBlockSIFWizardModel(InstaBlockCommand instablockCommand, ImportCAPOptionsCommand sifImportComand) {
		super();
		this.instablockCommand = instablockCommand;
		this.sifImportComand = sifImportComand;
	}

	@Override
	public void load() {
		addWizardPage(new InstaBlockSIFStartPage("Configuration Page",this));
		addWizardPage(new InstaBlockSIFRunningPage("Running Page",this));
		addWizardPage(new InstaBlockSIFResultPage("Result Page",this));
	}

	public void doInstaBlockConversion(){
        //Prevent null pointer exceptions
        final IceWizard iceWizard = getWizard();
        // Without an attached wizard nothing is scheduled and the conversion does not run.
        if(iceWizard != null){
            //Schedule the Execute and Wait command for later so that swing has a chance to 
            //paint the panels
            ICEEventQueue.scheduleEvent(new IceQueueExecutable("Instablock"){
                @Override
                public void executeTask() {
                	// Runs on the ICE queue thread; the wizard advances only after this call
                	// returns, e.g. from the running page to the result page.
                	instablockCommand.scheduleExecuteAndWait(CommandModule.getIceConsole());
                    //Move the panels on the swing event dispatch thread
                    SwingUtilities.invokeLater(new Runnable(){
                        @Override
                        public void run() {
                            iceWizard.showNextPage();
                        }
                    });
                }
            });
        }
	}
	
	public File launchFileChooser(){
        SIFFileFilter sifFilter = new SIFFileFilter();
        IceFileChooser fc = new IceFileChooser();
        fc.setDialogTitle("Import from SIF");
        fc.setDialogType(IceFileChooser.OPEN_DIALOG);
        fc.setFileFilter(sifFilter);
        
        // Opens in the directory recorded by the last DXF import if one exists, otherwise in the
        // user's default directory.
        if(DXFImportInfo.getDxfFilePath() != null){
            fc.setCurrentDirectory(new File(DXFImportInfo.getDxfFilePath()));
        }else{
            fc.setCurrentDirectory(FileUtilities.getUserDefaultDir());
        }
        
        logger.info("Prompting for SIF File");
        int returnVal = fc.showOpenDialog(IceApp.getAAppFrame());
        File inFile = null;
        // Any return other than APPROVE_OPTION, including cancel, leaves inFile null for the
        // caller to handle.
        if (returnVal == IceFileChooser.APPROVE_OPTION) {
            // The user did select a file
            inFile = fc.getSelectedFile();
        } else {
            // The user did not select a file
            logger.info("User selected to close dialog");
        }
		return inFile;
	}
	
	/**
	 * The same import command instance is reused, so a second call overwrites the earlier file and
	 * flag rather than adding another.
	 */
	public void configImportSifCommand(File sifFile, boolean importComplete){
		sifImportComand.setSifFile(sifFile);
		sifImportComand.setImportCompleteSifFile(importComplete);
		instablockCommand.setImportCAPOptionsCommand(sifImportComand);
	}
	
	public void configUseBlockName(boolean useBlockName){
		instablockCommand.setTryBlockNames(useBlockName);
	}
	
	public InstaBlockCommand getInstablockCommand(){
		return instablockCommand;
	}
	
	public ImportCAPOptionsCommand getSifImportComand(){
		return sifImportComand;
	}

	@Override
	public boolean needsToRemoveWizardDialogCloseButton() {
		// Returning true hides the dialog's close button for this wizard.
		return true;
	}

	
}
