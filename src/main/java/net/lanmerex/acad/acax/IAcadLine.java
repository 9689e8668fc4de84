package net.lanmerex.acad.acax;

import ezjcom.JComObject;

/**
 * Wraps the dispatch interface of a line entity.
 */
public class IAcadLine extends JComObject {
}
