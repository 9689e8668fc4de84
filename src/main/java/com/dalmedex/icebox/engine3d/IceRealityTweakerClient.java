/*
 * Tweaker client proxy that relays each buffered invocation, together with its receiver id, to
 * every scene-graph transmitter avenue the manager returns.
 */
package com.dalmedex.icebox.engine3d;

import com.dalmedex.icebox.icecore.tweaker.AbstractBufferedTweakerClientProxy;
import com.dalmedex.icebox.icecore.tweaker.TweakerManager;

public class IceRealityTweakerClient extends AbstractBufferedTweakerClientProxy
{
    @Override
    public String getType()
    {
        // Fixed type string that identifies this kind of client.
        return "Client_ICEreality";
    }
    @Override
    protected void processInvocation( BufferedInvocation bufferedInvocation )
    {
        for ( SceneGraphTransmitterAvenue avenue : SceneGraphTransmitterAvenueManager.getAvenues() ) {
            avenue.invokeTweakerCommand( bufferedInvocation.getInvocation(), bufferedInvocation.getReceiverId() );
        }
    }

    public void disconnect()
    {
        // Unregisters this client from the shared TweakerManager by its client id.
        TweakerManager.getInstance().disconnectTweakerClient( getClientId() );
    }
}
