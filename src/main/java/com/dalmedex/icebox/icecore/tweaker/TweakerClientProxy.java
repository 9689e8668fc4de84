/*
 * A connected tweaker client, identified by type and id, that receives invocations for an entity
 * id.
 */
package com.dalmedex.icebox.icecore.tweaker;

public interface TweakerClientProxy
{
    String getType();

    long getClientId();

    void invoke(TweakerCommandInvocation<?> tweakerCommandInvocation, long uniqueId);
}
