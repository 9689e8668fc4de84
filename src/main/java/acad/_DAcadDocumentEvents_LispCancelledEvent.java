/*
 * Event object holding nothing but the source handed to it.
 */
package acad;

import java.util.EventObject;

public class _DAcadDocumentEvents_LispCancelledEvent extends EventObject {
    public _DAcadDocumentEvents_LispCancelledEvent(Object source) {
        super(source);
    }

}
