/*
 * Defines a gesture from eight coplanarity criteria, four per hand, with the left and right sets
 * mirroring each other joint for joint. Because Gesture requires every criterion to be ON before
 * it triggers, the gesture activates only when all eight agree. It releases as soon as any one
 * reports OFF.
 */
package com.dalmedex.icebox.engine3d.neuron.poses;

import com.dalmedex.icebox.engine3d.neuron.PerceptionNeuron;
import com.dalmedex.icebox.engine3d.neuron.gestures.criteria.NeuronGestureCoplanarityCriterion;

public class WallGesture extends Gesture {

	public WallGesture() {
		super();
		// Each hand is paired with its ring finger's third joint twice: once with positive values
		// and once with the same values negated, so the two pairs are symmetric around zero.
		criteria.add(new NeuronGestureCoplanarityCriterion(PerceptionNeuron.PerceptionNeuronId.NEURON_LEFT_HAND,         30.0,  15.0, PerceptionNeuron.PerceptionNeuronId.NEURON_LEFT_HAND_RING_3));
		criteria.add(new NeuronGestureCoplanarityCriterion(PerceptionNeuron.PerceptionNeuronId.NEURON_LEFT_HAND,        -30.0, -15.0, PerceptionNeuron.PerceptionNeuronId.NEURON_LEFT_HAND_RING_3));
		criteria.add(new NeuronGestureCoplanarityCriterion(PerceptionNeuron.PerceptionNeuronId.NEURON_RIGHT_HAND,        30.0,  15.0, PerceptionNeuron.PerceptionNeuronId.NEURON_RIGHT_HAND_RING_3));
		criteria.add(new NeuronGestureCoplanarityCriterion(PerceptionNeuron.PerceptionNeuronId.NEURON_RIGHT_HAND,       -30.0, -15.0, PerceptionNeuron.PerceptionNeuronId.NEURON_RIGHT_HAND_RING_3));
		// The pinky-to-index base joint pairs mirror around 90 in the same way, pairing 60 with
		// 120 and 75 with 105.
		criteria.add(new NeuronGestureCoplanarityCriterion(PerceptionNeuron.PerceptionNeuronId.NEURON_LEFT_HAND_PINKY_1, 60.0,  75.0, PerceptionNeuron.PerceptionNeuronId.NEURON_LEFT_HAND_INDEX_1));
		criteria.add(new NeuronGestureCoplanarityCriterion(PerceptionNeuron.PerceptionNeuronId.NEURON_LEFT_HAND_PINKY_1, 120.0, 105.0, PerceptionNeuron.PerceptionNeuronId.NEURON_LEFT_HAND_INDEX_1));
		criteria.add(new NeuronGestureCoplanarityCriterion(PerceptionNeuron.PerceptionNeuronId.NEURON_RIGHT_HAND_PINKY_1,  60.0,  75.0, PerceptionNeuron.PerceptionNeuronId.NEURON_RIGHT_HAND_INDEX_1));
		criteria.add(new NeuronGestureCoplanarityCriterion(PerceptionNeuron.PerceptionNeuronId.NEURON_RIGHT_HAND_PINKY_1, 120.0, 105.0, PerceptionNeuron.PerceptionNeuronId.NEURON_RIGHT_HAND_INDEX_1));
	}
}
