/*
 * Matches whenever the left hand's INDEX_1 node reports a Rotation state; no other node or
 * condition is checked.
 */
package com.dalmedex.icebox.engine3d.neuron.gestures;

import com.dalmedex.icebox.engine3d.neuron.PerceptionNeuron;
import com.dalmedex.icebox.engine3d.neuron.PerceptionNeuronEntity;

/**
 * Left hand index finger rotation gesture
 */
public class IndexFingerMove extends GestureBase {

  public IndexFingerMove(PerceptionNeuronEntity entity) {
    super (entity);

    this.neuronRotations.put(PerceptionNeuron.PerceptionNeuronId.NEURON_LEFT_HAND_INDEX_1, GestureOrientation.Rotation);
  }

}
