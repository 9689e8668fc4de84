/*
 * Menu node that reports whether it handled a given macro string.
 */
package net.dalmedex.icecore.icecad.ice.menu;

import net.dalmedex.icecore.icecad.ice.IceCadIceApp;

public interface IceCadPopupMenuMember {

    boolean actionPerformed(IceCadIceApp iceCadIceApp, String v);

}
