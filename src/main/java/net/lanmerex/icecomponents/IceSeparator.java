/*
 * Menu tree leaf that appends a separator to a Swing menu, an AutoCAD popup menu or an IceCad
 * popup container, and counts as one item. It is always visible and its destroyView methods do
 * nothing, so IceSubMenu shares one static instance through addSeparator.
 */
package net.lanmerex.icecomponents;

import com.inzoom.comjni.Variant;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JMenu;

import jcw.AutoCAD.AcadPopupMenu;

import net.lanmerex.appviews.AppView;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icecad.cadtree.ICadIceDocumentListener;
import net.lanmerex.icelib.main.Solution;
import net.dalmedex.icebox.utilities.IceProgressManager;
import net.dalmedex.icecore.icecad.ice.menu.IceCadPopupMenuContainer;
import net.dalmedex.icecore.icecad.ice.menu.IceCadPopupMenuSeparator;

public class IceSeparator implements IceSubMenuJoinable {

    private Map<Solution, Boolean> visibleMap = new HashMap<Solution, Boolean>();

    public IceSeparator() {

    }

    @Override
    public void populateView(JMenu parentMenu, IceBoxMainPanel boxPanel)
            throws Exception {
        if (isVisible()) {
            // Reports the counter before incrementing it, like the other menu entries.
            IceProgressManager.updateProgressStatus(boxPanel.boxMenuRebuildStatus++,
                IceProgressManager.ICEProgressStatusOwnerID.BOX_MENU_REBUILD);
            parentMenu.addSeparator();
        }
    }

    @Override
    public void populateView(AcadPopupMenu popupMenu, ICadIceDocumentListener listener)
            throws Exception {
        if (isVisible()) {
            IceProgressManager.updateProgressStatus(listener.cadMenuRebuildStatus++,
                IceProgressManager.ICEProgressStatusOwnerID.CAD_MENU_REBUILD);
            // The index is the current count plus one, so the separator goes after the items
            // already added.
            popupMenu.addSeparator(new Variant(popupMenu.getCount() + 1));
        }
    }

    @Override
    public void populateView(

    IceCadPopupMenuContainer iceCadPopupMenuContainer) {
        if (isVisible()) {
            // The separator is created on the container and then explicitly added to it.
            iceCadPopupMenuContainer.add(new IceCadPopupMenuSeparator(iceCadPopupMenuContainer));
        }
    }

    @Override
    public boolean isVisible() {
        // Always shown, in both box and cad menus
        return true;
    }

    @Override
    public int getCountOfMenusItems(

    AppView boxPanel) {
        // Always 1, because isVisible is fixed at true. Any submenu holding a separator therefore
        // counts as visible and gains one item in its count.
        if (isVisible()) {
            return 1;
        }
        return 0;
    }

    @Override
    public void destroyView(

    IceBoxMainPanel boxPanel) {
    }

    @Override
    public void destroyView(

            ICadIceDocumentListener docListener) {
    }

}
