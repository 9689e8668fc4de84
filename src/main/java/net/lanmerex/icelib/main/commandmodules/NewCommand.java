/*
 * Command that replaces the current solution with an empty one. doAction announces the start, then
 * resets reports, session solutions, the solution, undo and redo history and user settings. It
 * closes the catalog and non-visible item editors, refreshes the palette tree, resets OpenCommand
 * and announces completion. run schedules it from the console.
 */
package net.lanmerex.icelib.main.commandmodules;

import com.dalmedex.icebox.icecore.events.IceBoxEventBroadcaster;
import com.dalmedex.icebox.icecore.events.messages.FileChangedMessage;
import com.dalmedex.icebox.icecore.nonvisibles.actions.LaunchCatalogItemsSummaryAction;
import com.dalmedex.icebox.icecore.nonvisibles.ui.catalogitemsummary.CustomCatalogItemEditor;

import java.io.File;
import java.io.IOException;

import net.lanmerex.IceApp;
import net.lanmerex.appviews.CommandInterator;
import net.lanmerex.icebox.IceExceptionHandler;
import net.lanmerex.iceconsole.IceConsole;
import net.lanmerex.icelib.custom.CatalogItemEditor;
import net.lanmerex.icelib.filehandling.UserConfigurationProperties;
import net.lanmerex.icelib.ui.NonVisibleItemController;
import net.lanmerex.icelib.undo.TurnManager;
import net.lanmerex.icelib.undo.UndoManager;
import net.dalmedex.icebox.palette.exceptions.InvalidStampException;
import net.dalmedex.icebox.palette.utilities.ProductPaletteUtilities;
import net.dalmedex.icebox.palette.wrappers.WrapperManager;
import net.dalmedex.pubsub.BroadcastException;

import org.apache.log4j.Logger;

/**
 * NewCommand - Command to create a new document from scratch
 * 
 */
public class NewCommand extends Command
{
	/** logger */
	private static Logger logger = Logger.getLogger(NewCommand.class);

	
	public static String version = "$Revision$";
	
	/**
	 * Construct the command and set the type for undo.
	 */
	public NewCommand(CommandInterator interator)
	{
		super(interator, true);
	}

	/**
	 * Actually do the new, even rebuilding the palette
	 */
	@Override
	protected boolean doAction()
	{
		// current solution file, passed along with the file change messages
		File file = null;
		// The file is built only when both path and name are non-empty; otherwise null is sent. It
		// is captured before the reset, so both messages name the file that was open.
		if (solution.getIceFilePath() != null && !solution.getIceFilePath().isEmpty() 
			&& solution.getIceFileName() != null && !solution.getIceFileName().isEmpty())
		{
			file = new File(solution.getIceFilePath(), solution.getIceFileName());
		}
		
		try
		{
			IceBoxEventBroadcaster.get().publish(
					"ICE File New Started", new FileChangedMessage(
							file, null));
		}
		catch (BroadcastException e)
		{
			// A failed broadcast only prints each collected throwable's stack trace, and the new
			// still proceeds.
			for (Throwable t : e.getThrowables())
			{
				t.printStackTrace();
			}
		}
		
		solution.resetAllReports();

		// refresh session solutions
		WrapperManager.getIcePaletteWrapper().refreshSessionSolutions(true);

		// Reports are reset before the solution itself, and solve runs on the emptied solution
		// before titles are updated with its id.
		solution.resetSolution();
		solution.solve();
		// updating the titles on all views
		IceApp.setTitleOnAllViews(solution.getId());
		IceApp.clearAssestsForAllApps();

		// Get rid of each undos and so forth as well as 
		// clearing up the turn manager
		UndoManager.getInstance(solution).clearUndoManager();
		TurnManager.getInstance().getCurrentTurn();
		// Both redo and undo stacks are cleared along with the current turn, so no action from the
		// previous solution stays in the history.
		UndoManager.getInstance(solution).clearRedoStack();
		UndoManager.getInstance(solution).clearUndoStack();
		TurnManager.getInstance().clearCurrentTurn();

		UserConfigurationProperties.getInstance().resetToUserSavedValues();

		// Model events fire once the solution, history and settings are all reset, before the
		// editors are torn down.
		solution.fireModelEvents();

		CatalogItemEditor.destroy();

		// Non-Visible items
		CustomCatalogItemEditor.destroyEditor();
		LaunchCatalogItemsSummaryAction.dispose();
		NonVisibleItemController.destroy();

		try
		{
			// Each of the three refresh failures is passed to handleCrash with its message.
			ProductPaletteUtilities.getPaletteTree().refreshSkeleton();
		}
		catch (InvalidStampException ise)
		{
			IceExceptionHandler.handleCrash("Palette tree failed to refresh " + ise.getMessage(), ise);
		}
		catch (IllegalStateException ise)
		{
			IceExceptionHandler.handleCrash("Palette tree failed to refresh " + ise.getMessage(), ise);
		}
		catch (IOException ioe)
		{
			IceExceptionHandler.handleCrash("Palette tree failed to refresh " + ioe.getMessage(), ioe);
		}

		// Reset the last open command as well
		OpenCommand.reset();
		
		try
		{
			IceBoxEventBroadcaster.get().publish(
					"ICE File New Completed", new FileChangedMessage(
							file, null));
		}
		catch (BroadcastException e)
		{
			for (Throwable t : e.getThrowables())
			{
				t.printStackTrace();
			}
		}
		// Returns true whatever happened in the broadcasts or the palette refresh.
		return true;
	}

	public void run(IceConsole console)
	{
		setStartFromConsole(true);
		scheduleExecute(console);

		console.finishCommand(true);
	}

	public String getCommandResult()
	{
		return getCommandName() + " Solution successfully.";
	}

	public String getCommandName()
	{
		return "NEW";
	}

}
