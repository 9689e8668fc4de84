/*
 * Registers itself with the TweakerManager singleton when constructed and keeps the returned
 * client id, which close later uses to disconnect. Each tweaker invocation runs against a
 * TweakerService whose command invokers all come from the message service's getForgedCommand, so
 * invoker lookups are answered through that service.
 */
package net.dalmedex.icecore.icecad.ice;

import com.dalmedex.icebox.icecore.tweaker.TweakerClientProxy;
import com.dalmedex.icebox.icecore.tweaker.TweakerCommandInvocation;
import com.dalmedex.icebox.icecore.tweaker.TweakerCommandInvoker;
import com.dalmedex.icebox.icecore.tweaker.TweakerManager;
import com.dalmedex.icebox.icecore.tweaker.TweakerService;

import net.dalmedex.icecore.namedpipe.messaging.MessageService;

public class IceCadTweakerClient implements TweakerClientProxy {
    private final long clientId;
    private final MessageService<?> messageService;

    public IceCadTweakerClient(MessageService<?> messageService) {
        this.messageService = messageService;
        clientId = TweakerManager.getInstance().registerTweakerClient(this);
    }

    @Override
    public void invoke(TweakerCommandInvocation<?> tweakerCommandInvocation, long proxyId) {
        // A fresh anonymous TweakerService is built for each invocation; its only state is the
        // captured message service, and the proxyId is handed through unchanged.
        tweakerCommandInvocation.invoke(new TweakerService() {
            @Override
            public <T extends TweakerCommandInvoker<?>> T getTweakerCommandInvoker(Class<T> tClass) {
                return messageService.getForgedCommand(tClass);
            }
        }, proxyId);
    }

    public void close() {
        TweakerManager.getInstance().disconnectTweakerClient(getClientId());
    }

    @Override
    public long getClientId() {
        return clientId;
    }

    @Override
    public String getType() {
        return "Client_ICEcad";
    }
}
