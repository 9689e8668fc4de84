/*
 * Draws a compass image with one 60-unit line from a fixed center, lets the user drag the line's
 * free end to choose an angle, and reports that angle in whole degrees to the owning
 * ConfirmILineDialog. The rotation is held in radians in currentRotation, and calcLinePoints turns
 * it into the two points that paint draws. The mouse handlers either move the end point straight
 * to the cursor or, near a multiple of snapToValue, rebuild it from a snapped rotation.
 * originalPoint keeps the last accepted end point, so a release outside the panel or cancelMove
 * can restore it. resolveBounds or calcLinePoints has to run before the first paint, because both
 * points start at the origin.
 */
package net.lanmerex.icelib.ui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;
import javax.vecmath.Point3f;

import net.lanmerex.icebox.IceBoxConstants;
import net.lanmerex.icelib.constants.CursorConstants;
import net.lanmerex.utilities.GuiUtilities;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icebox.utilities.Path;

public class ConfirmILineDialogImagePanel extends JPanel implements MouseListener, MouseMotionListener {
	/**
	 * True when the panel edits the start side; setCurrentRotation and convertRotation then add a
	 * half turn (PI) to the rotation.
	 */
	private boolean isStart;
	private float currentRotation;
	/**
	 * Snap step in degrees: a dragged angle within 5 degrees of a multiple of it is forced onto
	 * that multiple.
	 */
	private int snapToValue = 45;
	private BufferedImage image = GuiUtilities.createBufferedImage(Path.ICE_2D_ICONS + "compassDegrees.png");

	private Point3f cursorPoint = new Point3f();
	/**
	 * Last accepted end point, restored by cancelMove and by a mouse release outside the panel.
	 */
	private Point3f originalPoint = new Point3f();
	private Point3f lineEndPoint = new Point3f();
	private Point3f lineStartPoint = new Point3f();
	private Color color = null;
	private ConfirmILineDialog parent = null;
	/**
	 * Set by mouseDragged when the last drag snapped, so mouseReleased keeps the snapped end point
	 * instead of moving it to the cursor.
	 */
	private boolean snap = false;

	public ConfirmILineDialogImagePanel(ConfirmILineDialog parent, boolean isStart, float currentRotation) {
		super();
		this.parent = parent;
		this.isStart = isStart;
		this.currentRotation = currentRotation;
		this.addMouseListener(this);
		this.addMouseMotionListener(this);
		color = IceBoxConstants.MANGO;
	}

	public void resolveBounds() {
		calcLinePoints(isStart);
	}

	public void paint(Graphics g) {
		super.paint(g);

		g.setColor(color);
		g.drawImage(image, 12, 2, this);
		g.setColor(IceBoxConstants.MANGO);

		// The line is always drawn in MANGO; only the end dot uses the hover color held in color.
		g.drawLine(Math.round(lineStartPoint.x), Math.round(lineStartPoint.y), Math.round(lineEndPoint.x), Math
				.round(lineEndPoint.y));

		// draw the point at the end of the line.
		int size = 3;
		g.setColor(color);
		// With size 3 the dot is an 8-pixel circle whose top-left corner sits 3 pixels up and left
		// of the end point.
		g.fillOval((int) lineEndPoint.x - size, (int) lineEndPoint.y - size, size * 2 + 2, size * 2 + 2);

	}

	private void drawSnapArc(Graphics g) {
		int startAngle = 0, arcAngle = 0;
		float epsilon = 0.01f;
		currentRotation = MathUtilities.normalizeRotation(currentRotation);
		// radians.
		if (MathUtilities.isSameFloat(currentRotation, (float) (Math.PI / 4), epsilon)) {
			startAngle = isStart ? 180 : 0;
			arcAngle = 45;
		} else if (MathUtilities.isSameFloat(currentRotation, (float) (Math.PI / 2.0), epsilon)) {
			startAngle = isStart ? 180 : 0;
			arcAngle = 90;
		} else if (MathUtilities.isSameFloat(currentRotation, (float) (Math.PI * 3.0 / 4.0), epsilon)) {
			startAngle = isStart ? 0 : -180;
			arcAngle = -45;
		} else if (MathUtilities.isSameFloat(currentRotation, (float) (Math.PI * 5.0 / 4.0), epsilon)) {
			startAngle = isStart ? 0 : 180;
			arcAngle = 45;
		} else if (MathUtilities.isSameFloat(currentRotation, (float) (Math.PI * 3.0 / 2.0), epsilon)) {
			startAngle = isStart ? 0 : 180;
			arcAngle = 90;
		} else if (MathUtilities.isSameFloat(currentRotation, (float) (Math.PI * 7 / 4.0f), epsilon)) {
			startAngle = isStart ? 180 : 0;
			arcAngle = -45;
		} else {
			startAngle = 361;
		}
		if (startAngle != 361) {
			g.setColor(Color.LIGHT_GRAY);
			g.drawArc(75, 38, 75, 75, startAngle, arcAngle);
		}
	}

	public void setCurrentRotation(float rotationAngle) {
		if (isStart) {
			currentRotation = rotationAngle + (float) Math.PI;
		} else {
			currentRotation = rotationAngle;
		}
	}

	public void calcLinePoints(boolean isStart) {
		// The line always starts at (111, 75) and ends 60 units away at the angle from
		// convertRotation; that end is also saved as the restore point.
		lineStartPoint = new Point3f(75 + 36, 38 + 37, 0.0f);
		lineEndPoint = MathUtilities.calculateNextPoint(convertRotation(currentRotation, isStart),
				60.0f, lineStartPoint);
		originalPoint = new Point3f(lineEndPoint);
	}

	private float convertRotation(float currentRotation, boolean isStart) {
		float rotation = 0;
		if (isStart) {
			rotation = -(currentRotation + (float) Math.PI);
		} else {
			rotation = -(currentRotation);
		}

		return rotation;
	}

	public void mouseClicked(MouseEvent e) {
		cursorPoint = new Point3f(e.getPoint().x, e.getPoint().y, 0.0f);
		// Reports the line's current angle, normalized and rounded to whole degrees; a click by
		// itself does not move the line.
		parent.updateCurrRotation(Math.round(Math.toDegrees(MathUtilities.normalizeRotation(-MathUtilities.calculateRotation(lineStartPoint, lineEndPoint)))));
		repaint();
	}

	public void mousePressed(MouseEvent e) {
		cursorPoint = new Point3f(e.getPoint().x, e.getPoint().y, 0.0f);
		lineEndPoint = new Point3f(cursorPoint);
		originalPoint = new Point3f(lineEndPoint);
		repaint();
	}

	public void cancelMove() {
		lineEndPoint = new Point3f(originalPoint);
	}

	private boolean checkBounds(float x, float y) {
		// Tests the stored cursorPoint rather than the arguments: true means the cursor is on or
		// beyond an edge of the panel.
		if (cursorPoint.x <= 0 || cursorPoint.x >= (this.getWidth()) || cursorPoint.y <= 0
				|| cursorPoint.y >= this.getHeight()) {
			return true;
		}
		return false;
	}

	public void mouseReleased(MouseEvent e) {
		// Outside the panel the end falls back to originalPoint and the parent gets that angle;
		// inside and unsnapped, the end follows the cursor.
		if (checkBounds(cursorPoint.x, cursorPoint.y)) {
			lineEndPoint = new Point3f(originalPoint);
			parent.updateCurrRotation(Math.round(Math.toDegrees(MathUtilities.normalizeRotation(-MathUtilities.calculateRotation(lineStartPoint, lineEndPoint)))));
		} else if (!snap) {
			lineEndPoint = new Point3f(cursorPoint);

		}

		repaint();
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
		lineEndPoint = new Point3f(lineEndPoint);
		repaint();
	}


	public void setSnapToValue(int snapToValue) {
		this.snapToValue = snapToValue;
	}

	public void mouseDragged(MouseEvent e) {

		cursorPoint = new Point3f(e.getPoint().x, e.getPoint().y, 0.0f);

		// Angle from the center to the cursor in degrees, normalized by MathUtilities before
		// snapping.
		float rotation = (float) Math.toDegrees(MathUtilities.normalizeRotation(-MathUtilities.calculateRotation(lineStartPoint, cursorPoint)));
		double epsilon = 5;
		int mod = (int) (rotation / snapToValue);
		double testRemainder = rotation % snapToValue;
		int add = 0;
		int increment = -1;
		// Example with snapToValue 45: 88 degrees gives mod 1 and remainder 43 > 40, so add is 1
		// and the result is 90; 47 gives remainder 2 < 5 and snaps down to 45; 20 does not snap.
		if (testRemainder > (snapToValue - epsilon)) {
			add = 1;
			snap = true;
		} else if (testRemainder < epsilon) {
			snap = true;
			add = 0;
		} else {
			snap = false;
		}

		if (snap) {
			int temp1 = mod * snapToValue + (add == 1 ? snapToValue : 0);
			// A snap up to 360 wraps to 0; for example, 358 becomes 315 + 45 = 360, which is
			// reported as 0.
			temp1 = (temp1 >= 360 ? 0 : temp1);
			rotation = temp1;
			this.setCurrentRotation((float) Math.toRadians(rotation));
			calcLinePoints(isStart);
		}


		// An unsnapped drag inside the panel moves the end point to the cursor and makes it the
		// new restore point.
		if ((!checkBounds(cursorPoint.x, cursorPoint.y)) && !snap) {

			lineEndPoint = new Point3f(cursorPoint);
			originalPoint = new Point3f(lineEndPoint);

		}
		// The parent receives the snapped value when the drag snapped, otherwise the raw cursor
		// angle, rounded.
		parent.updateCurrRotation(Math.round(rotation));
		repaint();
	}

	public void mouseMoved(MouseEvent e) {
		cursorPoint = new Point3f(e.getPoint().x, e.getPoint().y, 0.0f);
		// Within 20 units of the end point the dot turns CELERY and the cursor becomes precise;
		// elsewhere both reset.
		if (MathUtilities.isSamePoint(cursorPoint, lineEndPoint, 20.0f)) {

			color = IceBoxConstants.CELERY;
			setCursor(CursorConstants.cursorPrecise);
			repaint();
		} else {
			color = IceBoxConstants.MANGO;
			setCursor(CursorConstants.cursorDefault);
			repaint();
		}
	}

}
