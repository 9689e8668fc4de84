/*
 * Each member built with a container registers itself into it; the no-argument constructor
 * attaches nothing.
 */
package net.dalmedex.icecore.icecad.ice.menu;

public abstract class AbstractIceCadPopupMenuMember implements IceCadPopupMenuMember {

    public AbstractIceCadPopupMenuMember(final IceCadPopupMenuContainer container) {
        container.add(this);
    }

    public AbstractIceCadPopupMenuMember() {
    }

}
