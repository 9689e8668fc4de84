/*
 * Event object carrying a drawing name string, stored at construction and exposed only through a
 * getter.
 */
package acad;

import java.util.EventObject;

public class _DAcadDocumentEvents_EndPlotEvent extends EventObject {
    String DrawingName;

    public _DAcadDocumentEvents_EndPlotEvent(Object source, String DrawingName) {
        super(source);
        this.DrawingName = DrawingName;
    }

    public String get_DrawingName() {
        return DrawingName;
    }

}
