/*
 * A Swing panel that draws one line segment, set through setLine, each time it paints, with two
 * small integer helpers for addition and comparison.
 */
package net.lanmerex.examples;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class LanmerexMath extends JPanel {
  Line2D line = new Line2D.Double();
  
  public int add(int i, int j) {
    return i + j;
  }
  /**
   * Returns true only when i is strictly greater than j, so equal values give false.
   */
  public boolean isGreater(int i, int j) {
    if (i > j) {
      return true;
    }
    else {
      return false;
    }
  }
  public void init() {
  }

  public void setLine(int i, int j, int k, int l) {
    line.setLine(i, j, k, l);
  }

  @Override
  public void paintComponent(Graphics g) {
   Graphics2D g2d = (Graphics2D) g;
    g2d.draw(line);
   JFrame f = new JFrame();
   g2d = (Graphics2D) f.getGraphics();
   
   
  }
}
