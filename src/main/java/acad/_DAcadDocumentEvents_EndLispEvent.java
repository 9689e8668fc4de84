/*
 * Event object with no payload beyond the source it is given.
 */
package acad;

import java.util.EventObject;

public class _DAcadDocumentEvents_EndLispEvent extends EventObject {
    public _DAcadDocumentEvents_EndLispEvent(Object source) {
        super(source);
    }

}
