/*
 * Measures the straight-line distance between the world positions of two nodes and feeds it to the
 * base thresholds. With a trigger value below the release value, the criterion turns ON as the
 * nodes come closer.
 */
package com.dalmedex.icebox.engine3d.neuron.gestures.criteria;

import com.dalmedex.icebox.engine3d.neuron.PerceptionNeuron.PerceptionNeuronId;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * Determines the proximity of two Perception Neuron nodes
 */
public class NeuronGestureProximityCriterion extends NeuronGestureCriterion
{
    /**
     * Leaves the operand unset. Such an instance is only usable through the four-point update
     * overload with explicit positions.
     */
    public NeuronGestureProximityCriterion( PerceptionNeuronId self,
                                            double releaseValue,
                                            double triggerValue )
    {
        super( self, releaseValue, triggerValue );
    }
    
    public NeuronGestureProximityCriterion( PerceptionNeuronId self,
                                            double releaseValue,
                                            double triggerValue,
                                            PerceptionNeuronId operand )
    {
        super( self, releaseValue, triggerValue, operand );
    }

    @Override
    public void update( Point3d selfPosition, Vector3d selfRotation, Point3d operandPosition, Vector3d operandRotation )
    {
        // Rotations are ignored. For example, points (0,0,0) and (3,4,0) give a value of 5.
        update( operandPosition.distance( selfPosition ) );
    }
}
