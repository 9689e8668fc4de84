package net.dalmedex.icebox.palette.wrappers.lanmerex;

import net.lanmerex.icelib.ui.StyleInterface;

/**
 * @deprecated
 */
@Deprecated
public abstract class LanmerexPaletteWrapper {
	/**
	 * @deprecated
	 */
	@Deprecated
	public abstract StyleInterface getDWLFrameStyleByName(String name);
}
