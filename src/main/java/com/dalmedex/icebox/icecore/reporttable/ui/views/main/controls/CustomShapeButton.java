/*
 * Draws a JButton as a flat polygon: a right-pointing arrow, a rectangle with a notch cut into its
 * left side, or both at once, chosen by the type given to the constructor. The same three static
 * point builders serve the button's fill, its hit test and the nested border's outline, so all
 * three trace one shape. paintComponent fills the polygon with a vertical gradient that switches
 * to green tones while the mouse is over the button, lets JButton draw the text on top, then
 * darkens the shape while the button is pressed. Both shapes are built lazily from the preferred
 * size on first use and then kept.
 */
package com.dalmedex.icebox.icecore.reporttable.ui.views.main.controls;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.border.Border;
import javax.vecmath.Point2f;

public class CustomShapeButton extends JButton {

	private static final long serialVersionUID = -2880764459423831512L;
	/**
	 * Top and bottom colours of the vertical fill gradient; the HOVER pair replaces the NORMAL
	 * pair while mousedOver is true.
	 */
	private static final Color NORMAL_STATE_COLOR_START = new Color(240, 240, 240);
	private static final Color NORMAL_STATE_COLOR_END = new Color(200, 200, 200);
	private static final Color HOVER_STATE_COLOR_START = new Color(214, 240, 217);
	private static final Color HOVER_STATE_COLOR_END = new Color(186, 212, 189);
	/**
	 * Shape types passed to the constructor; CustomShapeBorder compares against the raw values 0,
	 * 1 and 2, so these numbers must stay as they are.
	 */
	public static final int FIRST = 0;
	public static final int LAST = 1;
	public static final int MIDDLE = 2;

	/**
	 * Horizontal depth in pixels of the arrow tip and of the notch, measured in from the edge they
	 * sit on.
	 */
	private int angleOffset = 0;
	private final int angleType;
	/**
	 * Polygon at full preferred size, used only for hit testing.
	 */
	private Polygon fullShape;
	/**
	 * Polygon one pixel smaller in each direction, used for painting so the fill lines up with the
	 * border outline, which is also drawn at width-1 by height-1.
	 */
	private Polygon smallerShape;
	private boolean mousedOver = false;

	public CustomShapeButton(final String text, final int type, final int angleOffset) {
		super(text);
		angleType = type;
		this.angleOffset = angleOffset;
		setBorder(new CustomShapeBorder(type, angleOffset));
		setContentAreaFilled(false);
		// The listener only flips mousedOver; the gradient picks up the change on the next paint.
		addMouseListener(new MouseAdapter() {

			@Override
			public void mouseEntered(final MouseEvent event) {
				mousedOver = true;
				// Repaints the whole parent container rather than just this button.
				getParent().repaint();
			}

			@Override
			public void mouseExited(final MouseEvent event) {
				mousedOver = false;
			}

		});
	}

	@Override
	public boolean contains(final Point p) {
		return getOversizedShape().contains(p);
	}

	@Override
	public boolean contains(final int x, final int y) {
		return getOversizedShape().contains(x, y);
	}

	@Override
	protected void paintComponent(final Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		Paint oldPaint = g2.getPaint();
		Paint gradient = null;
		if (mousedOver) {
			// The gradient runs from y=0 to the preferred height, not the current height, so a
			// button stretched taller than preferred keeps the end colour below that line.
			gradient = new GradientPaint(0.0f, 0.0f, HOVER_STATE_COLOR_START, 0, getPreferredSize().height, HOVER_STATE_COLOR_END);
		} else {
			gradient = new GradientPaint(0.0f, 0.0f, NORMAL_STATE_COLOR_START, 0, getPreferredSize().height, NORMAL_STATE_COLOR_END);
		}

		g2.setPaint(gradient);
		// Content-area filling is off, so this polygon is the only background;
		// super.paintComponent then draws the label over it.
		g.fillPolygon(getShape());
		g2.setPaint(oldPaint);
		super.paintComponent(g);
		// While pressed, a black overlay with alpha 30 out of 255 is blended over the same polygon
		// to darken it slightly.
		if (getModel().isArmed()) {
			Color oldColor = g.getColor();
			g.setColor(new Color(0, 0, 0, 30));
			g.fillPolygon(getShape());
			g.setColor(oldColor);
		}
	}

	/**
	 * Any type other than FIRST or LAST gives the six-point shape. The result is a new Polygon
	 * each call; the caching happens in getShape and getOversizedShape.
	 */
	public Polygon buildShape(final int angleType, final int width, final int height) {
		if (angleType == FIRST) {
			int[] xpoints = new int[5];
			int[] ypoints = new int[5];
			buildRightPoints(width, height, xpoints, ypoints, angleOffset);
			return new Polygon(xpoints, ypoints, 5);
		} else if (angleType == LAST) {
			int[] xpoints = new int[5];
			int[] ypoints = new int[5];
			buildLeftPoints(width, height, xpoints, ypoints, angleOffset);
			return new Polygon(xpoints, ypoints, 5);
		} else {
			int[] xpoints = new int[6];
			int[] ypoints = new int[6];
			buildDoublePoints(width, height, xpoints, ypoints, angleOffset);
			return new Polygon(xpoints, ypoints, 6);
		}

	}

	/**
	 * With w=100, h=30 and offset 10 the points are (0,0), (10,15), (0,30), (90,30), (100,15),
	 * (90,0): a notch on the left and an arrow tip on the right. h/2 is integer division, so h=31
	 * also gives 15. Both arrays must hold at least six entries.
	 */
	public static void buildDoublePoints(final int w, final int h, final int[] xpoints, final int[] ypoints, final int angleOffset) {
		Point2f zero = new Point2f(0, 0);
		Point2f mid = new Point2f(angleOffset, h / 2);
		Point2f top = new Point2f(0, h);
		Point2f bottom = new Point2f(w - angleOffset, h);
		Point2f right = new Point2f(w, h / 2);
		Point2f topright = new Point2f(w - angleOffset, 0);
		xpoints[0] = (int) zero.x;
		xpoints[1] = (int) mid.x;
		xpoints[2] = (int) top.x;
		xpoints[3] = (int) bottom.x;
		xpoints[4] = (int) right.x;
		xpoints[5] = (int) topright.x;
		ypoints[0] = (int) zero.y;
		ypoints[1] = (int) mid.y;
		ypoints[2] = (int) top.y;
		ypoints[3] = (int) bottom.y;
		ypoints[4] = (int) right.y;
		ypoints[5] = (int) topright.y;
	}

	/**
	 * With w=100, h=30 and offset 10 the points are (0,0), (10,15), (0,30), (100,30), (100,0): a
	 * square right edge and a notch reaching 10 pixels into the left. The arrays need five
	 * entries.
	 */
	public static void buildLeftPoints(final int w, final int h, final int[] xpoints, final int[] ypoints, final int angleOffset) {
		Point2f zero = new Point2f(0, 0);
		Point2f mid = new Point2f(angleOffset, h / 2);
		Point2f top = new Point2f(0, h);
		Point2f bottom = new Point2f(w, h);
		Point2f topright = new Point2f(w, 0);
		xpoints[0] = (int) zero.x;
		xpoints[1] = (int) mid.x;
		xpoints[2] = (int) top.x;
		xpoints[3] = (int) bottom.x;
		xpoints[4] = (int) topright.x;
		ypoints[0] = (int) zero.y;
		ypoints[1] = (int) mid.y;
		ypoints[2] = (int) top.y;
		ypoints[3] = (int) bottom.y;
		ypoints[4] = (int) topright.y;
	}

	/**
	 * With w=100, h=30 and offset 10 the points are (0,0), (0,30), (90,30), (100,15), (90,0): a
	 * square left edge and an arrow tip on the right. The arrays need five entries.
	 */
	public static void buildRightPoints(final int w, final int h, final int[] xpoints, final int[] ypoints, final int angleOffset) {
		Point2f zero = new Point2f(0, 0);
		Point2f top = new Point2f(0, h);
		Point2f bottom = new Point2f(w - angleOffset, h);
		Point2f right = new Point2f(w, h / 2);
		Point2f topright = new Point2f(w - angleOffset, 0);
		xpoints[0] = (int) zero.x;
		xpoints[1] = (int) top.x;
		xpoints[2] = (int) bottom.x;
		xpoints[3] = (int) right.x;
		xpoints[4] = (int) topright.x;
		ypoints[0] = (int) zero.y;
		ypoints[1] = (int) top.y;
		ypoints[2] = (int) bottom.y;
		ypoints[3] = (int) right.y;
		ypoints[4] = (int) topright.y;
	}

	private Polygon getShape() {
		// Built once from the preferred size at first paint and reused afterwards, even if the
		// text or size changes later.
		if (smallerShape == null) {
			Dimension preferredSize = getPreferredSize();
			smallerShape = buildShape(angleType, preferredSize.width - 1, preferredSize.height - 1);
		}
		return smallerShape;
	}

	private Polygon getOversizedShape() {
		if (fullShape == null) {
			Dimension preferredSize = getPreferredSize();
			fullShape = buildShape(angleType, preferredSize.width, preferredSize.height);
		}
		return fullShape;
	}

	/**
	 * Outlines the same polygon as the button in a fixed grey and reserves insets so the label
	 * stays clear of the angled edges.
	 */
	private static class CustomShapeBorder implements Border {

		private final int angle;
		private final int angleOffset;

		CustomShapeBorder(final int angle, final int angleOffset) {
			this.angle = angle;
			this.angleOffset = angleOffset;
		}

		@Override
		public Insets getBorderInsets(final Component component) {
			// With offset 10, sideInset is 15. Type 0 gets left 10 and right 15, type 2 gets 15 on
			// both sides, and any other type gets left 15 and right 10. The wider inset always
			// sits on an angled side.
			int sideInset = 5 + angleOffset;
			if (angle == 0) {
				return new Insets(0, 10, 0, sideInset);
			}
			if (angle == 2) {
				return new Insets(0, sideInset, 0, sideInset);
			}
			return new Insets(0, sideInset, 0, 10);
		}

		@Override
		public boolean isBorderOpaque() {
			return true;
		}

		@Override
		public void paintBorder(final Component component, final Graphics graphics, final int x, final int y, final int width, final int height) {
			// Subtracting one keeps the right and bottom strokes inside the component, because
			// drawPolygon paints the pixel at each coordinate.
			int w = width - 1;
			int h = height - 1;
			Color oldColor = graphics.getColor();
			graphics.setColor(new Color(100, 100, 100));
			if (angle == 0) {
				int[] xpoints = new int[5];
				int[] ypoints = new int[5];
				buildRightPoints(w, h, xpoints, ypoints, angleOffset);
				graphics.drawPolygon(xpoints, ypoints, 5);
			} else if (angle == 1) {
				int[] xpoints = new int[5];
				int[] ypoints = new int[5];
				buildLeftPoints(w, h, xpoints, ypoints, angleOffset);
				graphics.drawPolygon(xpoints, ypoints, 5);
			} else {
				int[] xpoints = new int[6];
				int[] ypoints = new int[6];
				buildDoublePoints(w, h, xpoints, ypoints, angleOffset);
				graphics.drawPolygon(xpoints, ypoints, 6);
			}
			graphics.setColor(oldColor);
		}

	}

}
