/*
 * A Swing panel that moves an object's translation by dragging a crosshair, sending each new world
 * translation to the shared TransformManipulatorController and applying it straight away. A left
 * press starts a drag. Each drag event turns the mouse's distance from the panel centre into an
 * offset added to currentOrigin. A left release makes the reached translation the new origin, a
 * right press returns to the last origin, and the wheel changes only z. reset must run before the
 * first paint, because it creates the point fields.
 */
package net.lanmerex.icelib.ui.transformManipulator;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.JPanel;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.utilities.MathUtilities;

public class TransformManipulatorPositionControl extends JPanel implements MouseListener, MouseMotionListener,
		MouseWheelListener {

	TransformManipulatorController controller;
	/**
	 * Translation at the last reset, left release or wheel step; drags are measured from it and a
	 * right press returns to it.
	 */
	private Point3f currentOrigin;
	private Point3f currentOffset;
	private Point3f localOrigin;
	private Point3f localPoint;
	/**
	 * True only between a left press and the following left release or right press; while false,
	 * paint snaps the blue crosshair back to the centre.
	 */
	private boolean moving = false;

	public TransformManipulatorPositionControl(TransformManipulatorController controller) {
		super();
		this.controller = controller;
		controller.setPositionControl(this);
		this.addMouseListener(this);
		this.addMouseMotionListener(this);
		this.addMouseWheelListener(this);
	}

	public void reset() {
		currentOrigin = new Point3f(controller.getCurrentTranslationVectorWorld());
		currentOffset = new Point3f();
		// Integer division puts the centre on whole pixels, so a 201-pixel width gives x = 100.
		localOrigin = new Point3f(this.getWidth() / 2, this.getHeight() / 2, 0);
		localPoint = new Point3f(localOrigin);
		this.repaint();

	}

	/**
	 * The centre is recomputed on every paint so the black axes follow a resize.
	 */
	public void paint(Graphics g) {
		super.paint(g);
		g.setColor(Color.BLACK);
		int width = this.getWidth();
		int height = this.getHeight();
		localOrigin.x = width / 2;
		localOrigin.y = height / 2;
		if (!moving) {
			localPoint.x = localOrigin.x;
			localPoint.y = localOrigin.y;
		}
		g.drawLine(0, (height / 2), width - 2, (height / 2));
		g.drawLine(width / 2, 0, width / 2, height - 2);
		g.setColor(Color.BLUE);

		g.drawLine(0, (int) localPoint.y, width - 2, (int) localPoint.y);
		g.drawLine((int) localPoint.x, 0, (int) localPoint.x, height - 2);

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

	@Override
	public void mousePressed(MouseEvent e) {
		if (e.getButton() == MouseEvent.BUTTON1 && this.isEnabled()) {
			moving = true;
		} else if (e.getButton() == MouseEvent.BUTTON3 && this.isEnabled()) {
			moving = false;
			localPoint = new Point3f(this.localOrigin);
			currentOffset = new Point3f();
			controller.setCurrentTranslationVectorWorld(new Vector3f(this.currentOrigin));
			controller.apply();
			this.repaint();
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		if (e.getButton() == MouseEvent.BUTTON1 && this.isEnabled() && moving) {
			moving = false;
			// The applied translation is read back from the controller so the next drag starts
			// where this one ended.
			currentOrigin = new Point3f(controller.getCurrentTranslationVectorWorld());
			currentOffset = new Point3f();
			localPoint = new Point3f(this.localOrigin);
			this.controller.updateTranslationFields();
			this.repaint();

		}
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		if (this.isEnabled() && moving) {
			float localPointX = e.getPoint().x;
			float localPointY = e.getPoint().y;
			localPoint.x = localPointX;
			localPoint.y = localPointY;

			// Example: centre (100,100) and mouse at (130,80) give offset (30,-20); with Ctrl it
			// becomes (3,-2), so x rises by 3 and y by 2.
			currentOffset = MathUtilities.getPoint3fSubtract(localPoint, localOrigin);
			if (e.isControlDown()) {
				currentOffset.x = currentOffset.x / 10;
				currentOffset.y = currentOffset.y / 10;
			}
			// Shift divides by another 100, so Ctrl and Shift together scale the offset by 1/1000.
			if (e.isShiftDown()) {
				currentOffset.x = currentOffset.x / 100;
				currentOffset.y = currentOffset.y / 100;
			}

			// screen y grows downwards, so the y offset is subtracted
			Vector3f newTranslation = new Vector3f(currentOrigin.x + currentOffset.x, currentOrigin.y
					- currentOffset.y, currentOrigin.z);
			controller.setCurrentTranslationVectorWorld(newTranslation);
			controller.apply();

			repaint();
		}
	}

	@Override
	public void mouseMoved(MouseEvent e) {

	}

	@Override
	public void mouseWheelMoved(MouseWheelEvent e) {
		if (this.isEnabled()) {
			float move = e.getWheelRotation();
			if (e.isControlDown())
				move = move / 10;
			// One wheel notch moves z by 1, or by 0.1 with Ctrl; currentOrigin itself changes, so
			// a later right press keeps the new z.
			currentOrigin.z = currentOrigin.z - move;
			Vector3f newTranslation = new Vector3f(currentOrigin);
			controller.setCurrentTranslationVectorWorld(newTranslation);
			controller.apply();
			controller.updateTranslationFields();

		}
	}

}
