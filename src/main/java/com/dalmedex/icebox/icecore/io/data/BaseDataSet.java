package com.dalmedex.icebox.icecore.io.data;

/**
 * Basic abstract data set implementation (use as the base for concrete data set
 * implementations).
 *
 *
 * @param <T> Type of the data items included in the data set.
 */
public abstract class BaseDataSet<T> implements IceDataSet<T> {

	/**
	 * The unique ID of the current data set.
	 */
	private final String id;

	/**
	 * Default constructor.
	 *
	 * @param id The unique ID of the data set.
	 */
	public BaseDataSet(String id) {
		// Rejects null and "" alike. The ID is fixed after construction.
		if (id == null || id.isEmpty()) {
			throw new IllegalArgumentException("the 'id' parameter must be non-empty string");
		}
		this.id = id;
	}

	@Override
	public String getId() {
		return this.id;
	}
}
