/*
 * Menu tree node that can also add itself directly to a top-level Swing menu bar.
 */
package net.lanmerex.icecomponents;

import javax.swing.JMenuBar;

import net.lanmerex.icebox.IceBoxMainPanel;

public interface IceRootMenuJoinable extends IceSubMenuJoinable {
    public void populateView(JMenuBar jmenuBar, IceBoxMainPanel boxPanel) throws Exception;
}
