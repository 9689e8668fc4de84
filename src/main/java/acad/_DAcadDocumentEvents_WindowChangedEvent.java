/*
 * Event object carrying an integer window state, stored at construction and returned unchanged by
 * its getter.
 */
package acad;

import java.util.EventObject;

public class _DAcadDocumentEvents_WindowChangedEvent extends EventObject {
    int WindowState;

    public _DAcadDocumentEvents_WindowChangedEvent(Object source, int WindowState) {
        super(source);
        this.WindowState = WindowState;
    }

    public int get_WindowState() {
        return WindowState;
    }

}
