/*
 * Tweaker command lifecycle: enumerating and disconnecting clients, creation for an entity and
 * client, and hooks that run after a solve and on selection changes.
 */
package com.dalmedex.icebox.icecore.tweaker;

import net.lanmerex.icelib.main.Solution;

public interface TweakerCommand<T extends TweakerData>
{
    void enumerateTweakerClient(long uniqueId, String type);

    void clientDisconnected(long uniqueId);

    void postSolve(Solution solution);

    void onSelectionChange(Solution solution);

    void created(long uniqueId,long clientId);
}
