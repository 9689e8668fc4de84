package net.lanmerex.utilities;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * Two icons drawn as one: a base icon with a second icon laid over one of its corners. The
 * placement is named "topLeftOverLap", "topRightOverLap", "bottomLeftOverLap" or
 * "bottomRightOverLap". The size is that of the larger of the two. A missing icon is not drawn.
 */
public class DualIcon implements Icon {

	private final Icon base;
	private final Icon overlay;
	private final boolean top;
	private final boolean left;

	public DualIcon(Icon base, Icon overlay, String placement) {
		this.base = base;
		this.overlay = overlay;
		if ("topLeftOverLap".equalsIgnoreCase(placement)) {
			top = true;
			left = true;
		} else if ("topRightOverLap".equalsIgnoreCase(placement)) {
			top = true;
			left = false;
		} else if ("bottomLeftOverLap".equalsIgnoreCase(placement)) {
			top = false;
			left = true;
		} else if ("bottomRightOverLap".equalsIgnoreCase(placement)) {
			top = false;
			left = false;
		} else {
			throw new IllegalArgumentException("Unknown icon placement: " + placement);
		}
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		int width = getIconWidth();
		int height = getIconHeight();
		if (base != null) {
			base.paintIcon(c, g, x + (width - base.getIconWidth()) / 2, y + (height - base.getIconHeight()) / 2);
		}
		if (overlay != null) {
			int ox = left ? x : x + width - overlay.getIconWidth();
			int oy = top ? y : y + height - overlay.getIconHeight();
			overlay.paintIcon(c, g, ox, oy);
		}
	}

	@Override
	public int getIconWidth() {
		return Math.max(base == null ? 0 : base.getIconWidth(), overlay == null ? 0 : overlay.getIconWidth());
	}

	@Override
	public int getIconHeight() {
		return Math.max(base == null ? 0 : base.getIconHeight(), overlay == null ? 0 : overlay.getIconHeight());
	}
}
