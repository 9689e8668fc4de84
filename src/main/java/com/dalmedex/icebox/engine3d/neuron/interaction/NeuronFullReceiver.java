package com.dalmedex.icebox.engine3d.neuron.interaction;

import com.dalmedex.icebox.engine3d.neuron.interaction.messages.NeuronGestureMessage;
import com.dalmedex.icebox.engine3d.neuron.interaction.messages.NeuronSkeletonDataMessage;

import net.dalmedex.pubsub.IceSubscriber;

/**
 * An abstract class that implements all Neuron observer operations.
 */
public abstract class NeuronFullReceiver implements IceSubscriber
{
    
    /**
     * This method is final, so subclasses see only the typed callbacks. An event reaches a
     * callback only when both the name and the payload type match. Anything else is silently
     * dropped.
     */
    @Override
    public final void receive(String name, Object arg) 
    {
        if( name.equals( NeuronEvents.NEURON_SKELETON_UPDATED ) && arg instanceof NeuronSkeletonDataMessage )
        {
            onNeuronSkeletonDataReceived( (NeuronSkeletonDataMessage) arg );
        }
        
        if( name.equals( NeuronEvents.NEURON_GESTURE_DETECTED ) && arg instanceof NeuronGestureMessage )
        {
            onNeuronGestureReceived( (NeuronGestureMessage) arg );
        }
    }
    
    /**
     * Called when the associated Neuron's skeleton is updated.
     * 
     * @param arg the NeuronSkeletonDataMessage wrapping the NeuronEntity
     */
    protected abstract void onNeuronSkeletonDataReceived( NeuronSkeletonDataMessage arg );
    
    /**
     * Called when the registered {@link PerceptionNeuronEntity} detects a gesture.
     * 
     * @param arg the NeuronGestureMessage wrapping the Gesture
     */
    protected abstract void onNeuronGestureReceived( NeuronGestureMessage arg );
}
