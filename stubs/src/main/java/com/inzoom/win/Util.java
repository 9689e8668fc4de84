// Stand-in for the JacoZoom Windows helpers (com.inzoom.win.Util).
// There are no native Windows window handles on this machine: a Java window's handle is 0.
package com.inzoom.win;

import java.awt.Component;

public class Util
{
	public static int getJHWND(Component component)
	{
		return 0;
	}
}
