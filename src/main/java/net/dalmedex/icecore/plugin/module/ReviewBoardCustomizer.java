package net.dalmedex.icecore.plugin.module;

import java.util.ArrayList;
import java.util.Collection;

import net.dalmedex.icecore.plugin.systemInterfaces.ReviewBoardButtonAdapter;

/**
 * Customizer for the Review Board
 */
public class ReviewBoardCustomizer {

	private final Collection<ReviewBoardButtonAdapter> buttonAdapters;

	public ReviewBoardCustomizer() {
		buttonAdapters = new ArrayList<ReviewBoardButtonAdapter>();
	}

	/**
	 * Add an adapter
	 *
	 * @param adapter the adapter class
	 */
	public void registerReviewBoardButtonAdapter(ReviewBoardButtonAdapter adapter) {
		// With no log call, a null adapter is appended as is; duplicates and registration order
		// are kept.
		buttonAdapters.add(adapter);
	}

	/**
	 * Get all registered ReviewBoardButtonAdapters
	 *
	 * @return the button adapters
	 */
	public Collection<ReviewBoardButtonAdapter> getButtonAdapters() {
		return buttonAdapters;
	}
}
