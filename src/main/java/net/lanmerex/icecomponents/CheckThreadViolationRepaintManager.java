package net.lanmerex.icecomponents;

import javax.swing.JComponent;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * A repaint manager that finds Swing components being repainted from a thread other than the
 * event dispatch thread, which Swing does not allow. A violation is logged with the stack that
 * caused it and, when asked, turned into an exception.
 */
public class CheckThreadViolationRepaintManager extends RepaintManager {

	private static Logger logger = Logger.getLogger(CheckThreadViolationRepaintManager.class);

	private final boolean completeCheck;
	private final boolean logViolations;
	private final boolean throwOnViolation;

	/**
	 * @param completeCheck true to check every component; false to check only components that
	 *            are showing (before that, work off the event thread is allowed)
	 * @param logViolations true to log each violation
	 * @param throwOnViolation true to throw an IllegalStateException on a violation
	 */
	public CheckThreadViolationRepaintManager(boolean completeCheck, boolean logViolations, boolean throwOnViolation) {
		this.completeCheck = completeCheck;
		this.logViolations = logViolations;
		this.throwOnViolation = throwOnViolation;
	}

	@Override
	public synchronized void addInvalidComponent(JComponent component) {
		checkThreadViolation(component);
		super.addInvalidComponent(component);
	}

	@Override
	public void addDirtyRegion(JComponent component, int x, int y, int w, int h) {
		checkThreadViolation(component);
		super.addDirtyRegion(component, x, y, w, h);
	}

	private void checkThreadViolation(JComponent component) {
		if (SwingUtilities.isEventDispatchThread()) {
			return;
		}
		if (!completeCheck && !component.isShowing()) {
			return;
		}
		IllegalStateException violation = new IllegalStateException(
				"Swing component " + component.getClass().getName() + " used outside the event dispatch thread ("
						+ Thread.currentThread().getName() + ")");
		if (logViolations) {
			logger.warn(violation.getMessage(), violation);
		}
		if (throwOnViolation) {
			throw violation;
		}
	}
}
