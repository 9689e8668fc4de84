/*
 * Keeps a node's selection state in step with a selection container. On each inform call, the
 * paintable is added to or removed from the container, depending on whether the node is currently
 * selected. All three references must be non-null when the listener is built.
 */
package net.dalmedex.icecore.icecad.ice.tree.listener;

import net.dalmedex.icecore.basemodule.interfaces.lightweight.CADPaintable;
import net.dalmedex.icecore.icecad.ice.IceCadSelectionContainer;
import net.dalmedex.icecore.icecad.ice.tree.IceCadEntity;

public class CadSelectionListener {

    private final CADPaintable paintable;
    private final IceCadEntity node;
    private final IceCadSelectionContainer selectionContainer;

    public CadSelectionListener(IceCadSelectionContainer selectionContainer, CADPaintable paintable, IceCadEntity node) {
        if (paintable == null) {
            throw new NullPointerException("Paintable cannot be null");
        }
        if (node == null) {
            throw new NullPointerException("Node cannot be null");
        }
        if(selectionContainer == null){
          throw new NullPointerException("SelectionContainer cannot be null");
        }
        this.paintable = paintable;
        this.node = node;
        this.selectionContainer = selectionContainer;
    }

    /**
     * The node's selection is read at call time, so inform must run after the node's selection
     * changes to pass on the new state.
     */
    public void inform() {
        selectionContainer.addRemove(paintable, node.isSelected());
    }
}
