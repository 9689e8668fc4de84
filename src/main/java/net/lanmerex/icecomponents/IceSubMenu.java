/*
 * Inner menu tree node that holds IceSubMenuJoinable children in insertion order and builds itself
 * for three targets. For a box panel it keeps one JMenu per panel, clears and refills it on each
 * build, and applies the optional mnemonic and background. For AutoCAD it adds a submenu after the
 * parent's existing entries only when the item count shows content. For IceCad it places the
 * children in a new IceCadPopupSubMenu. Visibility and item counts come from the children, so a
 * submenu with no visible child adds nothing to any target.
 */
package net.lanmerex.icecomponents;

import com.inzoom.comjni.Variant;

import java.awt.Color;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JMenuBar;

import jcw.AutoCAD.AcadPopupMenu;

import net.lanmerex.appviews.AppView;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icecad.cadtree.ICadIceDocumentListener;
import net.lanmerex.icecomponents.box.IceBoxSeparator;
import net.lanmerex.icecomponents.cad.IceCadSeparator;
import net.dalmedex.icebox.utilities.IceProgressManager;
import net.dalmedex.icecore.icecad.ice.menu.IceCadPopupMenuContainer;
import net.dalmedex.icecore.icecad.ice.menu.IceCadPopupSubMenu;

public class IceSubMenu implements IceRootMenuJoinable {

    protected String boxText;

    protected String cadText;

    // TODO: need to adjust to consider multiple view
    protected JMenu realJMenu = null;

    /**
     * One JMenu per panel, emptied and refilled on each build.
     */
    private Map<IceBoxMainPanel, JMenu> boxMenuMap =
        new HashMap<IceBoxMainPanel, JMenu>();

    private Collection<IceSubMenuJoinable> children =
        new Vector<IceSubMenuJoinable>();

    /**
     * Shared single instances: addSeparator and the two similar methods add the same object to
     * each submenu that asks, possibly more than once.
     */
    private static final IceSeparator separator = new IceSeparator();

    private static final IceBoxSeparator boxSeparator = new IceBoxSeparator();

    private static final IceCadSeparator cadSeparator = new IceCadSeparator();

    /**
     * -1 means no mnemonic is set on the built menu.
     */
    private int mnemonic = -1;

    /**
     * Null leaves the built menu's background unchanged.
     */
    private Color backGroundColor = null;

    public IceSubMenu(

    String text) {
        this(text, text);
    }

    public IceSubMenu(String boxText, String cadText) {
        this.boxText = boxText;
        this.cadText = cadText;
    }

    @Override
    public void populateView(JMenu parentMenu, IceBoxMainPanel boxPanel)

    throws

            Exception

    {
        if (isVisible()) {
            IceProgressManager.updateProgressStatus(boxPanel.boxMenuRebuildStatus++,
                IceProgressManager.ICEProgressStatusOwnerID.BOX_MENU_REBUILD);
            // Each build empties and refills this panel's cached menu before it is attached here.
            parentMenu.add(buildIceBoxMenu(boxPanel));
        }
    }

    @Override
    public void populateView(JMenuBar jmenuBar, IceBoxMainPanel boxPanel)

    throws

            Exception

    {
        if (isVisible()) {
            IceProgressManager.updateProgressStatus(boxPanel.boxMenuRebuildStatus++,
                IceProgressManager.ICEProgressStatusOwnerID.BOX_MENU_REBUILD);
            jmenuBar.add(buildIceBoxMenu(boxPanel));
        }
    }

    public JMenu getIceBoxMainPanelMenu(IceBoxMainPanel iceBoxMainPanel)

    throws

            Exception

    {
        // Returns the cached menu without rebuilding it; it builds only for a panel not seen
        // before.
        JMenu jmenu = boxMenuMap.get(iceBoxMainPanel);
        if (jmenu == null) {
            jmenu = buildIceBoxMenu(iceBoxMainPanel);
        }
        return jmenu;
    }

    private JMenu buildIceBoxMenu(

    IceBoxMainPanel boxPanel)

    throws Exception

    {
        realJMenu = boxMenuMap.get(boxPanel);

        if (realJMenu == null) {
            realJMenu = new JMenu(boxText);
            boxMenuMap.put(boxPanel, realJMenu);
        } else {
            // Keeps the same JMenu instance and drops its old children before they are added
            // again.
            realJMenu.removeAll();
        }

        if (mnemonic != -1) {
            realJMenu.setMnemonic(mnemonic);
        }

        if (backGroundColor != null) {
            realJMenu.setBackground(backGroundColor);
        }

        populateViewChildren(realJMenu, boxPanel);

        return realJMenu;
    }

    @Override
    public void populateView(AcadPopupMenu popupMenu, ICadIceDocumentListener listener)
            throws Exception {
        // The count is 1 for the submenu plus its children's counts, so more than 1 means the
        // children reported at least one item. For example, children whose counts sum to 0 give 1,
        // and no submenu is added. The box and IceCad paths check visibility only.
        if (isVisible() && getCountOfMenusItems(listener) > 1 ) {
            IceProgressManager.updateProgressStatus(listener.cadMenuRebuildStatus++,
                IceProgressManager.ICEProgressStatusOwnerID.CAD_MENU_REBUILD);
            // The index is the current count plus one, placing the submenu after the entries
            // already added.
            AcadPopupMenu subMenu =
                popupMenu.addSubMenu(new Variant(popupMenu.getCount() + 1), cadText);

            populateViewChildren(subMenu, listener);
        }
    }

    @Override
    public void populateView(

    IceCadPopupMenuContainer iceCadPopupMenuContainer) {
        if (isVisible()) {
            // Children go into a new IceCadPopupSubMenu created on the given container with
            // cadText, not into the container itself.
            populateViewChildren(new IceCadPopupSubMenu(iceCadPopupMenuContainer, cadText));
        }
    }

    public Iterator<IceSubMenuJoinable> getIterator()

    {
        return children.iterator();
    }

    public void add(

    IceSubMenuJoinable child) {
        children.add(child);
    }

    public void addSeparator()

    {
        add(separator);
    }

    public void addBoxSeparator()

    {
        add(boxSeparator);
    }

    public void addCadSeparator()

    {
        add(cadSeparator);
    }

    protected void populateViewChildren(

    JMenu parentMenu, IceBoxMainPanel boxPanel)

    throws

            Exception

    {
        Iterator<IceSubMenuJoinable> iter = children.iterator();
        while (iter.hasNext()) {
            IceSubMenuJoinable joinable = iter.next();
            joinable.populateView(parentMenu, boxPanel);
        }
    }

    protected void populateViewChildren(

    AcadPopupMenu popupMenu, ICadIceDocumentListener listener)

    throws

            Exception

    {
        Iterator<IceSubMenuJoinable> iter = children.iterator();
        while (iter.hasNext()) {
            IceSubMenuJoinable joinable = iter.next();
            joinable.populateView(popupMenu, listener);
        }
    }

    protected void populateViewChildren(

    IceCadPopupMenuContainer iceCadPopupMenuContainer) {
        Iterator<IceSubMenuJoinable> iter = children.iterator();
        while (iter.hasNext()) {
            IceSubMenuJoinable joinable = iter.next();
            joinable.populateView(iceCadPopupMenuContainer);
        }
    }

    public void setMnemonic(int mnemonic) {
        this.mnemonic = mnemonic;
    }

    public void setBackGroundColor(Color backGroundColor) {
        this.backGroundColor = backGroundColor;
    }

    @Override
    public boolean isVisible() {
        // True as soon as one child is visible, so an empty submenu is hidden; since IceSeparator
        // is always visible, a submenu holding only a separator is shown.
        Iterator<IceSubMenuJoinable> iter = children.iterator();
        while (iter.hasNext()) {
            IceSubMenuJoinable joinable = iter.next();
            if (joinable.isVisible()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getCountOfMenusItems(

    AppView boxPanel) {
        // For example, one separator plus one child that reports 3 gives 1 + 1 + 3 = 5; a hidden
        // submenu returns 0 without asking its children.
        if (isVisible()) {
            int count = 1;
            Iterator<IceSubMenuJoinable> iter = children.iterator();
            while (iter.hasNext()) {
                IceSubMenuJoinable joinable = iter.next();
                count += joinable.getCountOfMenusItems(boxPanel);
            }
            return count;
        } else {
            return 0;
        }
    }

    @Override
    public void destroyView(

    IceBoxMainPanel boxPanel)

    {
        // Dropping the cached menu makes the next build for this panel create a new JMenu.
        boxMenuMap.remove(boxPanel);
        Iterator<IceSubMenuJoinable> iter = children.iterator();
        while (iter.hasNext()) {
            IceSubMenuJoinable joinable = iter.next();
            joinable.destroyView(boxPanel);
        }
    }

    @Override
    public void destroyView(

            ICadIceDocumentListener docListener) {
        // No CAD state is held here, so the call is only passed down.
        Iterator<IceSubMenuJoinable> iter = children.iterator();
        while (iter.hasNext()) {
            IceSubMenuJoinable joinable = iter.next();
            joinable.destroyView(docListener);
        }
    }

    public JMenu getRealMenu()

    {
        return realJMenu;
    }

    /**
     * @return Returns the boxText.
     */
    public String getBoxText() {
        return boxText;
    }

    /**
     * @return Returns the cadText.
     */
    public String getCadText() {
        return cadText;
    }

}
