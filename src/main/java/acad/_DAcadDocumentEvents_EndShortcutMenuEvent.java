/*
 * Event object carrying one shortcut menu in slot zero of an array passed in by the caller, so
 * set_ShortcutMenu changes what that caller's array holds.
 */
package acad;

import java.util.EventObject;

public class _DAcadDocumentEvents_EndShortcutMenuEvent extends EventObject {
    IAcadPopupMenu[] ShortcutMenu;

    public _DAcadDocumentEvents_EndShortcutMenuEvent(Object source, IAcadPopupMenu[] ShortcutMenu) {
        super(source);
        this.ShortcutMenu = ShortcutMenu;
    }

    public IAcadPopupMenu get_ShortcutMenu() {
        return ShortcutMenu[0];
    }

    public void set_ShortcutMenu(IAcadPopupMenu ShortcutMenu) {
        this.ShortcutMenu[0] = ShortcutMenu;
    }

}
