/*
 * Adds two shape conditions to the stationary forearm and hand checks: the hand and RING_3 must
 * sit near a horizontal plane set by the hand, and the offset from MIDDLE_1 to INDEX_1 must be
 * mostly vertical.
 */
package com.dalmedex.icebox.engine3d.neuron.gestures;

import com.dalmedex.icebox.engine3d.neuron.PerceptionNeuron;
import com.dalmedex.icebox.engine3d.neuron.PerceptionNeuronEntity;

import java.util.ArrayList;

public class InitiateWallGesture extends GestureBase {

  public InitiateWallGesture(PerceptionNeuronEntity entity) {
    super(entity);

    this.neuronMovements.put(PerceptionNeuron.PerceptionNeuronId.NEURON_LEFT_FORE_ARM, GestureMovement.Stationary);
    this.neuronMovements.put(PerceptionNeuron.PerceptionNeuronId.NEURON_LEFT_HAND, GestureMovement.Stationary);

    this.neuronRotations.put(PerceptionNeuron.PerceptionNeuronId.NEURON_LEFT_HAND, GestureOrientation.Stationary);

    ArrayList<PerceptionNeuron.PerceptionNeuronId> ids = new ArrayList<>();
    ids.add(PerceptionNeuron.PerceptionNeuronId.NEURON_LEFT_HAND);
    ids.add(PerceptionNeuron.PerceptionNeuronId.NEURON_LEFT_HAND_RING_3);
    this.neuronCoplanarities.put(ids, GestureCoplanarity.HorizontalWith);

    // A separate list object is needed because each list is its own map key; MIDDLE_1 is the
    // reference for the vertical ratio.
    ArrayList<PerceptionNeuron.PerceptionNeuronId> ids2 = new ArrayList<>();
    ids2.add(PerceptionNeuron.PerceptionNeuronId.NEURON_LEFT_HAND_MIDDLE_1);
    ids2.add(PerceptionNeuron.PerceptionNeuronId.NEURON_LEFT_HAND_INDEX_1);
    this.neuronCoplanarities.put(ids2, GestureCoplanarity.VerticalWith);
  }
}
