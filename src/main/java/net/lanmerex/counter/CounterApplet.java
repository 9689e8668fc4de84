package net.lanmerex.counter;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class CounterApplet
	extends Applet
	implements Runnable,
    MouseListener {

	Calendar endDate = new GregorianCalendar(2005,4,1,0,0,1);
	Thread runningThread;
	Calendar currentDate;
	long milliseconds;		
	String remainingTime = "";
	String newRemainingTime = "";
	FontMetrics fm;
	boolean mouseOver = false;
	String mouseOverString = "countdown to launch";
	DecimalFormat df2 = new DecimalFormat("00");
	
	/**
	 * We need to set the font in the Graphics context with a
	 * Font, so it's created here to avoid extra object creation
	 */
	public final static Font screenFont = new Font("Verdana,Arial", Font.PLAIN, 11);	

	public void init() {

		setBackground(
			Color.decode("#ced9a0")
		);

		addMouseListener(this);
	}
	
	public void start() {
		runningThread = new Thread(this, "CounterApplet.start");

		runningThread.start();
		
		mouseOver = false;
	}
	
	public void mouseEntered(MouseEvent e) {
		mouseOver = true;
		repaint();
	}

	public void mousePressed(MouseEvent e) {	}

	public void mouseReleased(MouseEvent e) { }

	public void mouseClicked(MouseEvent e) { }

	public void mouseExited(MouseEvent e) {
		mouseOver = false;
		repaint();
	}	
	
	public void stop() {

		Thread t = runningThread;
		if (t != null)
        {

            /**
             * null out runningThread is the first thing that should be done
             * so that the next time the thread wakes up, it sees that it
             * was null, and will go through its dying motions.  since it
             * named here on when the thread looks to see if it should stay
             * running, if we join the thread so the @stop call will block
             * then we must do this before the join.
             */
            runningThread = null;
            try {
                //block until the running thread has completed.
                t.join();
            }
            catch(InterruptedException ie) {
            }
        }
	}

	public void run() {

		while (runningThread != null) {
			
			currentDate = GregorianCalendar.getInstance();
			
			milliseconds = endDate.getTimeInMillis() - currentDate.getTimeInMillis();
			
			newRemainingTime = getRemainderTime();
			
			//Has the remaining time changed?
			if (!remainingTime.equals(newRemainingTime)) {
				//the remaining time has changed so repaint  
				remainingTime = newRemainingTime;
				repaint();
			}
				
			try {
				Thread.sleep(100);
			}				
			catch (InterruptedException e) {
			}				
		}
	}
	
	public String getRemainderTime() {

		return (milliseconds/86400000) + " days, " +
		       df2.format(milliseconds/3600000 % 24) + " hours, " +
			   df2.format(milliseconds/60000   % 60) + " minutes, " +
			   df2.format(milliseconds/1000    % 60) + " seconds";
	}
	
	public String getShortRemainderTime() {
		
		return (milliseconds/86400000) + " days, " +
				(milliseconds/3600000) % 24 + ":" +
				(milliseconds/60000) % 60 + ":" +
				(milliseconds/1000) % 60 + "";
	}
	
	public void paint(Graphics g) {
		
		Graphics2D g2 = (Graphics2D) g;
		
		g2.setFont(screenFont);
		
		fm = g2.getFontMetrics();
		
		g2.setColor(
			Color.decode("#505050")
		);
		
		if (mouseOver)
			g2.drawString(mouseOverString, (getSize().width - fm.stringWidth(mouseOverString)) / 2, (getSize().height + fm.getHeight())/2-2);
		else
			g2.drawString(remainingTime, (getSize().width - fm.stringWidth(remainingTime)) / 2, (getSize().height + fm.getHeight())/2-2);
	}
	
	
}
