/*
 * Contract for an entity aspect that supplies tweaker data. It says whether its host can be
 * tweaked now and whether it contributes to selection or solve update messages, and it adds its
 * data to an invocation for a client.
 */
package com.dalmedex.icebox.icecore.tweaker;

import com.dalmedex.icebox.icecore.aspects.IceAspect;
import com.dalmedex.icebox.icecore.entity.IceEntity;

public interface IceTweakerAspect<T extends TweakerData> extends IceAspect
{
    boolean isTweakable();

    boolean addsToSelectionMessage();

    boolean addsToSolveMessage();

    void addDataForSolveUpdateMessage(IceEntity host, long clientId, TweakerCommandInvocation<T> tweakerCommandInvocation);

    void addDataForSelectionUpdateMessage(IceEntity host, long clientId, TweakerCommandInvocation<T> tweakerCommandInvocation);

}
