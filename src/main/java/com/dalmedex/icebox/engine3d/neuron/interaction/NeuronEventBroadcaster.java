/*
 * Holds the one shared broadcaster that carries Neuron skeleton and gesture events. Both
 * publishers and subscribers reach it through get().
 */
package com.dalmedex.icebox.engine3d.neuron.interaction;

import net.dalmedex.pubsub.BasicBroadcaster;
import net.dalmedex.pubsub.IceBroadcaster;

/**
 * The event broadcaster that carries the Neuron events.
 */
public final class NeuronEventBroadcaster
{
    private static IceBroadcaster neuronEventBroadcaster = new BasicBroadcaster();

    private NeuronEventBroadcaster()
    {

    }

    public static IceBroadcaster get()
    {
        return neuronEventBroadcaster;
    }
}
