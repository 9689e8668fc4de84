/*
 * A Swing panel that sets the rotation for the controller's current axis by dragging a spoke
 * around the panel centre. During a left drag, the angle from the centre to the mouse is passed to
 * the controller and applied straight away. A left release keeps that angle as oldAngle, and a
 * right press returns to it. Both also ask the controller to reset the position control. reset
 * loads the angle from the controller and must run before the first paint, because it creates the
 * point fields.
 */
package net.lanmerex.icelib.ui.transformManipulator;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JPanel;
import javax.vecmath.Point3f;

import net.lanmerex.utilities.MathUtilities;

public class TransformManipulatorRotationControl extends JPanel implements MouseListener, MouseMotionListener {

	private TransformManipulatorController controller;
	private Point3f localOrigin;
	private Point3f localEndPoint;
	private float angle = 0;
	/**
	 * Angle kept at the last reset or left release; a right press restores it.
	 */
	private float oldAngle = 0;
	/**
	 * Length in pixels of the drawn spoke.
	 */
	private float length = 60;
	private boolean moving = false;

	public TransformManipulatorRotationControl(TransformManipulatorController controller) {
		this.controller = controller;
		this.addMouseListener(this);
		this.addMouseMotionListener(this);
	}

	public void reset() {
		localOrigin = new Point3f(getWidth() / 2, getHeight() / 2, 0);
		localEndPoint = new Point3f();
		this.angle = controller.getRotationValueForCurentAxis();
		oldAngle = angle;
		this.calculateEndPoint();
		this.repaint();
	}

	/**
	 * Delegates to the Graphics2D overload, which needs anti-aliasing and a wide stroke.
	 */
	public void paint(Graphics g) {
		super.paint(g);
		this.paint((Graphics2D) g);
	}

	public void paint(Graphics2D g) {

		int height = this.getHeight();
		int width = this.getWidth();
		// The centre is recomputed on every paint so the spoke stays centred after a resize.
		localOrigin.x = width / 2;
		localOrigin.y = height / 2;
		calculateEndPoint();
		g.setColor(Color.BLACK);
		g.drawLine(0, (height / 2), width - 2, (height / 2));
		g.drawLine(width / 2, 0, width / 2, height - 2);

		g.setColor(Color.BLUE);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setStroke(new BasicStroke(3f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		g.drawLine((int) localOrigin.x, (int) localOrigin.y, (int) localEndPoint.x, (int) localEndPoint.y);

	}

	/**
	 * Places a point `length` pixels right of the centre, rotates it by angle around the centre,
	 * then mirrors y so that positive angles turn upward on screen.
	 */
	private void calculateEndPoint() {
		Point3f tempPoint = new Point3f(localOrigin.x + length, localOrigin.y, 0);
		MathUtilities.rotatePointRelativeOriginPoint(localOrigin, angle, tempPoint);
		// mirror y around the origin, screen y grows downwards
		tempPoint.y += (localOrigin.y - tempPoint.y) * 2;
		this.localEndPoint.set(tempPoint);

	}

	private void calculateAngle(float x, float y) {
		angle = MathUtilities.calculateRotation(localOrigin.x, localOrigin.y, x, y);
	}

	@Override
	public void mouseClicked(MouseEvent e) {

	}

	@Override
	public void mouseEntered(MouseEvent e) {

	}

	@Override
	public void mouseExited(MouseEvent e) {

	}

	/**
	 * A right press restores oldAngle, applies it and resets the position control, so a drag can
	 * be cancelled without affecting the stored angle.
	 */
	@Override
	public void mousePressed(MouseEvent e) {
		if (e.getButton() == MouseEvent.BUTTON1 && this.isEnabled()) {
			moving = true;

		} else if (e.getButton() == MouseEvent.BUTTON3 && this.isEnabled()) {
			moving = false;
			angle = oldAngle;
			controller.setRotationForCurrentAxis(angle);
			controller.apply();
			controller.resetPositionControl();
			repaint();
		}

	}

	@Override
	public void mouseReleased(MouseEvent e) {
		// Only a release that ends a drag begun with a left press commits the angle and refreshes
		// the rotation fields.
		if (e.getButton() == MouseEvent.BUTTON1 && moving && this.isEnabled()) {
			moving = false;
			oldAngle = angle;
			controller.updateRotationFields();
			controller.resetPositionControl();
		}

	}

	@Override
	public void mouseDragged(MouseEvent e) {
		if (moving && this.isEnabled()) {
			float x = e.getX();
			float y = e.getY();
			// mirror y around the origin, screen y grows downwards
			y = y + ((localOrigin.y - y) * 2);
			calculateAngle(x, y);
			controller.setRotationForCurrentAxis(angle);
			controller.apply();
			repaint();
		}

	}

	@Override
	public void mouseMoved(MouseEvent e) {

	}

}
