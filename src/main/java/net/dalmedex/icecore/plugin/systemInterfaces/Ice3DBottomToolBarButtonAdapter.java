package net.dalmedex.icecore.plugin.systemInterfaces;

import javax.swing.JComponent;

import net.lanmerex.icebox.ice3dviewer.ControlView3D;

/**
 * This interface is used to add custom buttons to the bottom toolbar of the 3D view.
 * 
 * 
 */
public interface Ice3DBottomToolBarButtonAdapter
{
    /**
     * This method should return an array of JComponents that will be added into the bottom toolbar for the application.
     *
     * @param view the ControlView3D that is being rendered to at the moment
     * @return an array of JComponents that will be placed into the bottom toolbar for the app
     */
    JComponent[] buildIce3DBottomToolBars(ControlView3D view);

    /**
     * This method should return a String that will be the name of where the toolbar should be placed in the bottom toolbar.
     *
     * @return The String that is the desired name for the set of buttons that will get placed into the bottom toolbar
     */
    public String toolBarName();
}
