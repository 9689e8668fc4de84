package net.dalmedex.icebox.palette.instawallworker;

/**
 * These are the instawall modes available with regards to a particular node in the palette
 *
 */
public enum InstawallMode {
	/**
	 * We know we do not want to load instawall content
	 */
	NO,
	/**
	 * We know we do want to load instawall
	 */
	YES,
	/**
	 * We need to check this item for instawall content in a background thread
	 */
	LOAD_AND_CHECK,
	/**
	 * We are currently checking the item for instawall content in a background thread
	 */
	UNKNOWN,
	
	/**
	 * the item can be only ever instawall or stamp
	 */
	ALWAYS
}
