/*
 * Labelled menu node that is both a container and a member; the constructor records the parent and
 * adds itself to it. actionPerformed forwards the macro to its own members in order and stops at
 * the first that handles it. It returns false when none do, so the parent keeps searching.
 * getIceCadIceApp asks the parent, so the application comes from the root menu.
 */
package net.dalmedex.icecore.icecad.ice.menu;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSeeAlso;

import net.dalmedex.icecore.icecad.ice.IceCadIceApp;

@XmlRootElement(name = "subMenu")
@XmlSeeAlso({ AbstractIceCadPopupMenuContainer.class })
public class IceCadPopupSubMenu extends AbstractIceCadPopupMenuContainer implements IceCadPopupMenuMember {

    @XmlElement(name = "label")
    private final String label;

    private final IceCadPopupMenuContainer iceCadPopupMenuContainer;

    public IceCadPopupSubMenu(final IceCadPopupMenuContainer iceCadPopupMenuContainer, final String label) {
        this.label = label;
        this.iceCadPopupMenuContainer = iceCadPopupMenuContainer;
        iceCadPopupMenuContainer.add(this);
    }

    public IceCadPopupSubMenu() {
        this.label = null;
        this.iceCadPopupMenuContainer = null;
    }

    @Override
    public boolean actionPerformed(final IceCadIceApp iceCadIceApp, final String v) {
        boolean b = false;
        for (IceCadPopupMenuMember iceCadPopupMenuMember : getMembers()) {
            b = iceCadPopupMenuMember.actionPerformed(iceCadIceApp, v);
            if (b) {
                break;
            }
        }
        return b;
    }

    /**
     * @return the label
     */
    public String getLabel() {
        return label;
    }

    /**
     * @return the iceCadIceApp
     */
    @Override
    public IceCadIceApp getIceCadIceApp() {
        // A submenu made by the no-argument constructor has no parent, so this call throws
        // NullPointerException.
        return iceCadPopupMenuContainer.getIceCadIceApp();
    }

}
