package com.dalmedex.icebox.engine3d.neuron.gestures.criteria;

import com.dalmedex.icebox.engine3d.neuron.PerceptionNeuron.PerceptionNeuronId;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * Determines the verticality of the project line between two Perception Neuron nodes by calculating
 * the angle between that projected line and the horizon.
 */
public class NeuronGestureCoplanarityCriterion extends NeuronGestureCriterion
{
    public NeuronGestureCoplanarityCriterion( PerceptionNeuronId self,
                                              double releaseValue,
                                              double triggerValue,
                                              PerceptionNeuronId operand )
    {
        super( self, releaseValue, triggerValue, operand );
    }

    @Override
    public void update( Point3d selfPosition, Vector3d selfRotation, Point3d operandPosition, Vector3d operandRotation )
    {
        double dz = operandPosition.z - selfPosition.z;
        double dx = operandPosition.x - selfPosition.x;
        double dy = operandPosition.y - selfPosition.y;
        
        // Calculate the angle in degrees between the line through the two points and the x-y plane.
        double squaredHypotenuse = Math.sqrt( dx * dx + dy * dy );
        // The angle is measured from the horizontal distance in the x-y plane, which is never
        // negative, so it stays within -90..90 degrees. It is positive when the operand is above
        // self in z. For example, dz = 1 and a horizontal distance of 1 give 45 degrees.
        double rad = Math.atan2( dz, squaredHypotenuse );

        // This converts radians to degrees, so PI/4 becomes 45. If the two points coincide,
        // atan2(0, 0) is 0 and the angle reads as level.
        update( ( rad / Math.PI ) * 180 );
    }
}
