/*
 * Opens a window showing timer readings from StaticTimers, repainted once a second by a background
 * thread while the frame stays visible. Buttons reset the timers or clear or select the current
 * solution's modified entities. Construction builds and shows the frame at once.
 */
package net.lanmerex.utilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

import net.lanmerex.icebox.IceBoxApp;

public class StaticTimerPanel extends JPanel implements ActionListener {

	private static final long serialVersionUID = 7666543344840727278L;

	private static final Font monoFont = new Font("Monospaced", Font.PLAIN,12);
	
	JFrame frame = new JFrame();

	JButton resetButton = new JButton("Reset");

	JButton startButton = new JButton("Start");
	JButton stopButton = new JButton("Stop");

	JButton resetWasModifiedButton = new JButton("Reset wasModified");
	JButton selectWasModifiedButton = new JButton("Set wasModified Selected");
	
	/**
	 * Each call opens another independent frame with its own repaint thread.
	 */
	public static void showStaticTimerPanel() {
		new StaticTimerPanel();
	}
	
	private StaticTimerPanel() {

		JPanel buttonPanel = new JPanel();
		buttonPanel.add(resetButton);
		buttonPanel.add(resetWasModifiedButton);
		buttonPanel.add(selectWasModifiedButton);
		
		startButton.addActionListener(this);
		stopButton.addActionListener(this);
		resetButton.addActionListener(this);
		selectWasModifiedButton.addActionListener(this);
		resetWasModifiedButton.addActionListener(this);
		
		frame.getContentPane().setLayout(new BorderLayout());
		frame.getContentPane().add(buttonPanel, BorderLayout.NORTH);
		// The panel fills the center, where paintComponent draws the times.
		frame.getContentPane().add(this, BorderLayout.CENTER);
		
		setBackground(Color.black);
		
		frame.setSize(new Dimension(900,800));
		frame.setVisible(true);
		
		// JFrame hides on close by default, so closing the window ends this loop within about a
		// second.
		Thread t = new Thread(new RepaintRunnable(), "StaticTimerRepaint");
		t.start();
	}
	
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == resetButton) {
			StaticTimers.resetTimers();
			StaticTimers.resetDebugTimers();
		} else if (e.getSource() == resetWasModifiedButton) {
			IceBoxApp.getCurrentSolution().clearWasModifiedEntities();
		} else if (e.getSource() == selectWasModifiedButton) {
			IceBoxApp.getCurrentSolution().setWasModifiedEntitiesSelected();
		}
	}
	
	protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        
        // Font and color are set first so the text drawn by StaticTimers.paintTimes uses them.
        g.setFont(monoFont);
        g.setColor(Color.lightGray);
		StaticTimers.paintTimes(g);
	}

	
	private class RepaintRunnable implements Runnable {
		public void run() {
			while (frame.isVisible()) {
				repaint();
				// An interrupt is swallowed; only the frame becoming invisible ends the loop.
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
			}
		}
		
	}
}
