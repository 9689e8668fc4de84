package net.dalmedex.icecore.namedpipe.messaging;

/**
 * Base for data messageables. Its proxy is destroyed by the service once the object is no longer
 * referenced.
 */
public abstract class AbstractDataMessageable implements DataMessageable {

	public boolean autoGcClean() {
		return true;
	}
}
