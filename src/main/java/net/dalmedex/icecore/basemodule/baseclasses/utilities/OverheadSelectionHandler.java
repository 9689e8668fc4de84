/*
 * Cycles the selection of an overhead, its segment and the segment's parent sub iline with each
 * click. The order goes from nothing selected, to the segment and overhead, to the parent, and
 * back to nothing.
 */
package net.dalmedex.icecore.basemodule.baseclasses.utilities;

import net.dalmedex.icecore.basemodule.interfaces.ILineOverheadInterface;
import net.dalmedex.icecore.basemodule.interfaces.OverheadSegment;
import net.dalmedex.icecore.basemodule.interfaces.SubILineBaseInterface;

public class OverheadSelectionHandler {

    private ILineOverheadInterface overhead;

    public OverheadSelectionHandler(ILineOverheadInterface overhead) {
        this.overhead = overhead;
    }

    /**
     * The three flags are not read, so every call advances the same cycle. When only one of the
     * segment and the overhead is selected, the next call moves the selection to the parent.
     */
    public void handleSelect(boolean orSelect, boolean toggleSelect, boolean lastSelect) {
        OverheadSegment t = overhead.getSegment();
        SubILineBaseInterface parent = t.getMyParentSubILine();
        if (parent.isSelected()) {
            parent.setSelected(false);
            t.setSelected(false);
            overhead.setSelected(false);

        } else {
            if (!t.isSelected() && !overhead.isSelected()) {
                parent.setSelected(false);
                t.setSelected(true);
                overhead.setSelected(true);
            } else {
                parent.setSelected(true);
                t.setSelected(false);
                overhead.setSelected(false);
            }
        }
    }
}
