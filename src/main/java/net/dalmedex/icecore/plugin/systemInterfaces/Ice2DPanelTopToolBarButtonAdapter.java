package net.dalmedex.icecore.plugin.systemInterfaces;

import javax.swing.JComponent;

import net.lanmerex.icebox.ice2dViewer.Ice2dPanel;

/**
 * This interface is used to add custom buttons to the top toolbar of the 2D panel.
 * 
 * 
 */
public interface Ice2DPanelTopToolBarButtonAdapter
{
    /**
     * This method should return an array of JComponents that will be added into the top toolbar for the application.
     *
     * @param controlPanel2D the control panel component
     * @return an array of JComponents that will be placed into the top toolbar for the app
     */
    JComponent[] buildIce2DTopToolBar(Ice2dPanel controlPanel2D);

    /**
     * This method should return a String that will be the name of where the toolbar should be placed in the top toolbar.
     *
     * @return The String that is the desired name for the set of buttons that will get placed into the top toolbar 
     */
    public String toolBarName();
}
