/*
 * Sends transform tweaker data through the invoker that the tweaker service returns for
 * TransformTweakerCommandInvoker, reusing AbstractTweakerCommandInvocation for the rest.
 */
package com.dalmedex.icebox.icecore.tweaker;

public class TransformTweakerInvocation extends AbstractTweakerCommandInvocation<TransformTweakerData>
{


    public TransformTweakerInvocation(TweakerOperation tweakerOperation, long clientId)
    {
        super(tweakerOperation, clientId);
    }

    @Override
    protected TweakerCommandInvoker<TransformTweakerData> getTweakerCommandInvoker(TweakerService tweakerService)
    {
        return tweakerService.getTweakerCommandInvoker(TransformTweakerCommandInvoker.class);
    }
}
