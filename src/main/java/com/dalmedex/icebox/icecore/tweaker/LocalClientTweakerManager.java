/*
 * Client-side tweaker manager that queues and processes messages and keeps registered tool sets.
 * It maps interface classes to registered invokers and action objects, and getTweakerAction
 * returns these actions by interface.
 */
package com.dalmedex.icebox.icecore.tweaker;

public interface LocalClientTweakerManager extends TweakerClientProxy
{
    boolean hasMessages();

    void processMessages();

    void registerToolSet(TweakerToolSet<?> tweakerToolSet);

    void removeToolSet(TweakerToolSet<?> tweakerToolSet);

    <T extends  TweakerAction> T getTweakerAction(Class<T> interfaceClass);

    void registerInvocable(Class<?> tclass, TweakerCommandInvoker<?> tweakerCommandInvoker);

    void registerAction(Class<?> tweakerActionClass, TweakerAction tweakerAction);
}
