/*
 * Abstract check box limited to CAD views. Its constructors pass their arguments straight through,
 * the Swing menu builder and generic action are empty, and subclasses act through
 * cadActionPerformed.
 */
package net.lanmerex.icecomponents.cad;

import javax.swing.JMenu;

import net.lanmerex.appviews.AppView;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icecad.cadtree.ICadIceDocumentListener;
import net.lanmerex.icecomponents.IceCheckBox;

@SuppressWarnings("serial")
public abstract class IceCadCheckBox extends IceCheckBox
{
	public IceCadCheckBox(String boxText)
	{
		super(boxText);
	}
	
	public IceCadCheckBox(String boxText, String cadText)
	{
		super(boxText, cadText);
	}

	public IceCadCheckBox(String boxText, String cadText, String customCommand)
	{
		super(boxText, cadText, customCommand);
	}

	@Override
	public void actionPerformed(AppView appView)
	{
		//do nothing;
	}

	@Override
	public void populateView(JMenu menu, IceBoxMainPanel mainPanel)
	{
		//do nothing
	}

	@Override
	public abstract void cadActionPerformed(ICadIceDocumentListener iceDocumentListener);

	@Override
	public int getCountOfMenusItems(AppView appView)
	{
		// A view that is not an ICadIceDocumentListener, such as the IceBox panel, gets 0 items.
		if(appView instanceof ICadIceDocumentListener)
			return super.getCountOfMenusItems(appView);

		return 0;
	}
	
}
