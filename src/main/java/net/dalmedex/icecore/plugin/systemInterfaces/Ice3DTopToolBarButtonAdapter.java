package net.dalmedex.icecore.plugin.systemInterfaces;

import javax.swing.JToolBar;

import net.lanmerex.icecad.Render3D;

/**
 * This interface can be used to add items to the top 3d toolbar
 * 
 * 
 */
public interface Ice3DTopToolBarButtonAdapter
{
    /**
     * Method used to add buttons and other components to the 3D top tool bar
     *
     * @param topToolBar the top tool bar for the 3D view
     * @param render3D   the render3D object for the 3D view
     */
    void populate3DTopToolBar(JToolBar topToolBar, Render3D render3D);
}
