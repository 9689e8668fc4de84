/*
 * Lets an object fill a given Swing panel with its information.
 */
package net.lanmerex.icelib.main;

import javax.swing.JPanel;

public interface InfoPaintable {
  public void populateInfoPanel(JPanel panel);
}
