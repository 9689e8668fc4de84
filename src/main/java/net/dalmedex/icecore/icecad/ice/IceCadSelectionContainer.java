/*
 * Holds CAD paintables, and on handleSelection calls handleCadSelection on each one in the order
 * getContainer yields them.
 */
package net.dalmedex.icecore.icecad.ice;

import net.dalmedex.icecore.basemodule.interfaces.lightweight.CADPaintable;

public class IceCadSelectionContainer extends AbstractContainer<CADPaintable> {
    public void handleSelection() {
        for (CADPaintable paintable : getContainer()) {
            paintable.handleCadSelection();
        }
    }
}
