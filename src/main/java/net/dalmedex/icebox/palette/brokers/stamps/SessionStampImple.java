/*
 * A palette stamp that wraps a Solution already held in memory rather than one read from disk. It
 * always reports itself as loaded, deletable, ITE and holding a session solution. Its instawall
 * mode is computed once from the solution when the stamp is built. Deleting it destroys that
 * solution, and its dead form is a DeadSessionStamp.
 */
package net.dalmedex.icebox.palette.brokers.stamps;

import java.awt.Color;
import java.io.IOException;
import java.util.Queue;

import javax.swing.ImageIcon;

import net.lanmerex.icelib.main.Solution;
import net.dalmedex.icebox.palette.Stamp;
import net.dalmedex.icebox.palette.brokers.stamps.corrupt.DeadSessionStamp;
import net.dalmedex.icebox.palette.brokers.stamps.corrupt.DeadStampInterface;
import net.dalmedex.icebox.palette.instawallworker.InstawallMode;
import net.dalmedex.icebox.palette.utilities.ProductPaletteUtilities;

import org.apache.log4j.Logger;

public class SessionStampImple extends Stamp {
	private static final Logger logger = Logger.getLogger(SessionStampImple.class);
	private final ImageIcon icon;
	private final Solution solution;
	private final InstawallMode instawallMode;
	public SessionStampImple(Solution solution, String id, String name, double openIndex, Queue<String> path, ImageIcon icon) {
		super(id, name, openIndex, path);
		this.icon = icon;
		this.solution = solution;
		// Computed once here, so a later change in the solution does not affect the mode that
		// getInstawallMode returns.
		this.instawallMode = solution.determineInstawallMode();
	}

	@Override
	public DeadStampInterface getDeadStamp() {
		return new DeadSessionStamp(isDeleteable());
	}
	@Override
	public boolean delete() {
		// Success is reported whatever destroy does, as long as it throws nothing.
		solution.destroy();
		return true;
	}
	@Override
	public ImageIcon getPanelViewIcon() {
		return icon;
	}
	@Override
	public Solution getSolution() throws IOException {
		return solution;
	}
	@Override
	public boolean isLoaded() {
		return true;
	}
	@Override
	public Color getPanelViewColor() {
		return ProductPaletteUtilities.USER_ITE_COLOR;
	}
	@Override
	public String getPaletteText() {
		return getName();
	}
	@Override
	public boolean containsSessionSolution() {
		return true;
	}

	@Override
	public boolean isDeleteable() {
		return true;
	}

	@Override
	public boolean isITE() {
		return true;
	}

	@Override
	public String getErrorText() {
		StringBuffer sb = new StringBuffer();
		// The text is the path as ProductPaletteUtilities formats it, then a comma and the stamp
		// name.
		sb.append("Tree Path: " + ProductPaletteUtilities.getPathAsString(getPath()));
		sb.append(", " + getName());
		return sb.toString();
	}
	@Override
	public final InstawallMode getInstawallMode(InstawallMode preferredMode) {
		// The preferred mode is ignored and the mode cached in the constructor is returned.
		return instawallMode;
	}
}
