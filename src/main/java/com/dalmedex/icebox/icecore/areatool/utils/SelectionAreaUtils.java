/*
 * Re-solves a selection-area polygon and redraws it in the main panel's 2D view.
 */
package com.dalmedex.icebox.icecore.areatool.utils;

import com.dalmedex.icebox.icecore.simplepolygon.SimplePolygonEntity;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.Render2D;
import net.lanmerex.icelib.main.Solution;

public final class SelectionAreaUtils {

    /**
     * Must not be instanciated
     */
    private SelectionAreaUtils() {
    }

    public static void refresSelectionAreaPolygon(final SimplePolygonEntity selectionAreaPolygon,
            final Solution solution) {
        selectionAreaPolygon.solve();

        Render2D render2D = IceBoxApp.getMainPanel().getRender2D();
        // The same listener id both marks the polygon dirty and drives its draw, so both steps
        // target the main panel's renderer.
        int listenerId = render2D.getListenerId();
        selectionAreaPolygon.setDirty(listenerId);
        selectionAreaPolygon.draw2DForProxyEntity(listenerId, solution.get2DNode(), solution.getSolutionSetting());

        // Repaint comes last, after the proxy has been drawn into the solution's 2D node.
        render2D.repaint();
    }

}
