/*
 * Extends Swing's repaint manager so virtual windows learn when their source components are
 * repainted. Dirtied components are matched against the registered windows, and after Swing
 * paints, the matched windows are flagged.
 */
package com.dalmedex.icebox.engine3d.panels;

import java.util.HashSet;

import javax.swing.JComponent;
import javax.swing.RepaintManager;

public class VirtualPanelRepaintManager extends RepaintManager {

	private static HashSet<VirtualWindow> virtualWindows = new HashSet<VirtualWindow>();
	private static HashSet<VirtualWindow> virtualWindowsToRepaint = new HashSet<VirtualWindow>();
	
	public static void registerVirtualWindow(VirtualWindow virtualWindow) {
		virtualWindows.add(virtualWindow);
	}
	
	public static void unregisterVirtualWindow(VirtualWindow virtualWindow) {
		virtualWindows.remove(virtualWindow);
	}
	
	@Override
	public void addDirtyRegion(JComponent c, int x, int y, int w, int h) {
		super.addDirtyRegion(c, x, y, w, h);
		
		for(VirtualWindow virtualWindow : virtualWindows) {
			// A window matches when its texture source is the dirtied component or an ancestor of
			// it.
			if(virtualWindow.getTextureSourceComponent() == c || virtualWindow.getTextureSourceComponent().isAncestorOf(c))
				virtualWindowsToRepaint.add(virtualWindow);
		}
	}
	
	@Override
	public void paintDirtyRegions() {
		super.paintDirtyRegions();
		
		for(VirtualWindow virtualWindow : virtualWindowsToRepaint) {
			virtualWindow.setShouldPaint();
		}
		
		// Clearing after flagging means each window is flagged once per paint pass, however many
		// regions under it were dirtied.
		virtualWindowsToRepaint.clear();
	}
}
