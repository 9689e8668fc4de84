/*
 * Base for menu containers, holding members in the order they were added. JAXB writes the list
 * inside a members wrapper element, each entry named by its own class's root element: submenu,
 * item, checkbox item or separator.
 */
package net.dalmedex.icecore.icecad.ice.menu;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementRefs;
import javax.xml.bind.annotation.XmlElementWrapper;

public abstract class AbstractIceCadPopupMenuContainer implements IceCadPopupMenuContainer {

    @XmlElementWrapper(name = "members")
    @XmlElementRefs(value = { @XmlElementRef(type = IceCadPopupSubMenu.class), @XmlElementRef(type = IceCadPopupMenuItem.class),
            @XmlElementRef(type = IceCadPopupMenuCheckboxItem.class), @XmlElementRef(type = IceCadPopupMenuSeparator.class) })
    private final List<IceCadPopupMenuMember> MEMBERS = new ArrayList<IceCadPopupMenuMember>();

    @Override
    public void add(final IceCadPopupMenuMember iceCadPopupMenuMember) {
        MEMBERS.add(iceCadPopupMenuMember);
    }

    /**
     * @return the members
     */
    protected List<IceCadPopupMenuMember> getMembers() {
        return MEMBERS;
    }

}
