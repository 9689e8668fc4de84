/*
 * Event object carrying an integer object identifier, stored at construction and returned
 * unchanged by its getter.
 */
package acad;

import java.util.EventObject;

public class _DAcadDocumentEvents_ObjectErasedEvent extends EventObject {
    int ObjectID;

    public _DAcadDocumentEvents_ObjectErasedEvent(Object source, int ObjectID) {
        super(source);
        this.ObjectID = ObjectID;
    }

    public int get_ObjectID() {
        return ObjectID;
    }

}
