/*
 * Event object carrying a file name string, set in the constructor and read through its only
 * accessor.
 */
package acad;

import java.util.EventObject;

public class _DAcadDocumentEvents_EndSaveEvent extends EventObject {
    String FileName;

    public _DAcadDocumentEvents_EndSaveEvent(Object source, String FileName) {
        super(source);
        this.FileName = FileName;
    }

    public String get_FileName() {
        return FileName;
    }

}
