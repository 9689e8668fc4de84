package net.lanmerex.icecad.cadtree;

/**
 * Makes calls to the win32 api to get windows handles and other window related information
 *
 */
public class ICadWinAPICalls {
	static{
		// Loaded at class initialisation. If the native library is missing, the class fails to
		// initialise and none of these methods can be called.
		System.loadLibrary("ICadWinAPI");
	}
   public static native void updateWindow(int winHandle);
   public static native int getParent(int hWnd);
   public static native void setParent(int hWnd, int hWndNewParent);
   public static native void enableWindow(int hWnd, boolean enabled);
   public static native void switchToThisWindow(int hWnd);
   public static native void enumWindows();
   public static native void setThreadEnumOp(int threadEnumOp);
   /**
    * Enumeration operation: print the list of windows
    */
   public static final int PRINT_WINDOWS = 0;
   /**
    * Enumeration operation: hide popup windows
    */
   public static final int HIDE_POPUPS = 1;
	public static void main(String[] args) {
		setThreadEnumOp(PRINT_WINDOWS);
		enumWindows();
	}
}
