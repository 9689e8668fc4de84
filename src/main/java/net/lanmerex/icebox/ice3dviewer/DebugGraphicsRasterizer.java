/*
 * A 500 by 500 window holding one DebugGraphicsRasterizerPanel, which renders entity ids into
 * images for callers and also displays them.
 */
package net.lanmerex.icebox.ice3dviewer;

import java.awt.image.BufferedImage;

import javax.swing.JFrame;

import net.lanmerex.icelib.main.EntityObject;


public class DebugGraphicsRasterizer extends JFrame
{

	private DebugGraphicsRasterizerPanel	myDebugPanel= new DebugGraphicsRasterizerPanel();
	

	public DebugGraphicsRasterizer()
	{
		getContentPane().add(myDebugPanel);
		
		setSize(500,500);
		setTitle("3D Debug Graphics Rasterizer");
		
	}
	
	/**
	 * The panel keeps the returned image and shows it on its next repaint.
	 */
	public BufferedImage getBufferedImageForEntity(EntityObject anEntityObject)
	{
		return myDebugPanel.drawBufferedImage(anEntityObject);
	}

}
