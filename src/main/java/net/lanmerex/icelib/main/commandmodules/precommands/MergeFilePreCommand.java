/*
 * Picks a file to merge, runs version control on it, then optionally asks for an insertion point
 * and quadrant before passing everything to the command module's merge command. When no file is
 * passed in, the user is asked to choose one. If that still yields no file, the method returns
 * only after the CAD window has been brought forward.
 */
package net.lanmerex.icelib.main.commandmodules.precommands;

import java.awt.Color;
import java.awt.Component;
import java.io.File;

import javax.vecmath.Point3f;

import net.lanmerex.appviews.AppView;
import net.lanmerex.appviews.PlanInteractor;
import net.lanmerex.appviews.pointrenders.QuadrantPointRenderer;
import net.lanmerex.icecad.cadtree.ICadHub;
import net.lanmerex.icecad.cadtree.ICadWinAPICalls;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.utilities.IceFileUtilities;
import net.dalmedex.icecore.versioncontrol.ICEFileOpenState;
import net.dalmedex.icecore.versioncontrol.VersionControlUtilities;

public abstract class MergeFilePreCommand {
	public static void execute(final File file, final AppView view, final Component dispComponent)
	{
		File fileToMerge = file;
		if(fileToMerge == null)
		{
			fileToMerge = IceFileUtilities.openFile(dispComponent);
		}//end if
		
		//bring the CAD application window to the front, if there is one
		if(ICadHub.cadAppHWND != -1)
		{
			try
			{
				ICadWinAPICalls.switchToThisWindow(ICadHub.cadAppHWND);
			}
			catch(Exception e)
			{
				System.out.println("Automatically Generated Exception Log(MergeFilePreCommand.java,33)["+e.getClass()+"]: " + e.getMessage());
				e.printStackTrace();
			}//end try catch
		}//end if
		if(fileToMerge == null) return;

		final ICEFileOpenState state = VersionControlUtilities.runFileVersionControl(fileToMerge, dispComponent);
		// Stops without merging when version control reports that the file should not be opened.
		if(ICEFileOpenState.shouldNotBeOpened(state)){
			return;
		}

		
		PlanInteractor pInteractor = view.getPlanInteractor();
		// Cancelling either pick leaves its point null, which the prompts describe as a regular
		// merge. The quadrant is asked for only once an insertion point exists.
		Point3f insertionPnt = pInteractor.getPoint("Select Insertion Point (Cancel for regular merge)");
		Point3f quadrant = null;
		if(insertionPnt!=null)
		{
			QuadrantPointRenderer renderer = new QuadrantPointRenderer(insertionPnt, Color.GREEN);
			quadrant = pInteractor.getPoint("Select Quadrant (Cancel for regular merge)", renderer);
		}//end if
		final File final_File = fileToMerge;
		final Point3f final_insp = insertionPnt;
		final Point3f final_quadrant = quadrant;
		final Component guiComponent = dispComponent;
		CommandModule.getInstance(view.getSolution()).executeMergeFileCommand(view.getCommandIteractor(), guiComponent, final_File, final_insp, final_quadrant, state);
	}//end merge
}
