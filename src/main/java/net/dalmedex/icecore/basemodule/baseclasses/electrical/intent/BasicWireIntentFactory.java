/*
 * Holds BasicWireIntent children, each joining two Powerable objects, and is where new wires are
 * made and found. The short addWireIntent works out a base point with getWireIntentBasePoint and
 * passes it to the full version. That version refuses a pair already joined (checked by
 * doesWireExistForPowerIntents), then builds the wire and adds it to the tree. The lookups scan
 * getChildren by reference and cast each child to BasicWireIntent, so only wire intents may be
 * placed under this factory. After each solve the factory destroys itself once it has no children.
 */
package net.dalmedex.icecore.basemodule.baseclasses.electrical.intent;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeValidatorEntity;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.modularElectrical.intent.Powerable;

public class BasicWireIntentFactory extends TypeValidatorEntity {	
	
	public BasicWireIntentFactory(String initID, TypeObject initType, OptionObject initOption) {
		super(initID, initType, initOption);
	}
	
	public BasicWireIntentFactory(String initID, TypeObject initType) {
		this(initID, initType, initType.getDefaultOption());
	}
	
	/**
	 * Builds a new factory with the same id, type and option, then lets the superclass copy the
	 * rest of the frame state onto it.
	 */
	public EntityObject frameClone(EntityObject e) {
		BasicWireIntentFactory clone = new BasicWireIntentFactory(getId(), this.getCurrentType(), this.getCurrentOption());
		return buildFrameClone(clone, e);
	}
	
	public EntityObject buildFrameClone(BasicWireIntentFactory clone, EntityObject e) {
		super.buildFrameClone(clone, e);
		return clone;
	}
	
	/**
	 * Same pattern as frameClone: a new factory with matching id, type and option, with the
	 * remaining state copied by buildClone.
	 */
	public Object clone() {
		BasicWireIntentFactory clone = new BasicWireIntentFactory(getId(), this.currentType, this.currentOption);
		return buildClone(clone);
	}

	@Override
	public boolean canBeProxied() {
		return true;
	}
	
	public TypeableEntity buildClone(BasicWireIntentFactory clone) {
		super.buildClone(clone);
		return clone;
	}
	
	public BasicWireIntent addWireIntent(Powerable one, Powerable two, boolean userCreated) {
		return addWireIntent(one, two, getWireIntentBasePoint(one, two), userCreated);
	}
	
	/**
	 * Returns null and adds nothing when any argument is null or a wire already joins the pair in
	 * either order, so a null result does not tell the caller which case happened.
	 */
	public BasicWireIntent addWireIntent(Powerable one, Powerable two, Point3f basePoint, boolean userCreated) {
		BasicWireIntent wire = null;
		
		if(one != null && two != null && basePoint != null) {
			
			if(doesWireExistForPowerIntents(one, two) == null) {
				wire = new BasicWireIntent("General Wire Intent", Solution.typeObjectByName("General_WireIntentType"));
				wire.setOne(one);
				wire.setTwo(two);
				// The IDs are the decimal text of each Powerable's hashCode, for example a
				// hashCode of 42 gives "42".
				wire.setOneID(Integer.toString(one.hashCode()));
				wire.setTwoID(Integer.toString(two.hashCode()));
				wire.setBasePoint(basePoint);
				wire.setUserCreated(userCreated);
				wire.setModified(true);
				
				addToTree(wire);
			}
		}
		
		return wire;
	}
	
	// validate is just here to destroy this entity if something goes wrong and it has no intents
	@Override
	public void solve() {
		super.solve();
		validateFactory();
	}
	
	/**
	 * The check runs after super.solve, so it sees the child count left by the parent's solve; a
	 * count of zero or less destroys the factory.
	 */
	private void validateFactory() {
		if(getChildCount() <= 0) {
			destroy();
		}
	}
	
	// returns a collection of the wire intents that are associated with the given power intent
	public Collection<BasicWireIntent> getWireIntentsForPowerIntent(Powerable pi) {
		Collection<BasicWireIntent> c = new Vector<BasicWireIntent>();
		
		
	
		Iterator i = getChildren();
	
		while(i.hasNext()) {
			
			BasicWireIntent w = (BasicWireIntent)i.next();
			
			// Matching is by reference, so an equal but distinct Powerable is not found; a wire is
			// returned whichever end pi sits on.
			if(w.getOne() == pi || w.getTwo() == pi) {
				c.add(w);
			}
		}
		
		return c;
	}
	
	public Collection<BasicWireIntent> getAllWireIntents() {
		return (Collection) children;
	}
	
	// quick call for finding the base point of a wire intent
	public Point3f getWireIntentBasePoint(Powerable one, Powerable two) {
		// Gives null when either end or either centre point is null, and addWireIntent then
		// creates nothing.
		if(one == null || two == null) {
			return null;
		}
		
		Point3f piOneCenter = one.getGeometricCenterPointWorld();
		Point3f piTwoCenter = two.getGeometricCenterPointWorld();
		Point3f basePoint = null;
		
		if(piOneCenter != null && piTwoCenter != null) {
			basePoint = MathUtilities.calculateMidpoint(piOneCenter, piTwoCenter);
			
			float direction = MathUtilities.calculateRotation(piOneCenter, piTwoCenter);
			// The base point is pushed sideways off the midpoint. For centres 20 units apart it
			// moves 2 units along the calculateRotation angle minus a quarter turn (π/2), so the
			// point sits beside the straight line between them, not on it.
			float distanceToMove = piOneCenter.distance(piTwoCenter) / 10;
			float dirIntoPlane = direction - (float) Math.PI / 2;
			
			basePoint = MathUtilities.calculateNextPoint(dirIntoPlane, distanceToMove, basePoint);
		}
		
		return basePoint;
	}
	
	// looks to see if any children in the factory reference these two powerables, in either order
	public BasicWireIntent doesWireExistForPowerIntents(Powerable one, Powerable two) {
		Collection<BasicWireIntent> c = new Vector<BasicWireIntent>();
		
		
		
		Iterator i = getChildren();
	
		while(i.hasNext()) {
			
			BasicWireIntent curr = (BasicWireIntent)i.next();
			
			// Both orders are checked, so a wire from A to B also blocks adding one from B to A;
			// the comparison is by reference.
			if(curr.getOne() == one && curr.getTwo() == two) {
				return curr;
			}
			else if (curr.getOne() == two && curr.getTwo() == one) {
				return curr;
			}
		}
		
		return null;
	}
}
