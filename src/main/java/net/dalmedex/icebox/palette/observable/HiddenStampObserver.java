package net.dalmedex.icebox.palette.observable;

import java.util.Queue;

import net.dalmedex.icebox.palette.PaletteTree;
import net.dalmedex.icebox.palette.Stamp;

/**
 * Tracks a temporary visible stamp that stands in for a hidden stamp. It restores or discards the
 * hidden stamp depending on how the visible one ends.
 */
public class HiddenStampObserver implements GenericObserver<StampObservation>
{
    private Stamp hiddenStamp;

    private Stamp visibleStamp;

    private PaletteTree paletteTree;

    /**
     * Observes stampObservations that update or delete a hidenStamps visibleStamp.
     * 1) Demo updates stamp with a session solution
     * 2) Demo replaces visible stamp with user stamp from icebox palette and hiddenStamp
     * returns to not visible state.
     * 
     * @param paletteTree the master palette tree.
     * @param hiddenStamp the real stamp to replace hidden stamp with
     * @param visibleStamp the temp session stamp
     */
    public HiddenStampObserver(PaletteTree paletteTree, Stamp hiddenStamp, Stamp visibleStamp) {
        //making sure hidden stamps dont contain sessionSolutions
        if (hiddenStamp.containsSessionSolution()) {
            throw new IllegalArgumentException(
                    "Hidden Stamp cannot be a session Stamp because it wont be cleared properly. " +
                    "Stamp Name[" + hiddenStamp.getName() + "] " +
                    "Description[" + hiddenStamp.getDescription() + "]");
        }

        this.hiddenStamp = hiddenStamp;
        this.visibleStamp = visibleStamp;
        this.paletteTree = paletteTree;
    }


    @Override
    public void update(
            GenericObservable<? super StampObservation> observable, StampObservation arg) {

        //Not our visibleStamp
        if (!arg.getStamp().equals(visibleStamp)) {
            // Ownership is decided by stamp equality, and observations for other stamps are
            // ignored.
            return;
        }

        //User selects a stamp and saves it with a session solution inside
        if (arg.getOperation() == PaletteObservation.Crud.updated &&
                arg.getObservationType() == PaletteObservation.ObservationType.stampReplace) {
            StampReplaceObservation sro = (StampReplaceObservation) arg;

            //user selected the tip to replace the hidden tip
            if (sro.getNewStamp().containsSessionSolution()) {
                // Keeps observing, and the new session stamp becomes the one tracked.
                visibleStamp = sro.getNewStamp();
            } else {
                // we keep the temp stamp put back the old permanent stamp
                paletteTree.deleteObserver(StampObservation.class, this);
                // Drops the head of the path and appends the stamp's name, then removes that node
                // from the tree.
                Queue<String> path = visibleStamp.getPath();
                path.poll();
                path.add(visibleStamp.getName());
                paletteTree.removeFromTree(path, true);
                // This observer is already unregistered, so the tree changes here do not call it
                // again.
                hiddenStamp.delete();
            }
        } else if (arg.getOperation() == PaletteObservation.Crud.deleted) {
            //no stamp was selected, so we add back the original tree from newly deleted our stamp
            paletteTree.deleteObserver(StampObservation.class, this);
            // Unregistered just above, so adding the hidden stamp back does not reach this
            // observer.
            paletteTree.addToTree(hiddenStamp);
        }
    }


    @Override
    public boolean equals(Object obj) {
        if (obj instanceof HiddenStampObserver) {
            // Equality uses the hidden stamp alone. GenericObservable matches observers with
            // equals, so a second observer for the same hidden stamp is not registered.
            return hiddenStamp.equals(((HiddenStampObserver) obj).hiddenStamp);
        } else {
            return false;
        }
    }
}
