/*
 * Handles a set of tweaker data. It is initialised with a command id and starting entities, then
 * given further data sets. A LocalClientTweakerManager is passed in each time, and implementations
 * also carry an id, an active flag and clean-up.
 */
package com.dalmedex.icebox.icecore.tweaker;

import java.util.Set;

public interface TweakerToolSet<T extends TweakerData> {
	public void init(long tweakerCommandId, Set<T> tweakerEntities, LocalClientTweakerManager tweakerManager);
	public void processMessage(Set<T> data, LocalClientTweakerManager tweakerManager);
	public void setId(long id);
	public void cleanUp();
	public void setActive(boolean b);
	public long getTweakerCommandId();
	public long getId();
}
