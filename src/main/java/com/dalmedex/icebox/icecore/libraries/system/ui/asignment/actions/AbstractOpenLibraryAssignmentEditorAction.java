/*
 * Provides a base action that opens an assignment editor for one library, found by id on first
 * use. The action is visible only when some selected entity has a links host aspect that can link
 * to that library. Running it closes any earlier editor, then builds and shows a new controller
 * from the subclass on the Swing event thread. It then fills the controller's model through a
 * command scheduled on the ICE event queue.
 */
package com.dalmedex.icebox.icecore.libraries.system.ui.asignment.actions;

import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.libraries.system.IceLibraries;
import com.dalmedex.icebox.icecore.libraries.system.IceLibrary;
import com.dalmedex.icebox.icecore.libraries.system.links.IceLibraryLinksHostAspect;
import com.dalmedex.icebox.icecore.libraries.system.ui.asignment.controllers.LibraryAssignmentController;
import com.dalmedex.icebox.icecore.ui.utils.UIUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import net.lanmerex.appviews.AppView;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icecomponents.IceAction;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.main.commandmodules.exception.CommandException;

import org.apache.log4j.Logger;

/**
 * Base implementation for library assignment editor launch actions
 * 
 */
public abstract class AbstractOpenLibraryAssignmentEditorAction extends IceAction
{
	/**
	 * The logger is taken under the IceBoxApp class name, so its messages land in that category.
	 */
	private static final Logger logger = Logger.getLogger(IceBoxApp.class);

	private final String libraryId;
	/**
	 * Caches the lookup by libraryId; while no library is found it stays null and the lookup
	 * repeats on each call.
	 */
	private IceLibrary library;
	/**
	 * Holds the one editor this action keeps open; each run closes it before replacing it.
	 */
	private LibraryAssignmentController editorController;
	
	/**
	 * Creates new action instance.
	 * @param name Action name. Used for UI.
	 * @param keyStroke Action key stroke associated with action
	 * @param libraryId ID of the library, for which this action is created
	 */
	public AbstractOpenLibraryAssignmentEditorAction(String name, KeyStroke keyStroke, String libraryId)
	{
		super(name, keyStroke);
		this.libraryId = libraryId;
	}

	@Override
	public boolean isVisible()
	{
		IceLibrary library = getLibrary();
		// Returns true at the first linkable selected entity; an unknown library or an empty
		// selection gives false.
		if (library != null)
		{
			List<IceEntity> selectedEntities = IceBoxApp.getMainPanel().getSolution().getSelectedIceEntities();
			for (IceEntity entity : selectedEntities)
			{
				IceLibraryLinksHostAspect aspect = entity.findAspect(IceLibraryLinksHostAspect.class);
				if (aspect != null && aspect.isLinkableToLibrary(library))
				{
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void actionPerformed(AppView appView)
	{
		try
		{
			// Runs synchronously on the event dispatch thread, so editorController is assigned
			// before the queued update below reads it.
			UIUtils.executeInEDTAndWait(() -> 
			{				
				if (editorController != null)
				{
					editorController.close();
				}
				editorController = createController(appView.getMainFrame());
				editorController.show();
			});
		}
		catch (InvocationTargetException | InterruptedException e)
		{
			logger.error("Error opening the library assignment dialog.", e);
			UIUtils.executeInEDT(()-> JOptionPane.showMessageDialog(appView.getMainWindow(),
					"Error opening the library assignment dialog. \nError: " + e.getMessage(), "Error",
					JOptionPane.ERROR_MESSAGE));
			// Returning here means no model update is queued after a failed open.
			return;
		}
		// The dialog is shown with the model as it stands, and the model is refreshed later from
		// the action's solution inside a Command.
		ICEEventQueue.scheduleEvent(new IceQueueExecutable()
		{
			@Override
			public void executeTask()
			{
				new Command(appView.getSolution(), false)
				{
					@Override
					protected boolean doAction() throws CommandException
					{
						editorController.updateModel(solution);
						return true;
					}
				}.scheduleExecuteAndWait(CommandModule.getIceConsole());
			}
		});
	}
	
	protected IceLibrary getLibrary()
	{
		if (library == null)
		{
			library = IceLibraries.getInstance().findLibrary(libraryId);
		}
		return library;
	}

	protected abstract LibraryAssignmentController createController(JFrame owner);

}
