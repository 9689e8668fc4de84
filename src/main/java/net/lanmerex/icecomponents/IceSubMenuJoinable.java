/*
 * Contract for each node of a menu tree: it adds itself to a Swing menu for a box panel, to an
 * AutoCAD popup menu for a document, or to an IceCad popup container. It also reports visibility
 * and an item count, and releases per-view state in destroyView.
 */
package net.lanmerex.icecomponents;

import javax.swing.JMenu;

import jcw.AutoCAD.AcadPopupMenu;

import net.lanmerex.appviews.AppView;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icecad.cadtree.ICadIceDocumentListener;
import net.dalmedex.icecore.icecad.ice.menu.IceCadPopupMenuContainer;

public interface IceSubMenuJoinable {
    public void populateView(JMenu parentMenu, IceBoxMainPanel boxPanel) throws Exception;

    public void populateView(AcadPopupMenu popupMenu, ICadIceDocumentListener listener) throws Exception;

    public void populateView(IceCadPopupMenuContainer iceCadPopupMenuContainer);

    /**
     * Containers add these counts to 1 for themselves, so a hidden entry is expected to return 0.
     */
    public int getCountOfMenusItems(AppView boxPanel);

    public void destroyView(IceBoxMainPanel boxPanel);

    public void destroyView(ICadIceDocumentListener docListener);

    public boolean isVisible();

}
