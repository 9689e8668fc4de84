/*
 * Holds copied listeners in insertion order, along with the solution to paste into. clear empties
 * both before telling each former entry it was removed.
 */
package net.dalmedex.icecore.icecad.ice;

import java.util.ArrayList;
import java.util.List;

import net.lanmerex.icelib.main.Solution;
import net.dalmedex.icecore.icecad.ice.tree.listener.CopyListener;

public class IceCadClipboard {

	private final IceCadIceApp iceCadIceApp;

	private Solution pasteSolution;
	/**
	 * A List keeps insertion order and allows the same listener to be added twice.
	 */
	private final List<CopyListener> DATA = new ArrayList<>();

	public IceCadClipboard(final IceCadIceApp iceCadIceApp) {
		this.iceCadIceApp = iceCadIceApp;
	}

	public void add(final CopyListener copyListener) {
		this.DATA.add(copyListener);
	}

	public List<CopyListener> getData() {
		return this.DATA;
	}

	public void setPasteSolution(final Solution pasteSolution) {
		this.pasteSolution = pasteSolution;
	}

	public void clear() {
		// The snapshot lets the data be emptied first, so each removedFromClipboard callback
		// already sees isInClipboard return false and the paste solution set to null.
		final List<CopyListener> removed = new ArrayList<>(this.DATA);
		this.DATA.clear();
		this.pasteSolution = null;
		for (final CopyListener copyListener : removed) {
			copyListener.removedFromClipboard();
		}
	}

	public void close() {
		this.clear();
	}

	public boolean isInClipboard(final CopyListener copyListener) {
		// This uses equals on the list, checking entries one by one.
		return this.DATA.contains(copyListener);
	}
	
	public IceCadIceApp getIceCadIceApp() {
		return this.iceCadIceApp;
	}
	
	public Solution getPasteSolution() {
		return this.pasteSolution;
	}

}
