/*
 * Root of a popup menu tree, tied to the application its actions run against. actionPerformed
 * hands a macro string to each top-level member in order until one reports that it handled it:
 * submenus recurse into their own members, items match on their macro, and separators never match.
 * Descendants reach the application through getIceCadIceApp, which submenus forward up to this
 * root. main builds a sample tree under a root with no application and prints it as XML.
 */
package net.dalmedex.icecore.icecad.ice.menu;

import java.util.HashSet;
import java.util.Set;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSeeAlso;

import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.util.AcadCommandFlags;

@XmlRootElement(name = "popupMenu")
@XmlSeeAlso({ AbstractIceCadPopupMenuContainer.class, IceCadPopupSubMenu.class, IceCadPopupMenuSeparator.class, IceCadPopupMenuItem.class,
        IceCadPopupMenuCheckboxItem.class })
public class IceCadPopupMenu extends AbstractIceCadPopupMenuContainer {

    private final IceCadIceApp iceCadIceApp;

    // Leaves the application null, so actions dispatched from this menu receive null.
    public IceCadPopupMenu() {
        this.iceCadIceApp = null;
    }

    public IceCadPopupMenu(final IceCadIceApp iceCadIceApp) {
        this.iceCadIceApp = iceCadIceApp;
    }

    // Stops at the first member that returns true, so when macros repeat only the earliest in
    // member order runs; a macro on an item inside a submenu is found when the loop reaches that
    // submenu. No match, including on an empty menu, throws IllegalArgumentException.
    public void actionPerformed(final String v) {
        boolean b = false;
        for (IceCadPopupMenuMember member : getMembers()) {
            b = member.actionPerformed(iceCadIceApp, v);
            if (b) {
                break;
            }
        }
        if (!b) {
            throw new IllegalArgumentException("Could not action macro=" + v);
        }
    }

    /**
     * @return the iceCadIceApp
     */
    @Override
    public IceCadIceApp getIceCadIceApp() {
        return iceCadIceApp;
    }

    /**
     * @param args
     * @throws Exception
     */
    public static void main(final String[] args) throws Exception {
        Set<AcadCommandFlags> commandFlags = new HashSet<AcadCommandFlags>();
        commandFlags.add(AcadCommandFlags.Modal);
        commandFlags.add(AcadCommandFlags.UsePickSet);
        IceCadPopupMenu menu = new IceCadPopupMenu();
        new IceCadPopupMenuSeparator(menu);
        new IceCadPopupMenuItem<>(menu, "top_level_item_1", null, "top_level_item_1", commandFlags);
        new IceCadPopupMenuCheckboxItem(menu, "top_level_item_2", null, "top_level_item_2", commandFlags);
        IceCadPopupSubMenu iceCadPopupSubMenu = new IceCadPopupSubMenu(menu, "top_level_submenu_1");
        new IceCadPopupMenuSeparator(iceCadPopupSubMenu);
        new IceCadPopupMenuItem<>(iceCadPopupSubMenu, "subMenu_item_1", null, "subMenu_item_1", commandFlags);
        new IceCadPopupMenuCheckboxItem(iceCadPopupSubMenu, "subMenu_item_2", null, "subMenu_item_1", commandFlags);
        // Marshals the sample tree to standard output; none of its items has an action.
        JAXBContext.newInstance(IceCadPopupMenu.class).createMarshaller().marshal(menu, System.out);
    }

}
