/*
 * Sends grip tweaker data through the invoker that the tweaker service returns for
 * GripTweakerCommandInvoker; everything else comes from AbstractTweakerCommandInvocation.
 */
package com.dalmedex.icebox.icecore.tweaker;

public class GripTweakerInvocation extends AbstractTweakerCommandInvocation<GripTweakerData>
{


    public GripTweakerInvocation(TweakerOperation tweakerOperation, long clientId)
    {
        super(tweakerOperation,clientId);
    }

    @Override
    protected TweakerCommandInvoker<GripTweakerData> getTweakerCommandInvoker(TweakerService tweakerService)
    {
        return tweakerService.getTweakerCommandInvoker(GripTweakerCommandInvoker.class);
    }
}
