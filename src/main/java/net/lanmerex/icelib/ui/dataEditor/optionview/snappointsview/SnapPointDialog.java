/*
 * Shows the given content in a 550 by 600 dialog titled Snap Point Values, centered on screen,
 * then adds a button panel and makes it modal before showing it again.
 */
package net.lanmerex.icelib.ui.dataEditor.optionview.snappointsview;

import java.awt.Frame;

import javax.swing.JComponent;

import net.lanmerex.utilities.GuiUtilities;

import org.jdesktop.swingx.JXDialog;

public class SnapPointDialog
  extends JXDialog
{
  public SnapPointDialog(Frame parent, JComponent content)
  {
    super(parent, content);
    setTitle("Snap Point Values");
    setSize(550, 600);
    toFront();
    setEnabled(true);
    setVisible(true);
    GuiUtilities.centerOnScreen(this);
    createButtonPanel();
    setModal(true);
    setVisible(true);
  }
}
