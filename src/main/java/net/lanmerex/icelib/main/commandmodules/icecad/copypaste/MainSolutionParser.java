/*
 * Sorts every IceCAD entity copy left in the copied container into one of two main-solution
 * operations. If the original entity's listener yields a paste delta, the copy goes to a
 * MainSolutionCopyPaste at that delta. Otherwise it goes to a MainSolutionCopyPasteModify.
 */
package net.lanmerex.icelib.main.commandmodules.icecad.copypaste;

import java.util.List;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.commandmodules.CopyCommand;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.tree.IceCadEntity;
import net.dalmedex.icecore.icecad.ice.tree.listener.CopyListener;

public class MainSolutionParser extends AbstractNewObjectParser {

    @Override
    public void parse(IceCadIceApp iceCadIceApp, CopyCommand copyCommand, List<NewIceObjectOperation> operationsToExecute) {
        MainSolutionCopyPaste copyPaste = null;
        MainSolutionCopyPasteModify copyPasteModify = null;

        Iterable<CopyListener> copies = iceCadIceApp.getCopiedContainer().getCopied();
        for (CopyListener copy : copies) {
            IceCadEntity originalIceCadEntity = copy.getOriginalIceCadEntity();
            List<IceCadEntity> iceCadCopies = copy.getCopies();
            for (IceCadEntity iceCadEntityCopy : iceCadCopies) {
                // The delta is computed from the main solution's original object, whereas the
                // standard parser uses the clipboard copy.
                Point3f delta = originalIceCadEntity.getCadListener().getPasteDelta(copy.getOriginalEntityObject(), iceCadEntityCopy);
                if (delta != null) {
                    //delta found, execute at that point
                    if (copyPaste == null) {
                        // Created lazily, at most once per parse, so it is enlisted only when some
                        // copy needs it; the same holds for the modify operation.
                        copyPaste = new MainSolutionCopyPaste(iceCadIceApp, copyCommand, operationsToExecute);
                    }
                    copyPaste.add(delta, copy);
                } else {
                    //no paste delta found, handle the copy as a modify
                    if (copyPasteModify == null) {
                        copyPasteModify = new MainSolutionCopyPasteModify(iceCadIceApp, copyCommand, operationsToExecute);
                    }
                    copyPasteModify.add(iceCadEntityCopy, copy);
                }
            }
        }
    }

}
