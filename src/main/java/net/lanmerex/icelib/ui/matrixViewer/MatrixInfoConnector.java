/*
 * Declares an empty type with no fields, methods or behavior.
 */
package net.lanmerex.icelib.ui.matrixViewer;

public class MatrixInfoConnector {
}
