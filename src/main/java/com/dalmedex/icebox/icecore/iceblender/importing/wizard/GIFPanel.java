/*
 * Shows an image, such as an animated GIF, as the icon of a child label inside the panel. setGIF
 * swaps the icon on that same label, and imageUpdate asks for a repaint whenever image data
 * arrives. A main method opens a frame with a sample image for viewing by hand.
 */
package com.dalmedex.icebox.icecore.iceblender.importing.wizard;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.ImageObserver;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class GIFPanel extends JPanel implements ImageObserver
{
	private Image gifToPaint;
	private JLabel label = new JLabel();

	public GIFPanel()
	{

	}
	
	public GIFPanel(Image gifToPaint){
		this.gifToPaint = gifToPaint;
		
		ImageIcon icon = new ImageIcon(gifToPaint);
		label = new JLabel(icon);
		// The panel is cleared before the icon label is added, so only that one label is shown.
		removeAll();
		add(label);
	}
	
	public static void main(String[] args){
		JFrame frame = new JFrame();
		try
		{
			URL url = new URL("http://www.kizoa.com/img/e8nZC.gif");
			ImageIcon icon =  new ImageIcon(url);				
		
			icon = new ImageIcon("C:\\Users\\devuser\\workspace\\ICE_Stupid\\resources\\images\\wizards\\shadingProgress.gif");
			JLabel label = new JLabel(icon);
			
			frame.getContentPane().add(label);
			frame.setSize(new Dimension(400,400));
			frame.setVisible(true);
		}
		catch (MalformedURLException e)
		{	
			e.printStackTrace();
		}
	}

	@Override
	public void paint(Graphics g)
	{
		super.paint(g);
	}		

	public void setGIF(Image gifToPaint)
	{
		this.gifToPaint = gifToPaint;		
		// The same label is reused, so each call replaces the shown image. Adding a label that is
		// already in this panel still leaves one copy, because Swing removes a component from its
		// old parent first.
		label.setIcon(new ImageIcon(gifToPaint));
		add(label);
	}

	@Override
	public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height)
	{		
		repaint();
		
		// Returning true tells AWT to keep sending updates, which an animated image needs so its
		// later frames are drawn.
		return true;
	}
}
