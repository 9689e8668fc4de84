/*
 * Abstract base whose tools-menu hook returns null, so it adds no menu items unless overridden.
 */
package net.dalmedex.icecore.plugin.systemInterfaces;

import java.util.List;

import javax.swing.JMenuItem;

public abstract class IceMenu3DAdapter
{
    public List<JMenuItem> buildToolsMenu()
    {
        return null;
    };
}
