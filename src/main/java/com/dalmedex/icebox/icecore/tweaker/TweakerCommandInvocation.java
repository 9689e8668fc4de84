/*
 * Collects tweaker data items and then sends them to one client through a tweaker service.
 */
package com.dalmedex.icebox.icecore.tweaker;

public interface TweakerCommandInvocation<T extends TweakerData>
{
    void add(T tweakerData);

    void invoke(TweakerService tweakerService, long clientId);
}
