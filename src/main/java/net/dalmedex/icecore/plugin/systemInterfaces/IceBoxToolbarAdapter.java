package net.dalmedex.icecore.plugin.systemInterfaces;

import javax.swing.JToolBar;

import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icebox.ice2dViewer.Ice2dPanel;

/**
 * Both hooks change the given toolbar in place; the second argument tells which panel is building
 * it.
 */
public interface IceBoxToolbarAdapter
{

    /**
     * Called when the toolbar panel is built
     * @param jToolBar the main JToolBar that can be modified here
     * @param toolBarPanel the 2D panel containing the toolbar
     */
    void populateIceBoxToolbar(JToolBar jToolBar, Ice2dPanel toolBarPanel);

    /**
     * Called when the top right toolbar area is built.
     * @param jToolBar the main JToolBar that can be modified here
     * @param iceBoxMainPanel the main panel that this toolbar is being created on
     */
    void populateTopRightToolbarArea(JToolBar jToolBar, IceBoxMainPanel iceBoxMainPanel);

}
