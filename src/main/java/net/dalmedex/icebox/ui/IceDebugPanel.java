/*
 * Gives subclasses their own 900 by 800 window whose black panel is drawn by their
 * paintDebugPanel, with a monospaced light-gray default and a helper that draws multi-line white
 * text. startRepaintRunnable starts a thread that keeps repainting while the window is visible.
 * setVisible(true) must therefore come first, or the thread ends at once.
 */
package net.dalmedex.icebox.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.JFrame;
import javax.swing.JPanel;

public abstract class IceDebugPanel 
{
	protected static final Font monoFont = new Font(Font.MONOSPACED, Font.PLAIN, 12);
	private JFrame frame = new JFrame();
	/**
	 * Created as an inner-class instance, so its paintComponent can call this object's
	 * paintDebugPanel.
	 */
	protected JPanel panel = new DebugPanel();
	
	protected IceDebugPanel(String frameTitle)
	{
		frame.getContentPane().setLayout(new BorderLayout());
		frame.getContentPane().add(panel, BorderLayout.CENTER);
		frame.setTitle(frameTitle);
		panel.setBackground(Color.black);
		
		frame.setSize(new Dimension(900, 800));
	}
	
	private class DebugPanel extends JPanel 
	{
		private static final long serialVersionUID = 1L;
		@Override
		protected void paintComponent(Graphics g)
		{
			super.paintComponent(g);
			g.setFont(monoFont);
			g.setColor(Color.lightGray);
			paintDebugPanel(g);
		}
	};
	
	protected abstract void paintDebugPanel(Graphics g);
	
	protected int drawStringAt(int startX, int startY, String string, Graphics g)
	{
		g.setFont(monoFont);		
		
		g.setColor(Color.white);
		
		// Each line is drawn 15 pixels below the previous one: "a\nb" started at y=20 draws at 20
		// and 35 and returns 50, the baseline for the next text. Trailing empty lines are dropped
		// by split.
		String[] lines = string.split("\n");
		for(String line:lines)
		{
			g.drawString(line, startX, startY);
			startY += (12+3);
		}
		return startY;
	}

	/**
	 * Start a task that repeatedly repaints the component, at an interval
	 * no faster than the provided interval.
	 */
	public final void startRepaintRunnable(final long sleeptime) 
	{
		Runnable repaintTask = new Runnable() 
		{
			public void run() 
			{
				//just quit this thread if the window closes.
				while(frame != null && frame.isVisible())
				{
					repaint();
					try
					{
						// Thread.sleep throws IllegalArgumentException for a negative sleeptime,
						// which ends this thread.
						Thread.sleep(sleeptime);
					}
					catch (InterruptedException e)
					{
						break;
					}
				}
			}
		};
		Thread thread = new Thread(repaintTask, "IceDebugPanel-" + this.getClass().getSimpleName());
		thread.start();
	}
	
	public final void setVisible(boolean visible)
	{
		frame.setVisible(visible);
	}
	
	public void repaint()
	{
		panel.repaint();
	}
	
}
