/*
 * Event object carrying an integer frame handle and a boolean moved flag, each returned by its own
 * getter.
 */
package acad;

import java.util.EventObject;

public class _DAcadDocumentEvents_WindowMovedOrResizedEvent extends EventObject {
    boolean bMoved;

    int HWNDFrame;

    /**
     * The handle comes before the flag here, the reverse of the field order.
     */
    public _DAcadDocumentEvents_WindowMovedOrResizedEvent(Object source, int HWNDFrame, boolean bMoved) {
        super(source);
        this.HWNDFrame = HWNDFrame;
        this.bMoved = bMoved;
    }

    public int get_HWNDFrame() {
        return HWNDFrame;
    }

    public boolean get_bMoved() {
        return bMoved;
    }

}
