/*
 * Event object carrying a layout name string, stored at construction and exposed only through a
 * getter.
 */
package acad;

import java.util.EventObject;

public class _DAcadDocumentEvents_LayoutSwitchedEvent extends EventObject {
    String LayoutName;

    public _DAcadDocumentEvents_LayoutSwitchedEvent(Object source, String LayoutName) {
        super(source);
        this.LayoutName = LayoutName;
    }

    public String get_LayoutName() {
        return LayoutName;
    }

}
