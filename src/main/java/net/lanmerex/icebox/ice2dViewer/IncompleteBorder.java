/*
 * Swing border that draws a line along any chosen subset of the four edges, in a given colour and
 * optionally with a given stroke width. The constructors fix which edges are on, getBorderInsets
 * reports one pixel for each enabled edge, and paintBorder draws only those edges.
 */
package net.lanmerex.icebox.ice2dViewer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

public class IncompleteBorder extends AbstractBorder {
    Insets insets;
    boolean north, south, east, west;
    Color color;
    BasicStroke stroke;

    public IncompleteBorder(boolean north, boolean east, boolean south, boolean west) {
        this(north, east, south, west, Color.black);
    }

    public IncompleteBorder(boolean north, boolean east, boolean south,
        boolean west, float lineWidth, Color color) {
        this(north, east, south, west, color);
        stroke = new BasicStroke(lineWidth);
    }

    public IncompleteBorder(boolean north, boolean east, boolean south,
    		boolean west, Color color) {
    	// Insets takes top, left, bottom, right, so west goes second and east last, unlike the
    	// constructor's clockwise north, east, south, west parameter order.
    	insets = new Insets(north ? 1 : 0, west ? 1 : 0, south ? 1 : 0, east ? 1 : 0);
    	this.color = color;
    	this.north = north;
    	this.east = east;
    	this.south = south;
    	this.west = west;
    }

    public Insets getBorderInsets(Component component) {
            return insets;
    }

    public Insets getBorderInsets(Component component, Insets i) {
            i.top = north? 1 : 0;
            i.right = east ? 1 : 0;
            i.bottom = south ? 1 : 0;
            i.left = west ? 1 : 0;
            return i;
    }

    public boolean isBorderOpaque() {
        return false;
    }

    public void paintBorder(Component component, Graphics g, int x, int y,
        int width, int height) {
        g.setColor(color);
        // A stroke exists only when the lineWidth constructor was used; otherwise the context's
        // current stroke is kept.
        if (g instanceof Graphics2D && stroke != null) {
            ((Graphics2D)g).setStroke(stroke);
        }

        if (north) {
            // Lines end at width - 1 and height - 1 because drawLine includes both end points;
            // with x 0 and width 100 the top line covers pixels 0 to 99.
            g.drawLine(x,y,x + width - 1,y);   // Top
        }
        if (east) {
            g.drawLine(x + width - 1,y,x + width - 1,y + height - 1); // Right
        }
        if (south) {
            g.drawLine(x,y + height - 1,x + width - 1,y + height - 1); // Bottom
        }
        if (west) {
            g.drawLine(x,y,x,y + height - 1);  // Left
        }
    }
}
