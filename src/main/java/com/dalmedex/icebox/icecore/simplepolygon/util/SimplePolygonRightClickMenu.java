/*
 * Swing menu item whose only behaviour is taking its label from the constructor.
 */
package com.dalmedex.icebox.icecore.simplepolygon.util;

import javax.swing.JMenuItem;

public class SimplePolygonRightClickMenu extends JMenuItem {
	
	public SimplePolygonRightClickMenu(String menuItemTitle){
		super(menuItemTitle);
	}

}
