package net.lanmerex.acad.acax;

import ezjcom.JComObject;

/**
 * Wraps the dispatch interface of a popup menu.
 */
public class IAcadPopupMenu extends JComObject {
}
