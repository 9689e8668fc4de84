/*
 * Menu entry with no behaviour: it registers with its container like other members but returns
 * false for every macro, so dispatch always passes over it.
 */
package net.dalmedex.icecore.icecad.ice.menu;

import javax.xml.bind.annotation.XmlRootElement;

import net.dalmedex.icecore.icecad.ice.IceCadIceApp;

@XmlRootElement(name = "separator")
public class IceCadPopupMenuSeparator extends AbstractIceCadPopupMenuMember {

    public IceCadPopupMenuSeparator(final IceCadPopupMenuContainer container) {
        super(container);
    }

    public IceCadPopupMenuSeparator() {
    }

    @Override
    public boolean actionPerformed(final IceCadIceApp iceCadIceApp, final String v) {
        return false;
    }

}
