/*
 * Holds a fixed wall gesture and click gesture and updates both in that order with the same avatar
 * on each call.
 */
package com.dalmedex.icebox.engine3d.neuron.poses;

import com.dalmedex.icebox.engine3d.neuron.PerceptionNeuronEntity;

import java.util.Vector;

public class Gestures {
	
	private Vector<Gesture> gestures = new Vector<Gesture>();
	
	
	public Gestures() {
		gestures.add(new WallGesture());
		gestures.add(new ClickGesture());
	}
	
	public void update(PerceptionNeuronEntity avatar) {
		for(Gesture g : gestures) {
			g.update(avatar);
		}
	}

}
