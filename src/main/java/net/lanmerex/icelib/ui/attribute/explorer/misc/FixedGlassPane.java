package net.lanmerex.icelib.ui.attribute.explorer.misc;

import java.awt.AlphaComposite;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * A glass pane for a frame that either holds back the mouse (while work is going on and a
 * message is shown on it) or passes every mouse event on to the component underneath it, in the
 * menu bar or the content pane. It can paint a light veil over the frame.
 */
public class FixedGlassPane extends JPanel implements MouseListener, MouseMotionListener, MouseWheelListener {

	private final JMenuBar menuBar;
	private final Container contentPane;
	private boolean needToRedispatch = false;
	private boolean semiTransparent = false;

	public FixedGlassPane(JMenuBar menuBar, Container contentPane) {
		this.menuBar = menuBar;
		this.contentPane = contentPane;
		addMouseListener(this);
		addMouseMotionListener(this);
		addMouseWheelListener(this);
	}

	/**
	 * @param needToRedispatch true to pass mouse events on to the components underneath, false
	 *            to hold them back
	 */
	public void setNeedToRedispatch(boolean needToRedispatch) {
		this.needToRedispatch = needToRedispatch;
	}

	/**
	 * @param semiTransparent true to paint a light veil over the frame
	 */
	public void setSemiTransparent(boolean semiTransparent) {
		this.semiTransparent = semiTransparent;
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		if (semiTransparent) {
			Graphics2D g2 = (Graphics2D) g.create();
			g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.4f));
			g2.setColor(getBackground());
			g2.fillRect(0, 0, getWidth(), getHeight());
			g2.dispose();
		}
		super.paintComponent(g);
	}

	private void redispatch(MouseEvent e) {
		if (!needToRedispatch) {
			return;
		}
		Component target = null;
		Point point = null;
		if (menuBar != null && menuBar.isShowing()) {
			Point inMenuBar = SwingUtilities.convertPoint(this, e.getPoint(), menuBar);
			if (menuBar.contains(inMenuBar)) {
				target = SwingUtilities.getDeepestComponentAt(menuBar, inMenuBar.x, inMenuBar.y);
			}
		}
		if (target == null && contentPane != null) {
			Point inContent = SwingUtilities.convertPoint(this, e.getPoint(), contentPane);
			if (contentPane.contains(inContent)) {
				target = SwingUtilities.getDeepestComponentAt(contentPane, inContent.x, inContent.y);
			}
		}
		if (target == null) {
			return;
		}
		point = SwingUtilities.convertPoint(this, e.getPoint(), target);
		if (e instanceof MouseWheelEvent) {
			MouseWheelEvent w = (MouseWheelEvent) e;
			target.dispatchEvent(new MouseWheelEvent(target, w.getID(), w.getWhen(), w.getModifiersEx(), point.x, point.y,
					w.getClickCount(), w.isPopupTrigger(), w.getScrollType(), w.getScrollAmount(), w.getWheelRotation()));
		} else {
			target.dispatchEvent(new MouseEvent(target, e.getID(), e.getWhen(), e.getModifiersEx(), point.x, point.y,
					e.getClickCount(), e.isPopupTrigger(), e.getButton()));
		}
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		redispatch(e);
	}

	@Override
	public void mousePressed(MouseEvent e) {
		redispatch(e);
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		redispatch(e);
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		redispatch(e);
	}

	@Override
	public void mouseExited(MouseEvent e) {
		redispatch(e);
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		redispatch(e);
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		redispatch(e);
	}

	@Override
	public void mouseWheelMoved(MouseWheelEvent e) {
		redispatch(e);
	}
}
