package net.dalmedex.icecore.plugin.systemInterfaces;

import java.util.List;

import javax.swing.AbstractAction;

import net.lanmerex.icebox.ice3dviewer.generic3dviewer.Viewer3D;

/**
 * Interface designed to allow you to override the 3D popup menu content
 * 
 * 
 */
public interface Ice3DPopupMenuAdapter
{
    /**
     * 
     * @param viewer  the currently rendering Viewer3D
     * @return the actions for the 3D popup menu
     */
    public List<AbstractAction> build3DPopupMenu(Viewer3D viewer);
}
