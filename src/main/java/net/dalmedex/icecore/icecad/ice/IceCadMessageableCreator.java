/*
 * Turns a type name received from the messaging layer into a new object. The name selects a
 * MessageCreateableType constant, and that constant's class is built by reflection with the shared
 * IceCadIceApp as its only constructor argument. Any result that is an AbstractCommandInvokeable
 * is wrapped in IceCadMessageableCommandDelegator before it is returned.
 */
package net.dalmedex.icecore.icecad.ice;

import java.lang.reflect.InvocationTargetException;

import net.dalmedex.icecore.namedpipe.messaging.AbstractCommandInvokeable;
import net.dalmedex.icecore.namedpipe.messaging.CreateListener;
import net.dalmedex.icecore.namedpipe.messaging.MessageCreateable;

public class IceCadMessageableCreator implements CreateListener {
    private final IceCadIceApp iceCadIceApp;

    public IceCadMessageableCreator(IceCadIceApp iceCadIceApp) {
        this.iceCadIceApp = iceCadIceApp;
    }

    @Override
    public MessageCreateable create(String s) {
        // valueOf throws IllegalArgumentException for a name with no matching constant and
        // NullPointerException for null; the catch blocks below handle neither.
        MessageCreateableType creatableType = MessageCreateableType.valueOf(s);
        try {
            // getConstructor finds only a public constructor whose single parameter is
            // IceCadIceApp, so every mapped class needs one.
            MessageCreateable messageCreateable =
                    creatableType.TYPE.getConstructor(
                            IceCadIceApp.class).newInstance(iceCadIceApp);
            if (messageCreateable instanceof AbstractCommandInvokeable) {
                messageCreateable = new IceCadMessageableCommandDelegator((AbstractCommandInvokeable) messageCreateable);
            }
            return messageCreateable;
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException("Don't know how to create Messageable of type " + s);
        } catch (InvocationTargetException e) {
            throw new IllegalArgumentException("Don't know how to create Messageable of type " + s);
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException("Don't know how to create Messageable of type " + s);
        } catch (InstantiationException e) {
            throw new IllegalArgumentException("Don't know how to create Messageable of type " + s);
        }

    }
}
