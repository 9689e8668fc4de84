/*
 * Draws the entries of a map or a list as numbered yellow text rows in a borderless window and
 * redraws them every 300 ms on the thread that runs it. Each constructor sets exactly one of the
 * two collections and leaves the other null, and paint draws the map when it is set. Other code
 * scrolls by changing the public skip field and stops the redraw loop through setAlive(false).
 */
package net.lanmerex.icecad.acadbridge;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Window;
import java.util.ArrayList;
import java.util.HashMap;

import net.lanmerex.icelib.main.TransformableEntity;

public class HashMapViewerFrame extends Window implements Runnable{
	public HashMap viewingHashMap;
    public ArrayList viewingArrayList;
	private Font myFont;
	private boolean alive = true;
	String viewerId;
	public int skip = 0;
	private Color bgColor = Color.BLACK;

	public HashMapViewerFrame (final Frame f, final HashMap viewingHashMap, final String viewerId){
		super(f);
		this.viewingHashMap = viewingHashMap;
		this.viewerId = viewerId;
		this.viewingArrayList = null;
	}

	public HashMapViewerFrame (final Frame f, final ArrayList viewingArrayList, final String viewerId){
		super(f);
		this.viewingHashMap = null;
		this.viewerId = viewerId;
		this.viewingArrayList = viewingArrayList;
	}

	@Override
	public void paint (final Graphics g){
		g.setColor(bgColor);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(Color.GRAY);
		myFont = new Font("Arial", Font.BOLD, 9);
		g.setFont(myFont);
		if(viewerId != null){
			g.drawString(viewerId + " -> ", 10, 10);
		}
		g.drawLine(0, 12, getWidth(), 12);
		int startX = 10;
		int startY = 22;
		int currentItem = 1;
		Object tempObject;
		g.setColor(Color.YELLOW);
		if(viewingHashMap != null){
			Object tempKey;
			Object tempValue;
			StringBuffer tempKeyBuffer;
			int skipped = 0;
			for(java.util.Iterator keyIterator = viewingHashMap.keySet().iterator();keyIterator.hasNext();){
				tempKey = keyIterator.next();
				tempValue = viewingHashMap.get(tempKey);
				tempKeyBuffer = new StringBuffer(tempKey.toString());
				// Cuts keys longer than 80 characters and pads shorter ones with null characters
				// up to 80.
				tempKeyBuffer.setLength(80);
				if(skipped < skip){
					skipped += 1;
				} else {
					String prefix = "";
					if(tempKey instanceof TransformableEntity){
					}
					g.drawString(currentItem + ": " + prefix + " : " + tempKeyBuffer.toString(), startX, startY);
					// Values start 700 pixels to the right of the key column, so a row needs a
					// window wider than that to show them.
					g.drawString(tempValue.toString(), startX + 700, startY);
					startY += 10;
				}
				// Skipped entries still count, so the numbering stays fixed while scrolling: with
				// skip 2 the first drawn row reads 3.
				currentItem++;
			}
		} else {
			int skipped = 0;
			for(java.util.Iterator itemIterator = viewingArrayList.iterator();itemIterator.hasNext();){
				tempObject = itemIterator.next();
				if(skipped < skip){
					skipped += 1;
				} else {
					g.drawString(currentItem + ": " + tempObject.toString(), startX, startY);
					startY += 10;
				}
				currentItem++;
			}
		}
	}

	public void run() {
		while(alive){
			try {
				Thread.sleep(300);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			this.repaint();
		}
	}

	public void setId (final String id){
		viewerId = id;
	}

	public void setAlive (final boolean alive){
		this.alive = alive;
	}

	public void setBGColor (final Color bgColor){
		this.bgColor = bgColor;
	}

	public static void main (final String args[]){

	}

}
