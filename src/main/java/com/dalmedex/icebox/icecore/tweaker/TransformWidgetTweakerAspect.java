/*
 * Aspect that always allows tweaking and contributes to selection messages but not to solve
 * messages. It supplies a fresh TransformTweakerData with no transform set.
 */
package com.dalmedex.icebox.icecore.tweaker;

public class TransformWidgetTweakerAspect extends AbstractTweakerAspect<TransformTweakerData> implements IceTweakerAspect<TransformTweakerData>
{

    @Override
    public boolean isTweakable()
    {
        return true;
    }

    @Override
    public boolean addsToSelectionMessage()
    {
        return true;
    }

    @Override
    public boolean addsToSolveMessage()
    {
        return false;
    }

    @Override
    protected TransformTweakerData createAndGetTweakerData()
    {
        return new TransformTweakerData();
    }
}
