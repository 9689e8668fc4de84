package net.lanmerex.icelib.ui.dataEditor;

import javax.swing.JMenuBar;

import net.lanmerex.icebox.IceBoxMainPanel;

/**
 * The data editor opens behind the licence check over the world that the window loaded (its main
 * does the same after its licence check): its frame and its menus.
 */
public class DataEditorJob
{
	public static void run(IceBoxMainPanel panel, String[] args) throws Exception
	{
		DialogDriver.start("DataEditor", () -> DataEditorMainFrame.getInstance());
		java.awt.Window editor = DialogDriver.waitForWindow("Ice Sculptor");
		JMenuBar bar = ((javax.swing.JFrame) editor).getJMenuBar();
		StringBuilder menus = new StringBuilder();
		for (int i = 0; i < bar.getMenuCount(); i++)
			menus.append(bar.getMenu(i).getText()).append(';');
		System.out.println("JOB data editor '" + ((java.awt.Frame) editor).getTitle() + "' showing=" + editor.isShowing() + " menus=" + menus);
	}
}
