/*
 * Finds CAD's native main window. It asks CAD for the window handle as a long, then enumerates
 * top-level windows through JNA's User32 to find the HWND with that pointer value, and caches the
 * result for later calls.
 */
package net.dalmedex.icecore.icecad.ice.commands.invoker;

import com.sun.jna.Pointer;
import com.sun.jna.platform.win32.User32;
import com.sun.jna.platform.win32.WinDef;
import com.sun.jna.platform.win32.WinUser;

import net.dalmedex.icecore.namedpipe.messaging.exception.CommandInvokeException;

public class GetCadMainWindowHandle extends AbstractIceCadCommandInvoker {

	private static final String TYPE = "GET_CAD_MAIN_WINDOW_HANDLE";

	private static final String HANDLE_KEY = "H";

	private WinDef.HWND cadWindow = null;

	public WinDef.HWND getWindow() throws CommandInvokeException {
		if (cadWindow == null) {
			final long handle = getHandle();
			// find the top-level window whose native handle matches the one cad reported
			User32.INSTANCE.EnumWindows(new WinUser.WNDENUMPROC() {
				public boolean callback(WinDef.HWND hWnd, Pointer userData) {
					boolean doNext = true;
					// Returning false stops EnumWindows at the first match.
					if (Pointer.nativeValue(hWnd.getPointer()) == handle) {
						cadWindow = hWnd;
						doNext = false;
					}
					return doNext;
				}}, 
				null);
		}

		// If no window matches, this returns null, and the next call repeats the lookup, including
		// a new request to CAD.
		return cadWindow;
	}
	
	private long getHandle() throws CommandInvokeException {
		return invoke(null).getLong(HANDLE_KEY);
	}

	public String getType() {
		return TYPE;
	}

}
