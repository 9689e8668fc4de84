/*
 * Wraps another command-invokeable so that each invoke runs with the current thread registered in
 * IceCommandThreadRegistry for the length of the call. getType, setProxy and proxyDestroyed pass
 * straight through to the wrapped object, so the messaging layer sees the same type and proxy as
 * it would for the bare delegate.
 */
package net.dalmedex.icecore.icecad.ice;

import net.lanmerex.icelib.main.commandmodules.IceCommandThreadRegistry;
import net.dalmedex.icecore.namedpipe.messaging.AbstractCommandInvokeable;
import net.dalmedex.icecore.namedpipe.messaging.Messageable;
import net.dalmedex.icecore.namedpipe.messaging.Proxy;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

public class IceCadMessageableCommandDelegator extends AbstractCommandInvokeable {
    private AbstractCommandInvokeable delegate;

    public IceCadMessageableCommandDelegator(AbstractCommandInvokeable delegate) {
        // A null delegate is rejected here, so the pass-through methods below can call the
        // delegate without checking it.
        if (delegate == null) {
            throw new IllegalArgumentException("IceCadMessageableCommandDelegator requires a delegate.");
        }
        this.delegate = delegate;
    }

    @Override
    public String getType() {
        return delegate.getType();
    }

    @Override
    public void invoke(MessageData receivedData, MessageData returnData) throws Exception {
        // The thread is registered before the delegate runs. The finally block removes it even
        // when the delegate throws, so a thread is never left registered after this call returns
        // or fails.
        IceCommandThreadRegistry.registerThread(Thread.currentThread());
        try {
            delegate.invoke(receivedData, returnData);
        } finally {
            IceCommandThreadRegistry.unregisterThread(Thread.currentThread());
        }
    }

    @Override
    public void proxyDestroyed() {
        delegate.proxyDestroyed();
    }

    @Override
    public void setProxy(Proxy<? extends Messageable> proxy) {
        delegate.setProxy(proxy);
    }
}
