/*
 * Shows one shared debug window listing the remainder cache. The static action creates the panel
 * on first use, makes it visible and starts its repaint runnable with 500, and each paint draws
 * the text from BasicRemainderManager.getCacheString().
 */
package net.dalmedex.icecore.basemodule.baseclasses.utilities;

import java.awt.Graphics;

import net.lanmerex.appviews.AppView;
import net.lanmerex.icecomponents.IceAction;
import net.dalmedex.icebox.ui.IceDebugPanel;

public class RemainderCacheViewPanel extends IceDebugPanel
{

	private RemainderCacheViewPanel(String title)
	{
		super(title);
	}
	private static RemainderCacheViewPanel instance = null;
	public static IceAction RemainderCachePanelAction = new IceAction("Show Remainder Cache Panel", null)
	{
		@Override
		public void actionPerformed(AppView view)
		{
			// The constructor is private, so this is the only place an instance is made, and later
			// runs of the action reuse it.
			if(instance == null)
			{
				instance = new RemainderCacheViewPanel("Remainder Cache");
			}
			instance.setVisible(true);
			instance.startRepaintRunnable(500);
		}

		@Override
		protected boolean actionAllowsStaticTimer()
		{
			return false;
		}
	};
	
	protected static IceDebugPanel getInstance()
	{
		return instance;
	}
	
	@Override
	protected void paintDebugPanel(Graphics g)
	{
		drawStringAt(10, 10, BasicRemainderManager.getCacheString(), g);
	}
}
