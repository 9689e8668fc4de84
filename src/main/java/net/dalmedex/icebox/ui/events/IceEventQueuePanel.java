/*
 * Keeps one shared debug panel that draws the ICE event queue and then the command queue. update
 * repaints it only after showPanel has created it, so callers may invoke update at any time.
 */
package net.dalmedex.icebox.ui.events;

import java.awt.Graphics;

import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icelib.main.commandmodules.CommandQueue;
import net.dalmedex.icebox.ui.IceDebugPanel;

public class IceEventQueuePanel extends IceDebugPanel
	{
		private static IceEventQueuePanel instance = null;

		public IceEventQueuePanel(String panelName)
			{
			super(panelName);
			}

		public static final void update()
			{
			// Before the first showPanel call the instance is null and update does nothing.
			if (getInstance() != null)
				getInstance().repaint();
			}

		protected static IceDebugPanel getInstance()
			{
			return instance;
			}

		/**
		 * Creates the frame and shows it.
		 */
		public static void showPanel()
			{
			// Create and set up the window.
			if (instance == null)
				{
				instance = new IceEventQueuePanel("ICE Event Queue");
				}
			// Display the window.
			instance.setVisible(true);
			}

		@Override
		protected void paintDebugPanel(Graphics g)
			{
			// Both queues paint onto the same Graphics, the event queue first.
			ICEEventQueue.paintQueue(g);
			CommandQueue.paintQueue(g);
			}
  }
