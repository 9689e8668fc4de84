/*
 * Declares filling a caller-supplied collection with support-height strings, plus a modified-flag
 * setter.
 */
package net.dalmedex.icecore.basemodule.interfaces;

import java.util.Collection;

public interface SupportHeightEntity {

	void getSupportHeightList(Collection<String> supportHeights);
	
	void setModified(boolean arg);
}
