package com.dalmedex.icebox.icecore.io.resourceWriters;

import java.io.IOException;

/**
 * Base implementation of the {@link InternalIceFileResource}.
 */
public abstract class BaseInternalIceFileResource implements InternalIceFileResource {

	/**
	 * Both load hooks are no-ops, so subclasses override only what they need.
	 */
	@Override
	public void handleLoadStarting () {
		// Implements nothing
	}

	@Override
	public void handleLoadFinished () throws IOException {
		// Implements nothing
	}
}
