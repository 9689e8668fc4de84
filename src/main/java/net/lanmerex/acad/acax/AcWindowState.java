package net.lanmerex.acad.acax;

/**
 * The state of a document window (normal, minimized or maximized), as the window events report it.
 */
public class AcWindowState {
}
