/*
 * Base for spatial triggers owned by a TriggerUser. Each trigger has an ID, an optional rotation
 * in radians and a set of listeners. Subclasses supply the point, line and cube tests. This class
 * handles comparison with other triggers, rotation matching and listener notification. Listeners
 * are told when they are added, when the owning entity changes through triggerEntityModified, and
 * when the trigger is destroyed.
 */
package net.dalmedex.icecore.basemodule.triggersystem;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.BoundingCube;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.utilities.MathUtilities;

public abstract class Trigger implements TriggerInterface {
	
	private String triggerID;
	private Float rotation;
	private TriggerUser entity;
	/**
	 * A HashSet, so adding the same listener twice keeps one entry, and the order of notification
	 * is not defined.
	 */
	private Collection<TriggerListenerInterface> triggerListeners = new HashSet<TriggerListenerInterface>();

	public static final float TRIGGER_TOLERANCE_2D = 0.25f;
	public static final float TRIGGER_TOLERANCE_3D = 0.01f;

	public Trigger(String triggerID, Float rotation, TriggerUser entity) {
		this.triggerID = triggerID;
		this.rotation = rotation;
		this.entity = entity;
	}
	
	public abstract boolean matchesPoint(Point3f point, boolean use2Dcomparison);

	public abstract boolean matchesLine(Point3f point1, Point3f point2, boolean use2Dcomparison, TriggerUser querier);
	
	public abstract boolean matchesCube(BoundingCube compareCube, boolean compare2D);

	/**
	 * Two triggers are equal here when their IDs are equal, their rotations are both null or
	 * within TRIGGER_TOLERANCE_3D, and both belong to the same entity object by reference.
	 */
	public boolean equalsTrigger(TriggerInterface triggerInterface) {
		if (triggerInterface instanceof Trigger) {
			Trigger trigger = (Trigger) triggerInterface;
			if (!triggerID.equals(trigger.triggerID)) {
				return false;
			} else if (rotation != null && trigger.rotation == null) {
				return false;
			} else if (rotation == null && trigger.rotation != null) {
				return false;
			} else if (rotation != null && trigger.rotation != null && !MathUtilities.isSameFloat(rotation, trigger.rotation, TRIGGER_TOLERANCE_3D)) {
				return false;
			} else if (entity != trigger.entity) {
				return false;
			} else {
				return true;
			}
		} else {
			return false;
		}
	}
	
	public void addTriggerListener(TriggerListenerInterface triggerListener) {
		triggerListeners.add(triggerListener);
		// The listener is notified even when it was already in the set.
		triggerListener.listenerWasAddedToTrigger(this);
	}
	
	public void removeTriggerListener(TriggerListenerInterface triggerListener) {
		triggerListeners.remove(triggerListener);
	}
	
	public Attribute getAttributeObject(String attribute) {
		return entity.getAttributeObject(attribute);
	}

	public String getID() {
		return triggerID;
	}

	/**
	 * Notifies each listener but does not clear the set.
	 */
	public void destroy() {
		for (TriggerListenerInterface tli : triggerListeners) {
			tli.triggerDestroying(this);
		}
	}
	
	/**
	 * A null query rotation matches any trigger, but a trigger without a rotation matches only a
	 * null query. Rotations are radians (toString converts them to degrees), so the 0.017
	 * tolerance is just under one degree.
	 */
	public boolean matchesRotation(Float rotation) {
		if (rotation == null) {
			return true;
		} else if (this.rotation == null) {
			//Can't match something with no rotation
			return false;
		}
		return MathUtilities.isSameFloat(rotation, this.rotation, 0.017f);
	}
	
	public String getTriggerListenersToString() {
		String triggerListenerText = "\nTrigger Listeners:";
		for (Iterator<TriggerListenerInterface> iter = triggerListeners.iterator(); iter.hasNext();) {
			TriggerListenerInterface listener = iter.next();
			triggerListenerText += "\n\t" + listener;
		}		
		return triggerListenerText;
	}
	
	public String toString() {
		// Shows the rotation in degrees rounded to one decimal place. The trigger ID is not part
		// of this text.
		return ((rotation==null) ? "" : "\tRot:" + MathUtilities.round(MathUtilities.convertRadiansIntoDegrees(rotation), 1)) +
		       "\t\tEntity: " + entity;
	}
	
	public void printDebugInfo(String indent) {
		System.out.println(indent + this);
		printTriggerListeners(indent + "\t");
	}
	
	public void printTriggerListeners(String indent) {
		System.out.println(indent + "Trigger Listeners:");
		for (Iterator<TriggerListenerInterface> iter = triggerListeners.iterator(); iter.hasNext();) {
			TriggerListenerInterface listener = iter.next();
			System.out.println(indent + "\t" + listener);
		}
	}

	public TriggerUser getEntity() {
		return entity;
	}

	public void triggerEntityModified() {
		for (TriggerListenerInterface tli : triggerListeners) {
			tli.triggerEntityModified(this);
		}
	}
}
