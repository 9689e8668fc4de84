/*
 * Top of a menu tree whose children implement IceRootMenuJoinable; each populateView walks the
 * children in insertion order so each child adds itself to the target. It builds three kinds of
 * target: a Swing JMenuBar cached per box panel, an AutoCAD popup menu named cadText in the
 * document's menu collection, and an IceCadPopupMenu. A rebuild of the bar or of the AutoCAD menu
 * empties and refills the existing one instead of replacing it. destroyView drops the panel's bar
 * and passes the call down the tree.
 */
package net.lanmerex.icecomponents;

import com.inzoom.comjni.Variant;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JMenuBar;

import jcw.AutoCAD.AcadPopupMenu;
import jcw.AutoCAD.AcadPopupMenuItem;
import jcw.AutoCAD.AcadPopupMenus;

import net.lanmerex.appviews.AppView;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icebox.ice2dViewer.IconConstants;
import net.lanmerex.icecad.cadtree.ICadIceDocumentListener;
import net.dalmedex.icebox.utilities.IceProgressManager;
import net.dalmedex.icecore.icecad.ice.menu.IceCadPopupMenu;

public class IceRootMenu {

    /**
     * Label of the top-level Swing menus built from this root.
     */
    protected String boxText;

    /**
     * Name of the AutoCAD popup menu, also used to find an existing one to reuse.
     */
    protected String cadText;

    /**
     * A Vector keeps insertion order, which is the order items appear in every built menu.
     */
    private Collection<IceRootMenuJoinable> children =
        new Vector<IceRootMenuJoinable>();

    /**
     * One bar per panel, reused across rebuilds.
     */
    private Map<IceBoxMainPanel, JMenuBar> boxMenuBarMap =
        new HashMap<IceBoxMainPanel, JMenuBar>();

    public IceRootMenu(

    String text) {
        // Uses the same label on the box and CAD sides.
        this(text, text);
    }

    public IceRootMenu(String boxText, String cadText) {
        this.boxText = boxText;
        this.cadText = cadText;

    }

    public void populateView(AcadPopupMenus acadMenus, ICadIceDocumentListener listener)
            throws Exception {

        IceProgressManager.updateProgressStatus(listener.cadMenuRebuildStatus++,
            IceProgressManager.ICEProgressStatusOwnerID.CAD_MENU_REBUILD);
        // An existing menu with the same name is emptied and reused, so it keeps its place in the
        // menu bar.
        AcadPopupMenu popupMenu = removeOldCadRoot(acadMenus);

        if (popupMenu == null) {
            // A new menu is added to the collection and inserted into the menu bar at an index
            // equal to the collection's new count.
            popupMenu = acadMenus.add(cadText);
            Variant insertAtPos = new Variant(acadMenus.getCount());
            popupMenu.insertInMenuBar(insertAtPos);
        }

        populateViewChildren(popupMenu, listener);
    }

    public void populateView(IceCadPopupMenu iceCadPopupMenu) {
        populateViewChildren(iceCadPopupMenu);
    }

    private AcadPopupMenu removeOldCadRoot(AcadPopupMenus acadMenus) {
        try {
            for (int t = 0; t < acadMenus.getCount(); t++) {
                AcadPopupMenu popupMenu = acadMenus.item(new Variant(t));
                // Only a non-empty menu matches; a same-named menu that is already empty is
                // skipped, so a new one is added in that case.
                if (popupMenu.getName().equals(cadText) && popupMenu.getCount() > 0) {
                    // Deletes from the last index down so the indices of items not yet deleted do
                    // not shift.
                    for (int m = popupMenu.getCount() - 1; m >= 0; m--) {
                        AcadPopupMenuItem acadMenuItem = popupMenu.item(new Variant(m));
                        acadMenuItem.delete();
                    }
                    return popupMenu;
                }
            }
        } catch (Exception e) {
            // Any failure is logged and null is returned, so the caller adds a new menu.
            System.out.println("Automatically Generated Exception Log(IceRootMenu.java,75)["
                    + e.getClass() + "]: " + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    public JMenuBar populateView(IceBoxMainPanel boxPanel)

    throws

            Exception

    {

        IceProgressManager.updateProgressStatus(boxPanel.boxMenuRebuildStatus++,
            IceProgressManager.ICEProgressStatusOwnerID.BOX_MENU_REBUILD);
        // Always rebuilds, unlike getIceBoxMainPanelMenuBar, which returns a cached bar as it is.
        JMenuBar jmenuBar = buildIceBoxMainPanelMenuBar(boxPanel);

        return jmenuBar;
    }

    public JMenuBar getIceBoxMainPanelMenuBar(IceBoxMainPanel boxPanel)

    throws

            Exception

    {
        // Returns the cached bar without refreshing it; it builds only for a panel not seen
        // before.
        JMenuBar jmenuBar = boxMenuBarMap.get(boxPanel);

        if (jmenuBar == null) {
            jmenuBar = buildIceBoxMainPanelMenuBar(boxPanel);
        }
        return jmenuBar;
    }

    private JMenuBar buildIceBoxMainPanelMenuBar(

    IceBoxMainPanel boxPanel)

    throws Exception

    {
        JMenuBar jmenuBar = boxMenuBarMap.get(boxPanel);

        if (jmenuBar == null) {
            jmenuBar = new JMenuBar();
            boxMenuBarMap.put(boxPanel, jmenuBar);
        } else {
            // Clearing keeps the same JMenuBar instance the panel may already show, while dropping
            // the old menus and logo before they are added again.
            jmenuBar.removeAll();
        }

        populateViewChildren(jmenuBar, boxPanel);

        // The logo is added after the children so it ends up at the right-hand end.
        addLogoTOMenu(jmenuBar);

        return jmenuBar;
    }

    public void add(IceRootMenuJoinable child) {
        children.add(child);
    }

    protected void populateViewChildren(JMenuBar jmenuBar, IceBoxMainPanel boxPanel)
            throws Exception {
        Iterator<IceRootMenuJoinable> iter = children.iterator();
        while (iter.hasNext()) {
            IceRootMenuJoinable joinable = iter.next();
            joinable.populateView(jmenuBar, boxPanel);
        }
    }

    protected void populateViewChildren(AcadPopupMenu popupMenu, ICadIceDocumentListener listener)
            throws Exception {
        Iterator<IceRootMenuJoinable> iter = children.iterator();
        while (iter.hasNext()) {
            IceRootMenuJoinable joinable = iter.next();
            joinable.populateView(popupMenu, listener);
        }
    }

    protected void populateViewChildren(

    IceCadPopupMenu iceCadPopupMenu) {
        Iterator<IceRootMenuJoinable> iter = children.iterator();
        while (iter.hasNext()) {
            IceRootMenuJoinable joinable = iter.next();
            joinable.populateView(iceCadPopupMenu);
        }
    }

    public int getCountOfMenuItems(AppView boxPanel) {
        // Starts at 1 for the root itself; for example, two children that report 4 each give 1 + 4
        // + 4 = 9.
        int count = 1;
        Iterator<IceRootMenuJoinable> iter = children.iterator();
        while (iter.hasNext()) {
            IceRootMenuJoinable joinable = iter.next();
            count += joinable.getCountOfMenusItems(boxPanel);
        }
        return count;
    }

    public void destroyView(

    IceBoxMainPanel boxPanel) {
        boxMenuBarMap.remove(boxPanel);
        Iterator<IceRootMenuJoinable> iter = children.iterator();
        while (iter.hasNext()) {
            IceRootMenuJoinable joinable = iter.next();
            joinable.destroyView(boxPanel);
        }
    }

    public void destroyView(

            ICadIceDocumentListener docListener) {
        // No CAD state is held here, so the call is only passed down.
        Iterator<IceRootMenuJoinable> iter = children.iterator();
        while (iter.hasNext()) {
            IceRootMenuJoinable joinable = iter.next();
            joinable.destroyView(docListener);
        }
    }

    public void addLogoTOMenu(JMenuBar menuBar) {
        JLabel iceBoxLabel = new JLabel(IconConstants.ICEBOX_ICON);
        // The glue takes the bar's spare width in its horizontal box layout, pushing the label to
        // the far right.
        menuBar.add(Box.createHorizontalGlue());
        menuBar.add(iceBoxLabel);
    }
}
