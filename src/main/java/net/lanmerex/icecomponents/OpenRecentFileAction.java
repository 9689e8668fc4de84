/*
 * Menu action that reopens a stored file path. It hands the path to the solution's CommandModule,
 * which schedules an open command using the view's command interactor and main window.
 */
package net.lanmerex.icecomponents;

import java.io.File;

import javax.swing.KeyStroke;

import net.lanmerex.appviews.AppView;
import net.lanmerex.icelib.main.commandmodules.CommandModule;

public class OpenRecentFileAction extends IceAction
{
	protected String fileToOpen = null;
	
	public OpenRecentFileAction(String boxText, KeyStroke keyStroke, String fileToOpen)
	{
		super(boxText, keyStroke);
		this.fileToOpen = fileToOpen;
	}
	
	@Override
	public void actionPerformed(AppView appView)
	{
		// A null path turns the action into a no-op, so an entry with no file is harmless to
		// trigger.
		if(fileToOpen != null)
		{
			CommandModule.getInstance(appView.getSolution()).scheduleOpenCommand(appView.getCommandIteractor(), appView.getMainWindow(), new File(fileToOpen));
		}
	}
}
