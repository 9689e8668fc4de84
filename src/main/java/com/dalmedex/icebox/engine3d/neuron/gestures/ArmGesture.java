/*
 * Describes a pose in which the left forearm and hand report no movement, the hand reports no
 * rotation, and both lie near a horizontal plane set by the hand.
 */
package com.dalmedex.icebox.engine3d.neuron.gestures;

import com.dalmedex.icebox.engine3d.neuron.PerceptionNeuron;
import com.dalmedex.icebox.engine3d.neuron.PerceptionNeuronEntity;

import java.util.ArrayList;

public class ArmGesture extends GestureBase {

  public ArmGesture(PerceptionNeuronEntity entity) {
    super (entity);

    this.neuronMovements.put(PerceptionNeuron.PerceptionNeuronId.NEURON_LEFT_FORE_ARM, GestureMovement.Stationary);
    this.neuronMovements.put(PerceptionNeuron.PerceptionNeuronId.NEURON_LEFT_HAND, GestureMovement.Stationary);

    this.neuronRotations.put(PerceptionNeuron.PerceptionNeuronId.NEURON_LEFT_HAND, GestureOrientation.Stationary);

    // The hand is put first, so it is the reference node that the forearm is measured against in
    // the horizontal check.
    ArrayList<PerceptionNeuron.PerceptionNeuronId> ids = new ArrayList<>();
    ids.add(PerceptionNeuron.PerceptionNeuronId.NEURON_LEFT_HAND);
    ids.add(PerceptionNeuron.PerceptionNeuronId.NEURON_LEFT_FORE_ARM);
    this.neuronCoplanarities.put(ids, GestureCoplanarity.HorizontalWith);
  }
}
