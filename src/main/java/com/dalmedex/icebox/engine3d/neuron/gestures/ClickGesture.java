/*
 * Describes a pose in which the left forearm and hand report no movement, the hand reports no
 * rotation, and the NEURON_LEFT_HAND_INDEX_3 and NEURON_LEFT_HAND_THUMB_1 nodes lie within 2.5 of
 * each other.
 */
package com.dalmedex.icebox.engine3d.neuron.gestures;

import com.dalmedex.icebox.engine3d.neuron.PerceptionNeuron;
import com.dalmedex.icebox.engine3d.neuron.PerceptionNeuronEntity;

import java.util.ArrayList;

public class ClickGesture extends GestureBase {

  public ClickGesture(PerceptionNeuronEntity entity) {
    super (entity);

    this.neuronMovements.put(PerceptionNeuron.PerceptionNeuronId.NEURON_LEFT_FORE_ARM, GestureMovement.Stationary);
    this.neuronMovements.put(PerceptionNeuron.PerceptionNeuronId.NEURON_LEFT_HAND, GestureMovement.Stationary);

    this.neuronRotations.put(PerceptionNeuron.PerceptionNeuronId.NEURON_LEFT_HAND, GestureOrientation.Stationary);

    ArrayList<PerceptionNeuron.PerceptionNeuronId> ids = new ArrayList<>();
    ids.add(PerceptionNeuron.PerceptionNeuronId.NEURON_LEFT_HAND_INDEX_3);
    ids.add(PerceptionNeuron.PerceptionNeuronId.NEURON_LEFT_HAND_THUMB_1);
    // The proximity check is reached only after all the movement and rotation conditions pass.
    this.neuronProximities.put(ids, GestureProximity.NearSomething);
  }
}
