package net.lanmerex.acad.acax;

import ezjcom.JComObject;

/**
 * Wraps the dispatch interface of a block reference.
 */
public class IAcadBlockReference extends JComObject {
}
