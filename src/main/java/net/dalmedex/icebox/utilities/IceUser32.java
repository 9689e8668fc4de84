/*
 * Binds the Windows user32 library through JNA with Unicode options, adding window-procedure
 * replacement and window raising to User32.
 */
package net.dalmedex.icebox.utilities;

import com.sun.jna.Callback;
import com.sun.jna.Native;
import com.sun.jna.platform.win32.User32;
import com.sun.jna.platform.win32.WinDef;
import com.sun.jna.win32.W32APIOptions;

public interface IceUser32 extends User32 
{
	
	public static final IceUser32 MYINSTANCE = Native.loadLibrary("user32",IceUser32.class, W32APIOptions.UNICODE_OPTIONS);

 /**
  * Index passed to SetWindowLong to replace a window's procedure.
  */
 public static final int GWLP_WNDPROC = -4;

  public int SetWindowLong(WinDef.HWND hWnd, int nIndex, Callback wndProc);

  public boolean BringWindowToTop(WinDef.HWND hWnd);
}
