/*
 * Declares access to a sheet's panels as a Vector of GenericPanel.
 */
package net.lanmerex.icelib.generic;

import java.util.Vector;

public interface GenericSheet {

    public Vector<GenericPanel> getPanelVector();

}
