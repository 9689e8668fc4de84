package net.lanmerex.acad.acax;

/**
 * Base of a listener for a drawing's events. A subclass declares the event methods it handles.
 */
public class _DAcadDocumentEvents {
}
