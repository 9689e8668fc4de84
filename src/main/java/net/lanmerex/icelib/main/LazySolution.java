package net.lanmerex.icelib.main;

/**
 * A solution that can be loaded on demand.
 */
public interface LazySolution {
	/**
	 * Lets callers check whether load is needed before using getSolution.
	 */
	public boolean isLoaded();

	public void load();
	
	public boolean isCorrupt();
	
	public Solution getSolution();
}
