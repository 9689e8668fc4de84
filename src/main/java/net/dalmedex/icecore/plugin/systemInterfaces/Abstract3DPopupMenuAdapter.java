/*
 * Base class for 3D popup menu adapters; by default it contributes no actions for the given
 * Viewer3D.
 */
package net.dalmedex.icecore.plugin.systemInterfaces;

import java.util.List;

import javax.swing.AbstractAction;

import net.lanmerex.icebox.ice3dviewer.generic3dviewer.Viewer3D;

/**
 * This is the abstract implementation for the Ice3DPopupMenuAdapter
 * 
 * 
 */
public abstract class Abstract3DPopupMenuAdapter implements Ice3DPopupMenuAdapter
{
    public List<AbstractAction> build3DPopupMenu(Viewer3D viewer3D)
    {
        // Returns null rather than an empty list, so callers get null unless a subclass overrides
        // this method.
        return null;
    }
}
