/*
 * Models one measured condition of a gesture. A subclass turns the positions and rotations of two
 * nodes into a single number. The base class then sorts that number into OFF, GRAY or ON using a
 * release threshold and a trigger threshold. Callers pass an entity to update(entity), which looks
 * up world-space positions and rotations for the self and operand nodes and hands them to the
 * subclass. The subclass in turn calls update(double), which stores the number and the resulting
 * state.
 */
package com.dalmedex.icebox.engine3d.neuron.gestures.criteria;

import com.dalmedex.icebox.engine3d.neuron.PerceptionNeuron.PerceptionNeuronId;
import com.dalmedex.icebox.engine3d.neuron.PerceptionNeuronEntity;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * A single criterion of a gesture: a value measured between Perception Neuron nodes that is
 * compared against a release and a trigger threshold.
 */
public abstract class NeuronGestureCriterion
{
    /** Primary Perception Neuron node who's finger / rotation is test against other fingers */
    private final PerceptionNeuronId self;
    private final double releaseValue;
    private final double triggerValue;
    /**
     * Set once from the thresholds. True means values must rise past triggerValue to turn ON;
     * false means they must fall below it.
     */
    private final boolean positiveTrigger;
    private final PerceptionNeuronId operand;
    /** Value that's used to compare against the triggerValue */
    private double value;
    
    /**
     * Stays null until update(double) has been called at least once, so getTriggerState returns
     * null before the first update.
     */
    private TriggerState triggerState;
    
    public enum TriggerState
    {
        OFF,
        GRAY,
        ON;
    }
    
    public NeuronGestureCriterion( PerceptionNeuronId self, double releaseValue, double triggerValue )
    {
        this( self, releaseValue, triggerValue, null );
    }
    
    public NeuronGestureCriterion( PerceptionNeuronId self,
                                   double releaseValue,
                                   double triggerValue,
                                   PerceptionNeuronId operand )
    {
        this.self = self;
        this.releaseValue = releaseValue;
        this.triggerValue = triggerValue;
        // When the two thresholds are equal, this is false and the inverted branch is used: values
        // above the threshold are OFF, values below it are ON, and only the exact value is GRAY.
        this.positiveTrigger = ( releaseValue < triggerValue );
        this.operand = operand;
    }
    
    public abstract void update( Point3d selfPosition, Vector3d selfRotation,
                                 Point3d operandPosition, Vector3d operandRotation );
    
    public TriggerState update( double value )
    {
        this.value = value;
        triggerState = calculateTriggerState( value );
        
        return getTriggerState();
    }
    
    public TriggerState getTriggerState()
    {
        return triggerState;
    }
    
    /**
     * Depends only on the thresholds and the given value, not on the previous state. Example with
     * release 10 and trigger 20: 5 gives OFF, 25 gives ON, and 15 gives GRAY. The bounds 10 and 20
     * are also GRAY, since both comparisons are strict. Inverted example with release 20 and
     * trigger 10: 25 gives OFF and 5 gives ON.
     */
    public TriggerState calculateTriggerState( double value )
    {
        // Normal case
        if( positiveTrigger )
        {
            if( value < releaseValue )
            {
                return TriggerState.OFF;
            }
            
            if( value > triggerValue )
            {
                return TriggerState.ON;
            }
        }
        // Inverted trigger case
        else
        {
            if( value > releaseValue )
            {
                return TriggerState.OFF;
            }
            
            if( value < triggerValue )
            {
                return TriggerState.ON;
            }
        }
        // Reached for any value between the thresholds or equal to one of them.
        return TriggerState.GRAY;
    }
    
    public void update( PerceptionNeuronEntity entity )
    {
        // Positions come from world space, so subclasses compare both nodes in the same frame.
        update( entity.getNodePositionInWorldSpace( self ),
                entity.getNodeRotation( self ), entity.getNodePositionInWorldSpace( operand ),
                entity.getNodeRotation( operand ) );
    }
}
