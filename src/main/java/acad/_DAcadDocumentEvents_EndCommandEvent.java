/*
 * Event object carrying a command name as a string; the class defines a getter but no setter for
 * it.
 */
package acad;

import java.util.EventObject;

public class _DAcadDocumentEvents_EndCommandEvent extends EventObject {
    String CommandName;

    public _DAcadDocumentEvents_EndCommandEvent(Object source, String CommandName) {
        super(source);
        this.CommandName = CommandName;
    }

    public String get_CommandName() {
        return CommandName;
    }

}
