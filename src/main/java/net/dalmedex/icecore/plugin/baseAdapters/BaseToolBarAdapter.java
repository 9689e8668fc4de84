/*
 * Default IceBoxToolbarAdapter whose two toolbar hooks add nothing to the JToolBar they receive.
 * The toolbar stays as the caller built it until a subclass overrides these hooks.
 */
package net.dalmedex.icecore.plugin.baseAdapters;

import javax.swing.JToolBar;

import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icebox.ice2dViewer.Ice2dPanel;
import net.dalmedex.icecore.plugin.systemInterfaces.IceBoxToolbarAdapter;

public class BaseToolBarAdapter implements IceBoxToolbarAdapter
{

    @Override
    public void populateIceBoxToolbar( JToolBar jToolBar, Ice2dPanel ice2dPanel )
    {

    }

    @Override
    public void populateTopRightToolbarArea( JToolBar jToolBar, IceBoxMainPanel iceBoxMainPanel )
    {

    }


}
