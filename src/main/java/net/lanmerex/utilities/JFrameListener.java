/*
 * Keeps the position and size a window last had in its normal state, so they can be read after it
 * is maximized. The constructor seeds them from the window and registers for its component and
 * state events; moves and resizes update them only while the maximized flag is clear, which state
 * changes set or clear.
 */
package net.lanmerex.utilities;

import java.awt.Window;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowStateListener;

import javax.swing.JFrame;

public class JFrameListener implements ComponentListener, WindowStateListener{
	
	private boolean maximized = false;
	private int x = 0;
	private int y = 0;
	/**
	 * Position before the latest recorded move; copied back into x and y once the window becomes
	 * maximized.
	 */
	private int oldX = 0;
	private int oldY = 0;
	private int width = 0;
	private int height = 0;
	
	public JFrameListener(Window jF){
		this.x = jF.getX();
		this.y = jF.getY();
		this.oldX = x;
		this.oldY = y;
		this.height = jF.getHeight();
		this.width = jF.getWidth();
		
		jF.addComponentListener(this);
		jF.addWindowStateListener(this);
	}

	@Override
	public void componentHidden(ComponentEvent event) {
	}

	@Override
	public void componentMoved(ComponentEvent event) {
		if (!maximized){
			this.oldX = this.x;
			this.oldY = this.y;
			this.x = event.getComponent().getX();
			this.y = event.getComponent().getY();
		}
	}

	@Override
	public void componentResized(ComponentEvent event) {
		if (!maximized){
			this.width = event.getComponent().getWidth();
			this.height = event.getComponent().getHeight();
		}
	}

	@Override
	public void componentShown(ComponentEvent event) {
		
	}

	public int getHeight() {
		return height;
	}
	
	public boolean isMaximized() {
		return maximized;
	}

	public int getWidth() {
		return width;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public void setMaximized(boolean maximized) {
		this.maximized = maximized;
	}

	@Override
	public void windowStateChanged(WindowEvent e) {
		int state = e.getNewState();

		// Exact comparison: a combined state such as maximized plus iconified matches neither
		// branch and leaves the flag as it was.
		if (state == JFrame.MAXIMIZED_BOTH){

			maximized = true;			
			
			// Restore the position recorded before the move caused by maximizing
			this.x = this.oldX;
			this.y = this.oldY;
			
		}else if (state == JFrame.NORMAL){

			maximized = false;			
		}
		
	}

}
