/*
 * Accepts menu members and supplies the application that their actions run against.
 */
package net.dalmedex.icecore.icecad.ice.menu;

import net.dalmedex.icecore.icecad.ice.IceCadIceApp;

public interface IceCadPopupMenuContainer {

    void add(IceCadPopupMenuMember iceCadPopupMenuMember);

    IceCadIceApp getIceCadIceApp();

}
