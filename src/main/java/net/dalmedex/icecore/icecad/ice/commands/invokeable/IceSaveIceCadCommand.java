/*
 * Runs the ICE save through the application's command interator, then brings the CAD main window
 * back to the front. The window handle comes from the GetCadMainWindowHandle command in the
 * application's command container. If that lookup throws CommandInvokeException, a warning is
 * logged and the command still returns normally.
 */
package net.dalmedex.icecore.icecad.ice.commands.invokeable;

import com.sun.jna.platform.win32.WinDef;

import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.dalmedex.icebox.utilities.IceUser32;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.MessageCreateableType;
import net.dalmedex.icecore.icecad.ice.commands.invoker.GetCadMainWindowHandle;
import net.dalmedex.icecore.namedpipe.messaging.exception.CommandInvokeException;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

import org.apache.log4j.Logger;

public class IceSaveIceCadCommand extends AbstractFireModelEventsIceCadCommand
{
	private static Logger logger = Logger.getLogger(IceSaveIceCadCommand.class);

	private static final String SAVE_AS = "SAVEAS";

	public IceSaveIceCadCommand(IceCadIceApp app)
	{
		super(app);
	}

	@Override
	protected void doInvoke(MessageData request, MessageData response) throws Exception
	{
			// SAVEAS chooses between save-as and a plain save. It is read with getBoolean and has
			// no presence check.
			boolean saveAs = request.getBoolean(SAVE_AS);
			CommandModule.getInstance().executeSaveCommand(getIceCadIceApp().getIceCadCommandInterator(), null, null, saveAs, true, true, null, true, true);
			try
			{
				// The Win32 calls restore, repaint, focus, bring to the foreground and raise the
				// window in that order, and then repaint it once more.
				WinDef.HWND mainWnd = getIceCadIceApp().getCommandContainer().getCommand(GetCadMainWindowHandle.class).getWindow();
				// 9 = SW_RESTORE
				IceUser32.MYINSTANCE.ShowWindow(mainWnd, 9);
				IceUser32.MYINSTANCE.UpdateWindow(mainWnd);
				IceUser32.MYINSTANCE.SetFocus(mainWnd);
				IceUser32.MYINSTANCE.SetForegroundWindow(mainWnd);
				IceUser32.MYINSTANCE.BringWindowToTop(mainWnd);
				IceUser32.MYINSTANCE.UpdateWindow(mainWnd);
				System.out.println();
			}
			catch (CommandInvokeException e)
			{
				logger .warn("Could not restore focus to AutoCAD window", e);
			}
	}

	@Override
	public String getType()
	{
		return MessageCreateableType.ICE_SAVE.toString();
	}

}
