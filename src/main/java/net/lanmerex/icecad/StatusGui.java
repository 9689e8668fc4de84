/*
 * Shows status text, and optionally a progress bar, in a small borderless always-on-top window
 * drawn directly through getGraphics. displayMessage and startProgress both build the text from
 * the progress states and then show the window centred on the displayer. startProgress also starts
 * a background thread that redraws every 200 ms while the window is visible. endStatusDisplay
 * hides the window, which ends that thread's loop.
 */
package net.lanmerex.icecad;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.util.Collection;

import javax.swing.JFrame;

import net.lanmerex.StatusDisplayable;
import net.lanmerex.icecomponents.ICEProgressState;
import net.lanmerex.icelib.events.StatusGuiInterface;

public class StatusGui extends JFrame implements StatusGuiInterface {
    private String message = "";
    private Font titleFont = new Font( "Arial", Font.BOLD | Font.ITALIC , 12 );
    private StatusDisplayable displayer;
    private Color color; 
    private int progressStatus = 0;
    private UpdateProgressDisplay updateProgressDisplay = null;
    
    public StatusGui(StatusDisplayable displayer, Color color) {
        this.displayer = displayer;
        this.color = color;
        init();
    }
    
    public void displayMessage(Collection<ICEProgressState> progressStates) {
        StringBuilder messages = new StringBuilder();
        for (ICEProgressState ips : progressStates) {
            messages.append(ips.getMessage());
        }
        this.message = messages.toString();
        this.setTitle(message);
        showWindow(false);
    }

    private void init() {
        this.setUndecorated(true);
        this.setAlwaysOnTop(true);
        this.setSize(200, 50);
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // This placement is only provisional, because showWindow moves the window over the
        // displayer's centre each time it is shown.
        this.setLocation(screenSize.width/2 - 50, screenSize.height/2 - 15);
    }
    
    public void endStatusDisplay(Collection<ICEProgressState> progressStates) {
        this.setVisible(false);
        progressStatus = 0;
    }

    
    private void showWindow(boolean displayProgress) {
        // Subtracting 100 centres the 200-pixel-wide window horizontally on the displayer's centre
        // point.
        this.setLocation(displayer.getWindowCenterX() - 100, displayer.getWindowCenterY() - 15);
        this.setVisible(true);
        this.toFront();
        Graphics g = this.getGraphics();
        drawText(g);
        if (displayProgress)
        	drawProgress(g);
    }

    float goalFactor;
    public void startProgress(Collection<ICEProgressState> progressStates) {
        progressStatus = 0;
        updateProgress(progressStates);
        this.setTitle(message);
        showWindow(true);
        
        // A finished Thread cannot be restarted, so a new one is created. While a thread is still
        // alive it keeps redrawing, and no second one is started.
        if (updateProgressDisplay == null || !updateProgressDisplay.isAlive()) {
            updateProgressDisplay = new UpdateProgressDisplay();
            updateProgressDisplay.start();
        }
    }
    
    public void updateProgress(Collection<ICEProgressState> progressStates) {
        StringBuilder messages = new StringBuilder(); 
        for (ICEProgressState ips : progressStates) {
        	// Maps progress onto the 180-pixel bar: goal 50 and current 20 give 3.6 * 20 = 72
        	// pixels. With several states, the last one's values win. A goal of 0 gives an
        	// infinite factor, so any positive current clamps to 180, and current 0 yields NaN,
        	// which casts to 0.
        	goalFactor = 180f/ips.getGoal();
            progressStatus = (int)(goalFactor*ips.getCurrent());
            if (progressStatus > 180) {
                progressStatus = 180;
            }
            messages.append(ips.getMessage());
        }
        message = messages.toString();
    }
    
    private class UpdateProgressDisplay extends Thread {
        public void run() {
            while (StatusGui.this.isVisible()) {
                Graphics g = StatusGui.this.getGraphics();
                drawText(g);
                drawProgress(g);
                
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } 
            }
        }
    }
    
    private void drawText(Graphics g) {
        if (g != null) {
            g.setColor(color);
            g.fillRect( 0, 0, 200, 50);
            g.setFont(titleFont);
            g.setColor( Color.BLACK);
            g.drawString(message, 10, 18);
        }
    }
    
    /**
     * Call this after drawText, because the outline is drawn in the black colour that drawText
     * leaves set.
     */
    private void drawProgress(Graphics g) {
        if (g != null) {
            g.drawRect( 10, 30, 180, 10);
            g.setColor(Color.GREEN);
            g.fillRect(10, 30, progressStatus, 10);
        }
    }
}
