/*
 * Renders an entity's id as black bold text on a yellow image, then shows that image and the id on
 * a dark gray panel. drawBufferedImage replaces the stored image and entity that paint reads, so
 * until it is first called paint shows only the initial empty 100 by 100 image and no id.
 */
package net.lanmerex.icebox.ice3dviewer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

import net.lanmerex.icelib.main.EntityObject;

public class DebugGraphicsRasterizerPanel extends JPanel
{
	
	private Color backGround		=	Color.DARK_GRAY;
	private Color backGroundImage =	Color.YELLOW;
	private Color drawColor			=	Color.WHITE;
	private Color drawColorImage	=	Color.BLACK;
	private BufferedImage image = new BufferedImage(100,100,BufferedImage.TYPE_INT_ARGB);
	private EntityObject myEntity = null;
	
	private Graphics myGraphics = null;
	private Graphics imageGraphics = null;

	public void paint(Graphics aGraphics)
	{
		if (myGraphics == null) myGraphics = aGraphics;
		
		aGraphics.setColor(backGround);
		aGraphics.fillRect(0,0,getSize().width,getSize().height);
				
		aGraphics.setColor(drawColor);
		// The image is drawn at offset 100,100, and the id is drawn in white at 20,20 only once an
		// entity has been set.
		aGraphics.drawImage(image, 100, 100, this);
		if (myEntity != null)
			aGraphics.drawString(myEntity.getId(),20,20);
	}
	
	public BufferedImage drawBufferedImage(EntityObject anEntityObject)
	{
		myEntity = anEntityObject;
		
		StringBuffer myStr = new StringBuffer(myEntity.getId());
		int numChars = myStr.length();
		
		// The width grows by 20 pixels per character of the id, so an 8-character id gives a 160
		// by 40 image. An empty id gives width zero, which BufferedImage rejects with an
		// exception.
		image = new BufferedImage(numChars*20,40,BufferedImage.TYPE_INT_ARGB);
		imageGraphics = image.getGraphics();
		
		imageGraphics.getFont();
		Font concept3D = new Font("Arial", Font.BOLD, 30);
		imageGraphics.setFont(concept3D);
		imageGraphics.setColor(backGroundImage);
		imageGraphics.fillRect(0,0,getSize().width,getSize().height);
		
		
		imageGraphics.setColor(drawColorImage);
		imageGraphics.drawString(myEntity.getId(),3,28);
		
		return image;
	}

}
