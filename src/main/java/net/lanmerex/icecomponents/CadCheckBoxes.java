/*
 * Keeps a group of AutoCAD popup menu items showing one shared checked state. add brings a new
 * item in line with the current state, and setSelected stores the state and pushes it to every
 * item.
 */
package net.lanmerex.icecomponents;

import java.util.Collection;
import java.util.Vector;

import jcw.AutoCAD.AcadPopupMenuItem;

import net.dalmedex.icebox.utilities.IceProgressManager;

public class CadCheckBoxes {

	private Collection<AcadPopupMenuItem> checks = new Vector<AcadPopupMenuItem>();
	private boolean checked = false;
	private static final int MAX_RETRYS = 10;

	public void add(AcadPopupMenuItem item) throws Exception
	{
		if (!checks.contains(item))
		{
			item.setCheck(this.checked);
			checks.add(item);
		}
	}
	
	public void setSelected(boolean checked)
	{
		this.checked = checked;
		int retriedCount = 0;
		try
		{
			for (AcadPopupMenuItem item : checks)
			{
				// A failing item is logged, a status message is shown for about 25 ms and then
				// hidden, and the loop moves to the next item without trying this one again.
				try 
				{
					item.setCheck(this.checked);
				}
				catch (Exception e)
				{
					System.out.println("Automatically Generated Exception Log(CadCheckBoxes.java,47)[" + e.getClass() + "]: " + e.getMessage());
					++retriedCount;
					IceProgressManager.displayStatusMessage("Error updating menu! Please complete current autocad command", IceProgressManager.ICEProgressStatusOwnerID.CAD_MENU_ERROR);
					Thread.sleep(25);
					System.err.println("Cannot update cad check box. Retried: " + retriedCount + " number of cad checks: " + checks.size());
					IceProgressManager.hideStatusWindow(IceProgressManager.ICEProgressStatusOwnerID.CAD_MENU_ERROR);
				}
			}
			
		}
		catch (Exception ex)
		{
			// Reached if the sleep is interrupted or a status call throws; the remaining items
			// then keep their old check.
			System.out.println("Automatically Generated Exception Log(CadCheckBoxes.java,63)[" + ex.getClass() + "]: " + ex.getMessage());
			ex.printStackTrace();
		}
	}
	
	public boolean isSelected()
	{
		// Reports the stored state even when some items failed to update.
		return this.checked;
	}
	
	public void clear()
	{
		this.checks.clear();
	}

}
