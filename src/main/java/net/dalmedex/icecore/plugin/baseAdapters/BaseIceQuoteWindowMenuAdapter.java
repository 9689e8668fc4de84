/*
 * Default IceQuoteWindowMenuAdapter in which each menu builder returns null instead of a list of
 * JMenuItem, so a subclass supplies items only for the menus it overrides. The Report arguments
 * and the sub-menu level are never read.
 */
package net.dalmedex.icecore.plugin.baseAdapters;

import java.util.List;

import javax.swing.JMenuItem;

import net.lanmerex.icelib.report.Report;
import net.dalmedex.icecore.plugin.systemInterfaces.IceQuoteWindowMenuAdapter;

public class BaseIceQuoteWindowMenuAdapter implements IceQuoteWindowMenuAdapter
{

    @Override
    public List<JMenuItem> buildFileMenu()
    {
        return null;
    }

   @Override
    public List<JMenuItem> buildFileSifMenu( Report r )
    {
        return null;
    }

    @Override
    public List<JMenuItem> buildViewReportSpecificMenuItems( Report report )
    {
        return null;
    }

    @Override
    public List<JMenuItem> buildViewMenu()
    {
        return null;
    }

    @Override
    public List<JMenuItem> buildSettingsMenu( int subMenuLevel )
    {
        return null;
    }

    @Override
    public List<JMenuItem> buildHelpMenu()
    {
        return null;
    }

}
