/*
 * Prints the state of the opened main window as JOB lines, which MainWindowTest matches as text.
 * It prints the frame title and whether the frame is showing, the menu count, the palette tree's
 * top-level entries, and entity counts in the current plan.
 */
package net.lanmerex.icebox;

import java.util.Collections;

import javax.swing.JFrame;
import javax.swing.tree.DefaultMutableTreeNode;

import net.dalmedex.icecore.basemodule.baseclasses.floor.BasicFloor;
import net.dalmedex.icecore.basemodule.baseclasses.floor.BasicFloorFactory;
import net.dalmedex.icebox.palette.utilities.ProductPaletteUtilities;
import net.lanmerex.IceApp;
import net.lanmerex.icelib.main.PlotManager;
import net.lanmerex.icelib.main.Solution;

/** Tells what the main window holds once it is open: its frame, menus, palette and plan. */
public class MainWindowJob
{
	public static void run(IceBoxMainPanel panel, String[] args)
	{
		// The panel must already sit inside a shown JFrame; otherwise the cast or the calls on
		// frame below fail.
		JFrame frame = (JFrame) javax.swing.SwingUtilities.getWindowAncestor(panel);
		System.out.println("JOB frame=" + frame.getTitle() + " showing=" + frame.isShowing());
		System.out.println("JOB menus=" + frame.getJMenuBar().getMenuCount());
		StringBuilder palette = new StringBuilder();
		// Each top-level palette node's user object is written with a trailing ';', so Walls,
		// Doors and Sheets give "Walls;Doors;Sheets;".
		for (Object o : Collections.list(ProductPaletteUtilities.getPaletteTree().getRootNode().children()))
		{
			palette.append(((DefaultMutableTreeNode) o).getUserObject()).append(';');
		}
		System.out.println("JOB palette=" + palette);
		Solution plan = IceApp.getCurrentSolution();
		// Plot managers and floor factories are counted with false, and floors with true. The test
		// wants exactly one of each of the first two, but for floors only a first digit from 1 to
		// 9.
		System.out.println("JOB plan main=" + plan.isMainSolution() + " plotManagers="
				+ plan.getChildrenByClass(PlotManager.class, false).size() + " floorFactories="
				+ plan.getChildrenByClass(BasicFloorFactory.class, false).size() + " floors="
				+ plan.getChildrenByClass(BasicFloor.class, true).size());
	}
}
