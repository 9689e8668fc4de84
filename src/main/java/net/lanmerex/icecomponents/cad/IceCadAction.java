/*
 * Base for actions shown only in CAD views. Building the Swing menu and the generic
 * actionPerformed do nothing. Subclasses supply both CAD entry points, cadActionPerformed for the
 * document listener and cadDotNetActionPerformed for the IceCadIceApp framework.
 */
package net.lanmerex.icecomponents.cad;

import javax.swing.JMenu;

import net.lanmerex.appviews.AppView;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icecad.cadtree.ICadIceDocumentListener;
import net.lanmerex.icecomponents.IceAction;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;

@SuppressWarnings("serial")
public abstract class IceCadAction extends IceAction
{
	public IceCadAction(String boxText)
	{
		// No key stroke is given, since CAD menus are not built from Swing accelerators here.
		super(boxText, null);
	}

	public IceCadAction(String boxText, String cadText)
	{
		// boxText fills the first two arguments and the given cadText the third, with no key
		// stroke.
		super(boxText, boxText, cadText, null);
	}

	@Override
	public void actionPerformed(AppView appView)
	{
		//do nothing
	}

	@Override
	public void populateView(JMenu jMenu, IceBoxMainPanel mainPanel)
	{
		//do nothing
	}

	@Override
	public abstract void cadActionPerformed(ICadIceDocumentListener iceDocumentListener);

	@Override
	public abstract void cadDotNetActionPerformed(IceCadIceApp acadFrameWork);

	@Override
	public int getCountOfMenusItems(AppView appView)
	{
		// Only views that are also ICadIceDocumentListener get the inherited count; all others get
		// 0.
		if(appView instanceof ICadIceDocumentListener)
			return super.getCountOfMenusItems(appView);
		return 0;
	}
	
	@Override
	public String getActionInfo()
	{
		return "IceCadAction :: IceBoxName:" + boxText + " CAD Name:" + cadText;
	}
}
