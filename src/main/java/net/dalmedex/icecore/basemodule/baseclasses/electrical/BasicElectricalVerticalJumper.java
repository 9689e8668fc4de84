/*
 * Represents one end of a vertical jumper that sits under an electrical cable entity, and its
 * parent cable supplies its electrical run and its base-line and belt-line status. Each solve
 * tries to pair an unlinked jumper with a free jumper found on the cables of its own segment and
 * the connecting segments, setting the link on both sides. A jumper may instead point at a
 * receptacle end. Destroying either end also destroys the linked jumper and receptacle, and a flag
 * stops the mutual calls from looping.
 */
package net.dalmedex.icecore.basemodule.baseclasses.electrical;

import java.util.Collection;
import java.util.Iterator;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.dalmedex.icecore.basemodule.interfaces.Segment;

public class BasicElectricalVerticalJumper extends BasicElectricalCable
{
	private BasicElectricalVerticalJumper verticalJumperEnd = null;
	private BasicElectricalReceptacle recpVerticalJumperEnd = null;
	/**
	 * Set once this jumper's destroy has started, so the two jumpers do not call each other's
	 * destroy forever or tear down twice.
	 */
	private boolean alreadyDestroyed = false;
	
	public BasicElectricalVerticalJumper(String id, TypeObject type, OptionObject option)
	{
		super(id, type, option);
	}
	
	public TransformableEntity buildClone(BasicElectricalVerticalJumper clone)
	{
		super.buildClone(clone);
		return clone;
	}
	
	public TransformableEntity buildClone2(BasicElectricalVerticalJumper clone)
	{
		super.buildClone2(clone);
		return clone;
	}
	
	public EntityObject frameClone(EntityObject parentClone)
	{
		return buildFrameClone(new BasicElectricalVerticalJumper(getId(), currentType, currentOption), parentClone);
	}

	public Object clone()
	{
		// A fresh instance starts with no linked ends and the destroy flag unset, and buildClone
		// copies neither private field, so a clone stays unlinked until a later solve links it.
		return buildClone(new BasicElectricalVerticalJumper(getId(), currentType, currentOption));
	}
	
	public EntityObject buildFrameClone(BasicElectricalVerticalJumper clone, EntityObject parentClone)
	{
		super.buildFrameClone(clone, parentClone);
		return clone;
	}
	public BasicElectricalyRunable getElectricalRun()
	{
		BasicElectricalCable pwrModule = getPowerModule();
		if(pwrModule != null)
			return pwrModule.getElectricalRun();
		return null;
	}

	/**
	 * Only a BasicElectricalCable parent counts. Any other parent, or none, yields null, which
	 * getElectricalRun, isOnBaseLine, isOnBeltLine and destroy all treat as having no power
	 * module.
	 */
	public BasicElectricalCable getPowerModule()
	{
		EntityObject parent = getParentEntity();
		if(parent instanceof BasicElectricalCable)
			return (BasicElectricalCable)parent;
		return null;
	}
	
	public boolean isWireablePart()
	{
		// Accepts both "Yes" and "Yes_Holder", so every end holder (see isVerticalJumperEndHolder)
		// is also wireable.
		return "Yes".equals(getAttributeValueAsString("Generic_Has_Electrical")) ||
			   "Yes_Holder".equals(getAttributeValueAsString("Generic_Has_Electrical"));
	}
	
	public void destroy() 
	{
		if(alreadyDestroyed)
			return;
		alreadyDestroyed = true;
		BasicElectricalCable pwrModule = getPowerModule();
		if(pwrModule != null)
			pwrModule.setHasToBeHarness(false);
		// The partner's destroy finds this end still linked and calls back, but the flag set above
		// makes that call return at once.
		if(verticalJumperEnd != null) {
			verticalJumperEnd.destroy();
		}
		if(recpVerticalJumperEnd != null)
			recpVerticalJumperEnd.destroy();
		super.destroy();
	}
	
	public boolean isUserDeletable() 
	{
		return true;
	}
	
	public boolean isVerticalJumperEndHolder()
	{
		return "Yes_Holder".equals(getAttributeValueAsString("Generic_Has_Electrical"));
	}
	
	public BasicElectricalVerticalJumper getVerticalJumperEnd() 
	{
		return verticalJumperEnd;
	}
	
	public void setVerticalJumperEnd(BasicElectricalVerticalJumper verticalJumperEnd)
	{
		this.verticalJumperEnd = verticalJumperEnd;
	}
	
	public BasicElectricalReceptacle getRecpVerticalJumperEnd() 
	{
		return recpVerticalJumperEnd;
	}
	
	public void setRecpVerticalJumperEnd(BasicElectricalReceptacle recpVerticalJumperEnd) 
	{
		this.recpVerticalJumperEnd = recpVerticalJumperEnd;
	}
	
	public boolean isJumpingInSamePanel() 
	{
		// True only when a receptacle end is set; a link to another jumper alone gives false.
		if(recpVerticalJumperEnd != null) {
			return true;
		}
		return false;
	}

	public boolean canSpawnEdgesAndNodes() 
	{
		return false;
	}
	
	@Override 
	protected String getDebugText() {
		return "V:"+hashCode();
	}

	@Override  
	public void moveDebugText(Matrix4f setMatrix) {
		if(isOnBaseLine()) {
			Point3f lp = getGeometricCenterPointLocal();
			// The offset grows with the square of the text length. For example, 4 characters with
			// multiplier 0.5 give 4 * (4 * 0.5) = 8, so x lands at centre x minus 7 on the base
			// line and centre x plus 1 otherwise.
			float offset = getDimensionText().length() * (getDimensionText().length() * getFontMultiplier());
			float x = lp.x - offset/2 - 3;
			// With a transform depth of 10, y sits 4 below the centre y.
			float y = (float) (lp.y - getTransformDepth()/2.5); 
			Point3f start = new Point3f(x, y, 0);
			Matrix4f moved = new Matrix4f();
			moved.setIdentity();
			moved.setTranslation(new Vector3f(start));
			// Post-multiplies the caller's matrix by the translation, so the shift is applied in
			// the caller's local frame.
			setMatrix.mul(moved);
		}
		else {
			Point3f lp = getGeometricCenterPointLocal();
			float offset = getDimensionText().length() * (getDimensionText().length() * getFontMultiplier());
			float x = lp.x - offset/2 + 5; 
			float y = (float) (lp.y - getTransformDepth()/2.5); 
			Point3f start = new Point3f(x, y, 0);
			Matrix4f moved = new Matrix4f();
			moved.setIdentity();
			moved.setTranslation(new Vector3f(start));
			setMatrix.mul(moved);			
		}
	}
	
	public void solve() 
	{
		super.solve();
		// Linking runs after the base solve on every call, so an end left unpaired tries again
		// each time the jumper is solved.
		validateVerticalJumperEnds();
	}
	
	public boolean isOnBaseLine()
	{
		BasicElectricalCable pwrModule = getPowerModule();
		if(pwrModule != null) {
			return pwrModule.isOnBaseLine();
		}
		return false;
	}

	@Override
	public boolean isOnBeltLine()
	{
		BasicElectricalCable pwrModule = getPowerModule();
		if(pwrModule != null) {
			return pwrModule.isOnBeltLine();
		}
		return false;
	}
	
	protected void validateVerticalJumperEnds()
	{
		// Only wireable, base-line jumpers that are still unpaired look for a partner; the partner
		// itself need not be on the base line.
		if(isWireablePart() && isOnBaseLine() && verticalJumperEnd == null) {
			BasicElectricalVerticalJumper verticalJumper = getVerticalJumperEndForRelinking();
			if(verticalJumper != null) {
				// Links in both directions, so each end's destroy reaches the other and neither
				// end is offered again as free.
				setVerticalJumperEnd(verticalJumper);
				verticalJumper.setVerticalJumperEnd(this);
			}
		}
	}
	
	protected BasicElectricalVerticalJumper getVerticalJumperEndForRelinking()
	{
		//Check all connecting segments for a free jumper end
		Segment segment = getSegment();
		if(segment != null) {
			Collection <Segment> possibles = segment.getConnectingSegments();
			possibles.add(segment);
			for (Segment currentSegment : possibles) {
				BasicElectricalCable electricalCable = BasicElectricalUtility.getElectricalCable(currentSegment, false);
				if(electricalCable != null) {
					Collection <BasicElectricalVerticalJumper> allJumpers = electricalCable.getAllJumpers();
					Iterator<BasicElectricalVerticalJumper> jumpersIterator = allJumpers.iterator();
					while(jumpersIterator.hasNext()) {
						BasicElectricalVerticalJumper jumper = jumpersIterator.next();
						// A candidate must be a different, wireable jumper with neither a jumper
						// end nor a receptacle end, and the first one met is returned.
						if(jumper != this && jumper.isWireablePart() && jumper.getVerticalJumperEnd() == null && jumper.getRecpVerticalJumperEnd() == null)
							return jumper;
					}
				}
			}
		}
		return null;
	}
}
