/*
 * Remote calls that create, update or delete a set of tweaker data for one client and one entity
 * id.
 */
package com.dalmedex.icebox.icecore.tweaker;

import java.util.Set;

public interface TweakerCommandInvoker<T extends TweakerData> {
    public void create(long clientId, long uniqueId,  Set<T> tweakerData);

    public void update(long clientId,long uniqueId, Set<T> tweakerData);

    public void delete(long clientId, long uniqueId, Set<T> tweakerData);
}
