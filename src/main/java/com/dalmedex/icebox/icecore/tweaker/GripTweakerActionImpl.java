/*
 * Receives grip-moved calls under the GRP_ACT name and forwards each one to the GripTweakerCommand
 * chosen by getTweakerCommandClass, passing the drag distance, grip name and entity id unchanged.
 */
package com.dalmedex.icebox.icecore.tweaker;

import net.dalmedex.icecore.namedpipe.messaging.command.forged.annotation.ForgedCommandInvokeable;
import net.dalmedex.icecore.namedpipe.messaging.command.forged.annotation.ForgedCommandMethod;

@ForgedCommandInvokeable(name="GRP_ACT")
public class GripTweakerActionImpl extends AbstractTweakerAction<GripTweakerCommand> implements GripTweakerAction
{
    @Override
    @ForgedCommandMethod
    public void gripMoved(float dist, String name,long uniqueId)
    {
        getTweakerCommand().gripMoved(dist,name,uniqueId);
    }

    @Override
    protected Class<GripTweakerCommand> getTweakerCommandClass()
    {
        return GripTweakerCommand.class;
    }


}
