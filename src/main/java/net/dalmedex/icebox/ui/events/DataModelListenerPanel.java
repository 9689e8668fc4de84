/*
 * Keeps one shared debug panel that draws a Solution's data-model listeners. showPanel must run
 * first, because it installs the solution that the paint step reads.
 */
package net.dalmedex.icebox.ui.events;

import java.awt.Graphics;

import net.lanmerex.icelib.main.Solution;
import net.dalmedex.icebox.ui.IceDebugPanel;

public class DataModelListenerPanel extends IceDebugPanel
	{
		private static DataModelListenerPanel instance = null;
		private Solution solution;
		
		protected DataModelListenerPanel(String panelName)
			{
			super(panelName);
			}

		protected static IceDebugPanel getInstance()
			{
			return instance;
			}

		/**
		 * Creates the frame and shows it.
		 */
		public static void showPanel(Solution solution)
			{
			// Create and set up the window.
			if (instance == null)
				{
				instance = new DataModelListenerPanel("DataModelListeners");
				}
			// Each call replaces the solution, so the single panel draws whatever was passed last.
			instance.solution = solution;
			// Display the window.
			instance.setVisible(true);
			instance.startRepaintRunnable(1000L);
			}

		@Override
		protected void paintDebugPanel(Graphics g)
			{
			// Painting is handed entirely to the current solution.
			solution.paintDataModelListeners(g);
			}
  }
