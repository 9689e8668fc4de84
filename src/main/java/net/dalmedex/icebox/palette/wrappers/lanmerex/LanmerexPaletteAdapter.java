/*
 * Deprecated adapter that looks up frame styles by name through StyleUtilities.
 */
package net.dalmedex.icebox.palette.wrappers.lanmerex;

import net.lanmerex.icelib.ui.StyleInterface;
import net.lanmerex.icelib.ui.StyleUtilities;

/**
 * @deprecated
 */
@Deprecated
public class LanmerexPaletteAdapter extends LanmerexPaletteWrapper {
	private static LanmerexPaletteAdapter instance;
	
	/**
	 * @deprecated
	 */
	@Deprecated
	public static LanmerexPaletteWrapper getInstance() {
		// The instance is created on first use and kept for the life of the class, in addition to
		// the copy WrapperManager caches.
		if (instance == null) {
			instance = new LanmerexPaletteAdapter();
		}
		return instance;
	}

	@Deprecated
	@Override
	public StyleInterface getDWLFrameStyleByName(String name) {

		return StyleUtilities.getFrameStyleByName(name);
	}
}
