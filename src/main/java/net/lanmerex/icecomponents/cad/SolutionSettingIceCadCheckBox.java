/*
 * Solution-setting check box limited to CAD views. It keeps the parent's Command-based toggle of
 * the setting bit but builds no Swing menu entry, and it counts menu items only for CAD document
 * listener views.
 */
package net.lanmerex.icecomponents.cad;

import javax.swing.JMenu;

import net.lanmerex.appviews.AppView;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icecad.cadtree.ICadIceDocumentListener;
import net.lanmerex.icecomponents.SolutionSettingIceCheckBox;

@SuppressWarnings("serial")
public abstract class SolutionSettingIceCadCheckBox extends SolutionSettingIceCheckBox
{
	public SolutionSettingIceCadCheckBox(String boxText,
			int solutionSettingBit)
	{
		super(boxText, solutionSettingBit);
	}
	
	public SolutionSettingIceCadCheckBox(String boxText,
			String cadText, int solutionSettingBit)
	{
		// boxText is passed again as cadText and the given cadText goes in as customCommand, so
		// the compileCADMacro step in the parent's three-argument constructor is skipped.
		super(boxText, boxText, cadText, solutionSettingBit);
	}
	
	@Override
	public void populateView(JMenu menu, IceBoxMainPanel mainPanel)
	{
		//do nothing
	}

	@Override
	public int getCountOfMenusItems(AppView appView)
	{
		// Non-CAD views get 0, so the IceBox panel never lists this box.
		if(appView instanceof ICadIceDocumentListener)
			return super.getCountOfMenusItems(appView);

		return 0;
	}
	
}
