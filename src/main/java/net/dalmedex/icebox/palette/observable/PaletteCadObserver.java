/*
 * Forwards palette tree changes to an IceCad application's UpdatePaletteCadInvokerCommand. attach
 * registers this object with the palette tree for every PaletteObservation, and the tree then
 * calls update, which keeps created, updated and deleted category and stamp observations, finds
 * the matching tree node and passes the node, the palette node and the operation name to the
 * command. detach unregisters it.
 */
package net.dalmedex.icebox.palette.observable;

import javax.swing.tree.DefaultMutableTreeNode;

import net.dalmedex.icebox.palette.PaletteNode;
import net.dalmedex.icebox.palette.utilities.ProductPaletteUtilities;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.commands.invoker.UpdatePaletteCadInvokerCommand;

public class PaletteCadObserver implements GenericObserver<PaletteObservation>
{
    /**
     * This observer is used for sending palette updates to IceCad.
     */
    private IceCadIceApp iceCadIceApp;

    /**
     * Keeps repeated attach calls from registering again; detach clears it so a later attach
     * registers anew.
     */
    private boolean attached = false;

    public PaletteCadObserver(IceCadIceApp iceCadIceApp) {
        this.iceCadIceApp = iceCadIceApp;
        attached = false;
    }


    /**
     * This method must be called to attach a IceCad to the system
     */
    public void attach() {
        if (!attached) {
            ProductPaletteUtilities.getPaletteTree().addObserver(PaletteObservation.class, this);
            attached = true;
        }
    }


    public void detach() {
        // Because equals treats any two PaletteCadObserver objects as equal, this removes the
        // first one registered on the tree, whichever instance it is.
        ProductPaletteUtilities.getPaletteTree().deleteObserver(PaletteObservation.class, this);
        attached = false;
    }


    @Override
    public void update(GenericObservable<? super PaletteObservation> observable,
            PaletteObservation arg) {
        PaletteObservation.Crud operation = arg.getOperation();
        if (iCare(operation)) {

            PaletteObservation.ObservationType observationType = arg.getObservationType();
            PaletteNode paletteNode = null;
            DefaultMutableTreeNode parentTreeNode = null;

            // A StampReplaceObservation reports the type stampReplace, so it matches neither
            // branch and is not forwarded.
            if (observationType == PaletteObservation.ObservationType.category) {
                paletteNode = ((CategoryObservation) arg).getCategory();
                parentTreeNode = ((CategoryObservation) arg).getParentPaletteTreeNode();
            } else if (observationType == PaletteObservation.ObservationType.stamp) {
                paletteNode = ((StampObservation) arg).getStamp();
            }

            if (paletteNode != null) {
                //get the tree node from the palette tree
                DefaultMutableTreeNode treeNode = ProductPaletteUtilities.getPaletteTree()
                        .getNode(paletteNode.getPath());

                //Node hasnt been created yet, pass the parent
                if (treeNode == null && parentTreeNode != null) {
                    // A category whose node is not yet in the tree is sent with its parent node
                    // instead; a stamp has no such fallback, so its treeNode stays whatever the
                    // lookup returned, which can be null.
                    treeNode = parentTreeNode;
                }

                // The operation is sent as its enum name, for example "deleted".
                iceCadIceApp.getCommandContainer()
                        .getCommand(UpdatePaletteCadInvokerCommand.class)
                        .update(treeNode, paletteNode, operation.name());
            }
        }
    }


    @Override
    public boolean equals(Object obj) {
        if (obj instanceof PaletteCadObserver) {
            // Every PaletteCadObserver equals every other, so the tree's duplicate check admits
            // only one at a time.
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks if an operation is important to this observer. Not important == don't care
     */
    private boolean iCare(PaletteObservation.Crud crud) {
        return (crud == PaletteObservation.Crud.created || crud == PaletteObservation.Crud.deleted
                || crud == PaletteObservation.Crud.updated);
    }
}
