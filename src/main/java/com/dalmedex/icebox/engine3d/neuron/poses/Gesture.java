/*
 * Base class that turns a list of joint criteria into an active or inactive gesture state. Each
 * update refreshes every criterion from the avatar, then either releases an active gesture or
 * tries to trigger an inactive one. Subclasses fill criteria in their constructors, and triggering
 * publishes a detection event.
 */
package com.dalmedex.icebox.engine3d.neuron.poses;

import com.dalmedex.icebox.engine3d.neuron.PerceptionNeuronEntity;
import com.dalmedex.icebox.engine3d.neuron.gestures.criteria.NeuronGestureCriterion;
import com.dalmedex.icebox.engine3d.neuron.interaction.NeuronEventBroadcaster;
import com.dalmedex.icebox.engine3d.neuron.interaction.messages.NeuronGestureMessage;

import java.util.Vector;

import net.dalmedex.pubsub.BroadcastException;

public abstract class Gesture {
	
	
	private boolean active = false;
	Vector<NeuronGestureCriterion> criteria = new Vector<NeuronGestureCriterion>();
	
	public void update(PerceptionNeuronEntity neuronAvatar) {
		for(NeuronGestureCriterion criterion : criteria)
			criterion.update(neuronAvatar);
		
		// One OFF criterion is enough to release the gesture; the return stops the trigger check
		// below from firing again in the same update after the release.
		if(active)
			for(NeuronGestureCriterion criterion : criteria)
				if(criterion.getTriggerState() == NeuronGestureCriterion.TriggerState.OFF) {
					release();
					return;
				}
		
		if(!active) {
			// Every criterion must be ON to trigger; with an empty list this stays true, so the
			// gesture would trigger on its first update.
			boolean triggered = true;
			for(NeuronGestureCriterion criterion : criteria)
				if(criterion.getTriggerState() != NeuronGestureCriterion.TriggerState.ON)
					triggered = false;
			
			if(triggered)
				trigger();
		}
		
	}
	
	private void trigger() {
		active = true;
		onTrigger();
	}
	
	private void release() {
		active = false;
		onRelease();
	}
	
	protected void onTrigger() {
		try {
			NeuronEventBroadcaster.get().publish("Neuron Gesture Detected", new NeuronGestureMessage(this));
		} catch (BroadcastException e) {
			for(Throwable t : e.getThrowables()) {
				t.printStackTrace();
			}
		}
	} 
	
	protected void onRelease() {
		
	} 
	
	public boolean isActive() {
		return active;
	}
}
