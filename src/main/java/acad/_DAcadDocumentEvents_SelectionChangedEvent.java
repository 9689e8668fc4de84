/*
 * Event object with only a source and no further fields.
 */
package acad;

import java.util.EventObject;

public class _DAcadDocumentEvents_SelectionChangedEvent extends EventObject {
    public _DAcadDocumentEvents_SelectionChangedEvent(Object source) {
        super(source);
    }

}
