/*
 * Supplies a target factory that builds forged command targets by calling each class's no-argument
 * constructor, and requires each result to be a TweakerAction.
 */
package com.dalmedex.icebox.icecore.tweaker;

import net.dalmedex.icecore.namedpipe.messaging.command.forged.DefaultForgedCommandContext;
import net.dalmedex.icecore.namedpipe.messaging.command.forged.ForgedCommandInvokeableTargetFactory;

public class TweakerForgedCommandContext extends DefaultForgedCommandContext
{

    public ForgedCommandInvokeableTargetFactory createForgedCommandInvokeableTargetFactory()
    {
        return new ForgedCommandInvokeableTargetFactory()
        {
            public Object createInvokeableTarget(Class<?> tclass) throws IllegalAccessException, InstantiationException
            {
                final Object instance = tclass.newInstance();
                // A class that is not a TweakerAction fails here with a ClassCastException.
                return (TweakerAction) instance;
            }
        };
    }
}
