package net.lanmerex.acad.acax;

import ezjcom.JComObject;

/**
 * Wraps the dispatch interface of a selection set.
 */
public class IAcadSelectionSet extends JComObject {
}
