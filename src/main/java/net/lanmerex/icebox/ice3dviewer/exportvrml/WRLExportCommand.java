/*
 * Lets the user choose a .wrl file and writes the 3D model from controlView's root into it.
 * doAction only schedules work: the save dialog runs later on the Swing event thread, and if a
 * file is chosen the export is queued on ICEEventQueue. The chosen folder is kept in the static
 * ExportWRLAction.currentDirectory so the next dialog opens there.
 */
package net.lanmerex.icebox.ice3dviewer.exportvrml;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icebox.ice3dviewer.ControlView3D;
import net.lanmerex.icelib.filehandling.FileFilters.WRLFileFilter;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.menus.actions.ExportWRLAction;
import net.lanmerex.utilities.IceMessageWindowFactory;
import net.dalmedex.common.ui.IceFileChooser;

import org.apache.log4j.Logger;

public class WRLExportCommand extends Command
{
	private static Logger logger = Logger.getLogger(WRLExportCommand.class);
	private ControlView3D controlView;

	public WRLExportCommand(Solution solution, ControlView3D controlView)
	{
		super(solution, false);
		this.controlView = controlView;
	}
	
	protected boolean doAction()
	{
		// Returns true at once, before the dialog is shown, so the result says nothing about
		// whether the export happened or worked.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				final File file = getSaveLocation();
				if (file != null) {
					ICEEventQueue.scheduleEvent(new IceQueueExecutable() {
						public void executeTask() {exportModel(file, solution, controlView);}
					});
				}
			}
		});
		return true;
	}
	
	private File getSaveLocation()
	{
		File file = null;
		// Suggests the model's name with its extension swapped: "house.ICE" becomes "house.wrl".
		// The match is case-insensitive and only at the end, so "a.ice.bak" stays as it is. A null
		// name gives an empty suggestion.
		String fileName = solution.getIceFileName();
		if(fileName == null){
			fileName = "";
		}else{
			fileName = fileName.replaceFirst( "\\.[iI][cC][eE]$", ".wrl" );  //Change extension to WRL
		}
		
		IceFileChooser chooser = new IceFileChooser();
		if( ExportWRLAction.currentDirectory != null )
			chooser.setCurrentDirectory( ExportWRLAction.currentDirectory );
		
		chooser.setSelectedFile(new File(fileName));
		
		chooser.setMultiSelectionEnabled(false);
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser.setDialogTitle("Export WRL");
		chooser.addChoosableFileFilter(new WRLFileFilter());
		int retval = chooser.showSaveDialog(controlView.getParentFrame());
		if(retval == JFileChooser.APPROVE_OPTION){
			file = chooser.getSelectedFile(); 
			ExportWRLAction.currentDirectory = chooser.getCurrentDirectory();
			// Adds the extension if it is missing, so "plan" becomes "plan.wrl" while "plan.WRL"
			// is kept as typed.
			if (!file.getName().matches(".*\\.[wW][rR][lL]$"))
				file = new File(file.getParent(), file.getName() + ".wrl");
			// A chosen name that matches an existing folder is refused. Returning null makes
			// doAction skip the export.
			if(file.exists() && !file.isFile()){
				IceMessageWindowFactory.showErrorMessage(controlView.getParentFrame(),
						"Unable to export model", 
						"File selection error:",
						"The file you have selected is the same name as a folder that already exists");
				file = null;
			}
		}
		// Null when the dialog is cancelled or the name was refused.
		return file;
	}

	private void exportModel(File file, Solution solution, ControlView3D controlView)
	{
		try {
			Export3DToVRML export = new Export3DToVRML(controlView);
			
			export.exportAction(controlView.getRoot(), file);
		} catch (Exception e) {
			IceMessageWindowFactory.showErrorMessage(controlView.getParentFrame(),
					"Unable to export model", 
					"An error occured exporting the 3d model:",
					e.getMessage());
			logger.error("Failed to export 3D model to IFC. " + e.getMessage(), e);
			// After a failure the target file is deleted so no half-written output is left behind.
			file.delete();
		}
	}
}
