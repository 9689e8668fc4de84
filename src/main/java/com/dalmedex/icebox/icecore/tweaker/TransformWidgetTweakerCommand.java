/*
 * Ties transform widget tweaking to IceTransformWidgetTweakerAspect and
 * TransformTweakerInvocation, and accepts every client regardless of its id or type.
 */
package com.dalmedex.icebox.icecore.tweaker;

import javax.vecmath.Vector3d;

public class TransformWidgetTweakerCommand extends AbstractTweakerCommand<TransformTweakerData>
{

    public TransformWidgetTweakerCommand(Long id)
    {
        super(id);
    }

    @Override
    protected boolean isInterestedIn(long uniqueId, String type)
    {
        return true;
    }

    @Override
    protected Class<? extends IceTweakerAspect<TransformTweakerData>> getTweakerAspectClass()
    {
        return IceTransformWidgetTweakerAspect.class;
    }

    @Override
    protected TweakerCommandInvocation<TransformTweakerData> createTweakerInvocation(TweakerOperation tweakerOperation, long clientId)
    {
        return new TransformTweakerInvocation(tweakerOperation,clientId);
    }

    public void moved(Vector3d vector3d)
    {

    }
}
