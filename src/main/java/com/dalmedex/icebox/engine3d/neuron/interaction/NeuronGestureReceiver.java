package com.dalmedex.icebox.engine3d.neuron.interaction;

import com.dalmedex.icebox.engine3d.neuron.interaction.messages.NeuronGestureMessage;

import net.dalmedex.pubsub.IceSubscriber;

/**
 * An abstract class that implements the Neuron gesture observer operations.
 */
public abstract class NeuronGestureReceiver implements IceSubscriber
{
    /**
     * Other event names and payloads of another type are dropped, so subscribing this to the
     * skeleton topic delivers nothing.
     */
    @Override
    public final void receive(String name, Object arg) 
    {
        if( name.equals( NeuronEvents.NEURON_GESTURE_DETECTED ) && arg instanceof NeuronGestureMessage )
        {
            onNeuronGestureReceived( (NeuronGestureMessage) arg );
        }
    }
    
    /**
     * Called when the registered {@link PerceptionNeuronEntity} detects a gesture.
     * 
     * @param arg the NeuronGestureMessage wrapping the Gesture
     */
    protected abstract void onNeuronGestureReceived( NeuronGestureMessage arg );
}
