/*
 * Swing panel that draws one usage bar: callers feed byte totals and current usage, and each
 * setter recomputes the used fraction and the peak fraction seen so far. Painting colours the bar
 * green, yellow or red against two thresholds, prints the figures in MB, and marks the peak with a
 * thin vertical line.
 */
package net.dalmedex.icebox.memory;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JPanel;

public class BarGraphItem extends JPanel
{
  private String          title;

  private long            currentLoad;
  private long            totalLoad;

  private double          percent;
  /**
   * Peak of percent since construction; it only ever rises, so the marker never moves left.
   */
  private double          maxPercent   = 0.0;

  // thresholds at which the bar changes color
  private double          medThresh    = 0.8;
  private double          highThresh   = 0.9;

  private String          otherInfo;

  private static Color    lightGreen   = new Color(175, 255, 175);
  private static Color    lightYellow  = new Color(255, 255, 175);
  private static Color    lightRed     = new Color(255, 175, 175);

  public BarGraphItem(String titleStr, double loadThresholdMed, double loadThresholdHigh)
  {
    title = titleStr;
    medThresh  = loadThresholdMed;
    highThresh = loadThresholdHigh;
  }

  public BarGraphItem(String titleStr)
  {
    title = titleStr;
  }

  public void setCurrent(long current)
  {
    currentLoad = current;
    calcPercent();
  }

  public void setTotal(long tot)
  {
    totalLoad = tot;
    calcPercent();
  }

  /**
   * A zero or negative total gives 0 instead of dividing by it; for example 600 MB used of 1024 MB
   * gives 0.586, which also becomes the new peak if higher.
   */
  private void calcPercent()
  {
    if (totalLoad > 0)
    {
      percent = (double) currentLoad / (double) totalLoad;
    }
    else
    {
      percent = 0.0;
    }

    if (percent > maxPercent)
      maxPercent = percent;
  }

  public void paintComponent(Graphics g)
  {
    Dimension d = getSize();

    // Percent below medThresh picks green, below highThresh yellow, otherwise red; with the
    // defaults 0.85 is yellow and 0.95 red.
    Color lightC = (percent < medThresh ? BarGraphItem.lightGreen : (percent < highThresh ? BarGraphItem.lightYellow
        : BarGraphItem.lightRed));
    g.setColor(lightC);
    g.fillRect(0, 0, d.width, d.height);

    Color c = (percent < medThresh ? Color.green : (percent < highThresh ? Color.yellow : Color.red));
    g.setColor(c);
    g.drawRect(0, 0, d.width, d.height);
    // Bar width scales with the fraction, so 0.5 on an 800 pixel panel fills 400 pixels starting 2
    // pixels in.
    g.fillRect(2, 2, (int) (percent * d.width), (d.height - 4));
    g.setColor(Color.black);

    // Integer division by 1048576 converts bytes to whole MB, dropping any remainder.
    g.drawString(String.format("%,d / %,d MB", currentLoad / 1048576, totalLoad / 1048576), 20, 20);
    g.drawString(String.format("%.02f%%", percent * 100), 20, 38);
    g.drawString(title, 20, 56);
    if (getOtherInfo() != null)
    {
      g.drawString(this.getOtherInfo(), 20, 74);
    }
    // peak usage marker
    g.fillRect((int) (maxPercent * d.width), 2, 2, (d.height - 4));
    // The peak label sits 5 pixels right of the marker but never left of x = 100, keeping it clear
    // of the text column at x = 20; a 0.05 peak on 800 pixels gives 45, raised to 100.
    int labelPos = (int) (maxPercent * d.width) + 5;
    if (labelPos < 100)
      labelPos = 100;
    g.drawString(String.format("%.02f%%", maxPercent * 100), labelPos, 38);
  }

  public void setOtherInfo(String otherInfo)
  {
    this.otherInfo = otherInfo;
  }

  private String getOtherInfo()
  {
    return otherInfo;
  }
}
