/*
 * Renders palette tree cells with two folder icons, loaded once when the renderer is built. A
 * catalog SolutionSet gets the plain folder icon and every other value gets the ice folder icon.
 * All four icon slots are set before the superclass call, so the chosen icon shows whatever the
 * node's expanded or leaf state. If loading throws, the icons not yet assigned stay null and the
 * exception is logged at debug level.
 */
package net.dalmedex.icebox.palette.ui;

import java.awt.Component;
import java.io.IOException;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

import net.lanmerex.icelib.main.SolutionSet;
import net.dalmedex.icebox.utilities.ImagePool;
import net.dalmedex.icebox.utilities.Path;

import org.apache.log4j.Logger;

public class NavigationalTreeCellRenderer extends DefaultTreeCellRenderer
{
	private static final long	serialVersionUID	=-2012974383788147724L;
	private static final Logger	logger				= Logger.getLogger(NavigationalTreeCellRenderer.class);
	Icon						open, close, folder, iceFolderIcon;

	public NavigationalTreeCellRenderer()
	{
		try
		{
			open = ImagePool.getImagePool().getIcon(Path.PATH_NAVIGATION_EXPAND_ICON_GIF,true);
			close = ImagePool.getImagePool().getIcon(Path.PATH_NAVIGATION_COLAPSE_ICON_GIF,true);
			folder = ImagePool.getImagePool().getIcon(Path.PATH_NAVIGATION_PLAIN_FOLDER_ICON_PNG,true);
			iceFolderIcon = ImagePool.getImagePool().getIcon(Path.PATH_ICE_2D_ICONS_SOLUTION_ICONS_ICE_FOLDER_PNG,true);
		}
		catch(IOException ie)
		{
			logger.debug(ie.getMessage(),ie);
		}
	}

	public Component getTreeCellRendererComponent(JTree tree,Object value,boolean sel,boolean expanded,boolean leaf,int row,boolean hasFocus)
	{
		if(value instanceof SolutionSet&&((SolutionSet)value).isCatalog())
		{
			this.setIcon(folder);
			this.setOpenIcon(folder);
			this.setClosedIcon(folder);
			this.setLeafIcon(folder);
		}
		else
		{
			this.setIcon(iceFolderIcon);
			this.setOpenIcon(iceFolderIcon);
			this.setClosedIcon(iceFolderIcon);
			this.setLeafIcon(iceFolderIcon);
		}
		super.getTreeCellRendererComponent(tree,value,sel,expanded,leaf,row,hasFocus);
		return this;
	}
}
