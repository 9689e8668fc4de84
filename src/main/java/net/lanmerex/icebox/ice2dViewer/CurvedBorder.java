package net.lanmerex.icebox.ice2dViewer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;

public class CurvedBorder extends IncompleteBorder {
	/** The arc size of the rounded corners. */
	private int sinkLevel = 6;
	
	/**
	 * Instantiates a new curved border with configurable sides.
	 * @param top Whether or not to draw the top of the border.
	 * @param left Whether or not to draw the left side of the border.
	 * @param bottom Whether or not to draw the bottom of the border.
	 * @param right Whether or not to draw the right side of the border.
	 */
	public CurvedBorder(boolean top, boolean left, boolean bottom, boolean right){
		super(top, right, bottom, left);
	}

	/**
	 * Instantiates a new curved border with configurable sides.
	 * Note that the thickness is a floating point number.
	 * @param top Whether or not to draw the top of the border.
	 * @param left Whether or not to draw the left side of the border.
	 * @param bottom Whether or not to draw the bottom of the border.
	 * @param right Whether or not to draw the right side of the border.
	 * @param thickness The thickness of the border.
	 * @param color The color of the border in question.
	 */
	public CurvedBorder(boolean top, boolean left, boolean bottom, boolean right, float thickness, Color color){
		super(top, right, bottom, left, thickness, color);
	}
	
	/**
	 * Instantiates a new curved border with configurable color.
	 * @param color The color of the border in question.
	 */
	public CurvedBorder(Color color){
		super(true, true, true, true, color);
	}
	
	/**
	 * Instantiates a new curved border with configurable sides and border color.
	 * @param top Whether or not to draw the top of the border.
	 * @param left Whether or not to draw the left side of the border.
	 * @param bottom Whether or not to draw the bottom of the border.
	 * @param right Whether or not to draw the right side of the border.
	 * @param color The color of the border in question.
	 */
	public CurvedBorder(boolean top, boolean left, boolean bottom, boolean right, Color color){
		super(top, right, bottom, left, color);
	}
	
	/**
	 * Paints the border corresponding to this object.
	 * @param c The component that this is drawing for.
	 * @param graphics The graphic context used in painting this border.
	 * @param x The x offset.
	 * @param y The y offset.
	 * @param width The width of the target area to draw within.
	 * @param height The height of the target area to draw within.
	 * @see javax.swing.border.Border#paintBorder(java.awt.Component, java.awt.Graphics, int, int, int, int)
	 */
	public void paintBorder(Component c, Graphics graphics, int x, int y, int width, int height) {
		// A border with a side left out is drawn side by side, with square corners.
		if (!(north && east && south && west)) {
			super.paintBorder(c, graphics, x, y, width, height);
			return;
		}
		graphics.setColor(color);		
		if (graphics instanceof Graphics2D && stroke != null) {
			((Graphics2D)graphics).setStroke(stroke);
		}
		// drawRoundRect covers width+1 by height+1 pixels, so subtracting one keeps the outline
		// inside the given area. Using sinkLevel for both arc width and arc height gives circular
		// corners 6 px across.
		graphics.drawRoundRect(x, y, width - 1, height - 1, sinkLevel, sinkLevel);
	}

}
