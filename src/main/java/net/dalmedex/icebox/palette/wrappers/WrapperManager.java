/*
 * Lazily creates one wrapper per palette integration through each adapter's getInstance and caches
 * it in a static field, so every later call returns that same object. Callers reach the adapters
 * only through these getters.
 */
package net.dalmedex.icebox.palette.wrappers;

import net.dalmedex.icebox.palette.wrappers.cad.CadStyleSelectorAdapter;
import net.dalmedex.icebox.palette.wrappers.cad.CadStyleSelectorWrapper;
import net.dalmedex.icebox.palette.wrappers.lanmerex.LanmerexPaletteAdapter;
import net.dalmedex.icebox.palette.wrappers.lanmerex.LanmerexPaletteWrapper;
import net.dalmedex.icebox.palette.wrappers.ice.IcePaletteAdapter;
import net.dalmedex.icebox.palette.wrappers.ice.IcePaletteWrapper;

public class WrapperManager {
	private static LanmerexPaletteWrapper lanmerexPaletteWrapper;
	private static IcePaletteWrapper icePaletteWrapper;
	private static CadStyleSelectorWrapper cadStyleSelectorWrapper;

	/**
	 * Only static getters are offered, so the class is never instantiated.
	 */
	private WrapperManager() {
	}

	/**
	 * @deprecated
	 */
	@Deprecated
	static public LanmerexPaletteWrapper getLanmerexPaletteWrapper() {
		// The first call takes the instance from the adapter; after that the cached field is
		// returned without asking the adapter again.
		if (lanmerexPaletteWrapper == null) {
			lanmerexPaletteWrapper = LanmerexPaletteAdapter.getInstance();
		}
		return lanmerexPaletteWrapper;
	}

	static public IcePaletteWrapper getIcePaletteWrapper() {
		// IcePaletteAdapter.getInstance builds a new object on each call, so this cache is what
		// makes one instance shared.
		if (icePaletteWrapper == null) {
			icePaletteWrapper = IcePaletteAdapter.getInstance();
		}
		return icePaletteWrapper;
	}

	static public CadStyleSelectorWrapper getCadStyleSelectorWrapper() {
		if (cadStyleSelectorWrapper == null) {
			cadStyleSelectorWrapper = CadStyleSelectorAdapter.getInstance();
		}
		return cadStyleSelectorWrapper;
	}
}
