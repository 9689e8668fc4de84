/*
 * Event object carrying a shortcut menu and a selection set, each held in slot zero of an array
 * the caller supplies, so the setters write back into that shared array.
 */
package acad;

import java.util.EventObject;

public class _DAcadDocumentEvents_BeginShortcutMenuEditEvent extends EventObject {
    IAcadPopupMenu[] ShortcutMenu;

    IAcadSelectionSet[] SelectionSet;

    public _DAcadDocumentEvents_BeginShortcutMenuEditEvent(Object source, IAcadPopupMenu[] ShortcutMenu, IAcadSelectionSet[] SelectionSet) {
        super(source);
        this.ShortcutMenu = ShortcutMenu;
        this.SelectionSet = SelectionSet;
    }

    public IAcadPopupMenu get_ShortcutMenu() {
        // Reads slot zero; an empty array throws ArrayIndexOutOfBoundsException.
        return ShortcutMenu[0];
    }

    public void set_ShortcutMenu(IAcadPopupMenu ShortcutMenu) {
        this.ShortcutMenu[0] = ShortcutMenu;
    }

    public IAcadSelectionSet get_SelectionSet() {
        return SelectionSet[0];
    }

    public void set_SelectionSet(IAcadSelectionSet SelectionSet) {
        this.SelectionSet[0] = SelectionSet;
    }

}
