/*
 * Event object carrying only its source, with no other data.
 */
package acad;

import java.util.EventObject;

public class _DAcadDocumentEvents_DeactivateEvent extends EventObject {
    public _DAcadDocumentEvents_DeactivateEvent(Object source) {
        super(source);
    }

}
