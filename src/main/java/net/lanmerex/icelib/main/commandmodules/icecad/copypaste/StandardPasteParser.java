/*
 * Decides whether the whole clipboard can be pasted as one block at a single offset. It walks the
 * clipboard entries while each has exactly one IceCAD copy. Each paste delta, taken from the
 * clipboard object, must also lie within 0.02 of the first. If all agree, the walked copies are
 * removed from the copied container and one StandardPaste is enlisted at the first delta.
 */
package net.lanmerex.icelib.main.commandmodules.icecad.copypaste;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.commandmodules.CopyCommand;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.tree.IceCadEntity;
import net.dalmedex.icecore.icecad.ice.tree.listener.CopyListener;
import net.dalmedex.icecore.icecad.ice.tree.listener.IceCadListener;

public class StandardPasteParser extends AbstractNewObjectParser {

    @Override
    public void parse(IceCadIceApp iceCadIceApp, CopyCommand copyCommand,
                    List<NewIceObjectOperation> operationsToExecute) {
        Point3f deltaFromFirst = null;
        List<CopyListener> copyListeners = new ArrayList<CopyListener>();
        List<CopyListener> copyListenersToResetInClipboard = iceCadIceApp.getClipboard().getData();

        boolean deltaAllSame = true;
        Iterator<CopyListener> iterator = copyListenersToResetInClipboard.iterator();
        // The walk stops at the first mismatch, so copyListeners holds only the entries examined.
        while (deltaAllSame && iterator.hasNext()) { //iterate until no longer all the same
            CopyListener copy = iterator.next();
            copyListeners.add(copy);
            List<IceCadEntity> iceCadCopies = copy.getCopies();
            if (iceCadCopies.size() == 1) {
                IceCadEntity cadEntityToAdd = iceCadCopies.get(0);
                IceCadListener cadPastingParent = copy.getOriginalIceCadEntity().getCadListener();
                // An entry without a clipboard object adds no delta but does not break the
                // agreement.
                if (copy.getClipboardEntityObject() != null) {
                    Point3f delta = cadPastingParent.getPasteDelta(copy.getClipboardEntityObject(), cadEntityToAdd);
                    if (deltaFromFirst == null) {
                        deltaFromFirst = delta;
                    } else if (!MathUtilities.isSamePoint(deltaFromFirst, delta, 0.02F)) {
                        deltaAllSame = false;
                    }
                }
            } else {
                deltaAllSame = false;
            }
        }
        // Any mismatch discards the delta, so nothing is removed and no StandardPaste is made. An
        // empty clipboard also leaves the delta null.
        if (!deltaAllSame) {
            deltaFromFirst = null;
        }

        if (deltaFromFirst != null) {
            iceCadIceApp.getCopiedContainer().removeAll(copyListeners);
            new StandardPaste(iceCadIceApp, copyCommand, deltaFromFirst, operationsToExecute);
        }
    }
}
