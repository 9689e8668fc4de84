package com.dalmedex.icebox.engine3d.neuron.interaction;

import com.dalmedex.icebox.engine3d.neuron.interaction.messages.NeuronSkeletonDataMessage;

import net.dalmedex.pubsub.IceSubscriber;

/**
 * An abstract class that implements the Neuron skeleton observer operations.
 */
public abstract class NeuronSkeletonDataReceiver implements IceSubscriber
{

    /**
     * Other event names and payloads of another type are dropped, so subscribing this to the
     * gesture topic delivers nothing.
     */
    @Override
    public final void receive(String name, Object arg) 
    {
        if( name.equals( NeuronEvents.NEURON_SKELETON_UPDATED ) && arg instanceof NeuronSkeletonDataMessage )
        {
            onNeuronSkeletonDataReceived( (NeuronSkeletonDataMessage) arg );
        }
    }
    
    /**
     * Called when the associated Neuron's skeleton is updated.
     * 
     * @param arg the NeuronSkeletonDataMessage wrapping the NeuronEntity
     */
    protected abstract void onNeuronSkeletonDataReceived( NeuronSkeletonDataMessage arg );
}
