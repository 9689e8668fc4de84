/*
 * Shows a message dialog on a thread the constructor starts; callers poll getClicked or call
 * closeDialog to dispose the owner frame.
 */
package net.lanmerex.icelib.utils;

import java.awt.Frame;

import net.lanmerex.utilities.IceOptionPane;

public class ShowDialog extends Thread{
	private volatile boolean clicked = false;
	
	Frame f = new Frame();
	private String message;
	public ShowDialog(String message)
	{
		super("ShowDialog");
		this.message = message;
		start();
	}
	 
	public void run()
	{
		IceOptionPane.showMessageDialog(f, message);
		// Set only after the dialog call returns.
		clicked = true;
	}
	
	public boolean getClicked(){
		return clicked;
	}
	
	public void closeDialog(){
		f.dispose();
	}

}
