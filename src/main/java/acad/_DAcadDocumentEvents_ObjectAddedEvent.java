/*
 * Event object carrying an untyped object reference, stored as given and returned by its getter.
 */
package acad;

import java.util.EventObject;

public class _DAcadDocumentEvents_ObjectAddedEvent extends EventObject {
    Object Object;

    public _DAcadDocumentEvents_ObjectAddedEvent(Object source, Object Object) {
        super(source);
        this.Object = Object;
    }

    public Object get_Object() {
        return Object;
    }

}
