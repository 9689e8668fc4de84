/*
 * Matches whenever the left hand's PINKY_1 node reports a Rotation state; no other node is
 * checked.
 */
package com.dalmedex.icebox.engine3d.neuron.gestures;

import com.dalmedex.icebox.engine3d.neuron.PerceptionNeuron;
import com.dalmedex.icebox.engine3d.neuron.PerceptionNeuronEntity;

public class PinkyFingerMove extends GestureBase {

  public PinkyFingerMove(PerceptionNeuronEntity entity) {
    super (entity);

    this.neuronRotations.put(PerceptionNeuron.PerceptionNeuronId.NEURON_LEFT_HAND_PINKY_1, GestureOrientation.Rotation);
  }
}
