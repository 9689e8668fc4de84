/*
 * Wraps a gesture as an event payload; Gesture.onTrigger publishes one carrying the gesture that
 * just triggered.
 */
package com.dalmedex.icebox.engine3d.neuron.interaction.messages;

import com.dalmedex.icebox.engine3d.neuron.poses.Gesture;

public final class NeuronGestureMessage {
	private Gesture gesture;
	
	public NeuronGestureMessage(Gesture gesture) {
		this.gesture = gesture;
	}

	public final Gesture getGesture() {
		return gesture;
	}

	public final void setGesture(Gesture gesture) {
		this.gesture = gesture;
	}

}
