/*
 * Event object carrying an untyped object reference, kept as passed in and handed back by its
 * getter.
 */
package acad;

import java.util.EventObject;

public class _DAcadDocumentEvents_ObjectModifiedEvent extends EventObject {
    Object Object;

    public _DAcadDocumentEvents_ObjectModifiedEvent(Object source, Object Object) {
        super(source);
        this.Object = Object;
    }

    public Object get_Object() {
        return Object;
    }

}
