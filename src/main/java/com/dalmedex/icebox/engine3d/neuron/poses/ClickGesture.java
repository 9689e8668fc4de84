/*
 * A gesture built on one proximity criterion between two left-hand joints, so it triggers when
 * that criterion reports ON and releases when it reports OFF.
 */
package com.dalmedex.icebox.engine3d.neuron.poses;

import com.dalmedex.icebox.engine3d.neuron.PerceptionNeuron;
import com.dalmedex.icebox.engine3d.neuron.gestures.criteria.NeuronGestureProximityCriterion;

public class ClickGesture extends Gesture {

	public ClickGesture() {
		super();
		criteria.add(new NeuronGestureProximityCriterion(
				PerceptionNeuron.PerceptionNeuronId.NEURON_LEFT_HAND_THUMB_1,
				3.0,
				2.0,
				PerceptionNeuron.PerceptionNeuronId.NEURON_LEFT_HAND_INDEX_3
			)
		);
	}
}
