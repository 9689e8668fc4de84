/*
 * Wraps a PerceptionNeuronEntity as a message payload; the reference is replaceable, and the
 * package-private field is also reachable from classes in this package.
 */
package com.dalmedex.icebox.engine3d.neuron.interaction.messages;

import com.dalmedex.icebox.engine3d.neuron.PerceptionNeuronEntity;

public final class NeuronSkeletonDataMessage {
	PerceptionNeuronEntity neuronEntity;
	
	public NeuronSkeletonDataMessage(PerceptionNeuronEntity neuronEntity) {
		this.neuronEntity = neuronEntity;
	}

	public final PerceptionNeuronEntity getNeuronEntity() {
		return neuronEntity;
	}

	public final void setNeuronEntity(PerceptionNeuronEntity neuronEntity) {
		this.neuronEntity = neuronEntity;
	}

}
