/*
 * Models a group that sits under a worksurface and lays out flush and inset panel lines between
 * that worksurface's left and right supports. It finds the nearest worksurface ancestor, takes its
 * length and height as this group's X and Z dimensions, and reads the two Y offsets from float
 * attributes. From the supports at those offsets it sets start, end and mid named points, their
 * top copies at full height, and a worksurface base point. On each solve, two change records
 * compare the current supports against the previous solve and mark this group and its modesty
 * panel child modified when either side changed.
 */
package net.dalmedex.icecore.basemodule.baseclasses;

import java.util.Collection;
import java.util.Iterator;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.FloatAttribute;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.interfaces.SupportHeightEntity;
import net.dalmedex.icecore.basemodule.interfaces.WorksurfaceInterface;
import net.dalmedex.icecore.basemodule.interfaces.WorksurfaceSupport;

public class BasicModestyPanelGroup extends TransformableTriggerUser implements SupportHeightEntity
{
	/**
	 * One record per Y offset (inset and flush), kept between solves so each solve can compare
	 * against the last.
	 */
	private PullBackChangeRecord insetRecord, flushRecord;
	
	public BasicModestyPanelGroup(String name, TypeObject type, OptionObject option)
	{
		super(name, type, option);

		insetRecord = new PullBackChangeRecord();
		flushRecord = new PullBackChangeRecord();

		// The named points are created here at the origin so they already exist when
		// calculateNamedPoints looks them up and overwrites them.
		setupNamedPoints();
	}
	
	
	public BasicModestyPanelGroup buildClone(BasicModestyPanelGroup newObject)
	{
		super.buildClone(newObject);
		return newObject;
	}
	
	
	public BasicModestyPanelGroup buildClone2(BasicModestyPanelGroup newObject)
	{
		super.buildClone2(newObject);
		return newObject;
	}
	
	
	/* (non-Javadoc)
	 * @see java.lang.Object#clone()
	 */
	public Object clone()
	{
		// The copy reuses this object's id, type and option, and is then passed through
		// buildClone.
		return buildClone(new BasicModestyPanelGroup(getId(), currentType, currentOption));
	}
	
	
	public EntityObject buildFrameClone(BasicModestyPanelGroup eo, EntityObject root)
	{
		super.buildFrameClone(eo, root);
		return eo;
	}
	

	protected void setupNamedPoints()
	{
		addNamedPoint("Flush_Start", new Point3f());
		addNamedPoint("Flush_End", new Point3f());
		addNamedPoint("Flush_Mid", new Point3f());

		addNamedPoint("Inset_Start", new Point3f());
		addNamedPoint("Inset_End", new Point3f());
		addNamedPoint("Inset_Mid", new Point3f());

		addNamedPoint("Flush_Start_Top", new Point3f());
		addNamedPoint("Flush_End_Top", new Point3f());
		addNamedPoint("Flush_Mid_Top", new Point3f());

		addNamedPoint("Inset_Start_Top", new Point3f());
		addNamedPoint("Inset_End_Top", new Point3f());
		addNamedPoint("Inset_Mid_Top", new Point3f());
		
		addNamedPoint("WSBP", new Point3f());
	}


	protected void calculateGeometricCenter()
	{
		// The Y coordinate is negated, so the group extends toward negative Y; dimensions 60, 2,
		// 29 give a center of (30, -1, 14.5).
		setGeometricCenterPointLocal(new Point3f(getXDimension() / 2F, -getYDimension() / 2F, getZDimension() / 2F));
	}


	protected void calculateDimensions()
	{
		super.calculateDimensions();

		WorksurfaceInterface ws = getWorksurface();

		if (ws != null)
		{
			// Without a worksurface, the X and Z values left by super.calculateDimensions are
			// kept.
			setXDimension(ws.getFlushLength(this));
			setZDimension(ws.getWorksurfaceHeight());
		}
	}
	
	
	public void solve()
	{
		// The change check runs before super.solve so the modified flags are already set when the
		// rest of the solve runs.
		handlePullBackChanges();

		super.solve();
	}
	
	
	protected void handlePullBackChanges()
	{
		WorksurfaceInterface ws = getWorksurface();
		
		if (ws == null) return;
		
		float yOffset = getModestyPanelInsetYLocation();
		float yOffsetFlush = getModestyPanelFlushYLocation();
		
		// A record starts with null options and base points, so the first call that finds a
		// support always reports a change.
		insetRecord.record(ws.getLeftSupport(this, yOffset), ws.getRightSupport(this, yOffset));
		flushRecord.record(ws.getLeftSupport(this, yOffsetFlush), ws.getRightSupport(this, yOffsetFlush));
		
		if (insetRecord.changed || flushRecord.changed)
		{
			setModified(true);
		
			// Only the first modesty panel child is flagged, because getModestyPanel stops at the
			// first match.
			BasicModestyPanelBase mp = getModestyPanel();

			if (mp != null) mp.setModified(true);
		}
	}
	
	
	public BasicModestyPanelBase getModestyPanel()
	{
		// Scans direct children in order and returns the first BasicModestyPanelBase, or null if
		// there is none.
		Iterator<EntityObject> i = getChildrenVector().iterator();
		
		while (i.hasNext())
		{
			EntityObject eo = i.next();
			
			if (eo instanceof BasicModestyPanelBase) return (BasicModestyPanelBase) eo;
		}
		
		return null;
	}


	protected void calculateNamedPoints()
	{
		super.calculateNamedPoints();
		
		WorksurfaceInterface ws = getWorksurface();

		if (ws == null) return;
	
		calculateInsetLocations(ws);
		calculateFlushLocations(ws);

		float height = getZDimension();

		calculateTopLocations(getNamedPointLocal("Flush_Start_Top"), getNamedPointLocal("Flush_Start"), height);
		calculateTopLocations(getNamedPointLocal("Flush_End_Top"), getNamedPointLocal("Flush_End"), height);
		calculateTopLocations(getNamedPointLocal("Flush_Mid_Top"), getNamedPointLocal("Flush_Mid"), height);

		calculateTopLocations(getNamedPointLocal("Inset_Start_Top"), getNamedPointLocal("Inset_Start"), height);
		calculateTopLocations(getNamedPointLocal("Inset_End_Top"), getNamedPointLocal("Inset_End"), height);
		calculateTopLocations(getNamedPointLocal("Inset_Mid_Top"), getNamedPointLocal("Inset_Mid"), height);
		
		// WSBP holds the worksurface's own origin converted into this group's local space.
		getNamedPointLocal("WSBP").set(MathUtilities.convertSpaces(new Point3f(), (EntityObject) ws, this));
	}
	
	
	private void calculateTopLocations(Point3f top, Point3f base, float z)
	{
		top.set(base.x, base.y, z);
	}
	
	
	private void calculateInsetLocations(WorksurfaceInterface ws)
	{
		float yOffset = getModestyPanelInsetYLocation();

		WorksurfaceSupport left = ws.getLeftSupport(this, yOffset);
		WorksurfaceSupport right = ws.getRightSupport(this, yOffset);

		Float lPull = null, rPull = null;
		Point3f lBasePoint, rBasePoint;

		// With no left support, the base stays at the origin and lPull stays null, so
		// calculateLocations starts the line at x 0.
		if (left == null) lBasePoint = new Point3f();
		else
		{
			lBasePoint = MathUtilities.convertSpaces(new Point3f(), (EntityObject) left, this);

			// The opposite support's option is passed so the pull-back can depend on what the
			// panel meets at the other end; it is null when that side has no support.
			OptionObject partner = right == null ? null : right.getCurrentOption();

			lPull = left.getModestyPanelInsetPullBack(partner);
		}

		// With no right support, the base sits at the flush length and rPull stays null, so the
		// line ends at the flush length.
		if (right == null) rBasePoint = new Point3f(ws.getFlushLength(this), 0F, 0F);
		else
		{
			rBasePoint = MathUtilities.convertSpaces(new Point3f(), (EntityObject) right, this);

			OptionObject partner = left == null ? null : left.getCurrentOption();

			rPull = right.getModestyPanelInsetPullBack(partner);
		}
		
		calculateLocations(getNamedPointLocal("Inset_Start"), getNamedPointLocal("Inset_End"), getNamedPointLocal("Inset_Mid"), lPull, rPull, lBasePoint, rBasePoint, ws, yOffset);
	}
	
	
	/**
	 * Mirrors calculateInsetLocations but uses the flush Y offset and each support's flush
	 * pull-back.
	 */
	private void calculateFlushLocations(WorksurfaceInterface ws)
	{
		float yOffset = getModestyPanelFlushYLocation();

		WorksurfaceSupport left = ws.getLeftSupport(this, yOffset);
		WorksurfaceSupport right = ws.getRightSupport(this, yOffset);

		Float lPull = null, rPull = null;
		Point3f lBasePoint, rBasePoint;

		if (left == null) lBasePoint = new Point3f();
		else
		{
			lBasePoint = MathUtilities.convertSpaces(new Point3f(), (EntityObject) left, this);

			OptionObject partner = right == null ? null : right.getCurrentOption();

			lPull = left.getModestyPanelFlushPullBack(partner);
		}

		if (right == null) rBasePoint = new Point3f(ws.getFlushLength(this), 0F, 0F);
		else
		{
			rBasePoint = MathUtilities.convertSpaces(new Point3f(), (EntityObject) right, this);

			OptionObject partner = left == null ? null : left.getCurrentOption();

			rPull = right.getModestyPanelFlushPullBack(partner);
		}
		
		calculateLocations(getNamedPointLocal("Flush_Start"), getNamedPointLocal("Flush_End"), getNamedPointLocal("Flush_Mid"), lPull, rPull, lBasePoint, rBasePoint, ws, yOffset);
	}
	
	
	private void calculateLocations(Point3f start, Point3f end, Point3f mid, Float lPull, Float rPull, Point3f lBasePoint, Point3f rBasePoint, WorksurfaceInterface ws, float yLoc)
	{
		float startX, endX, midX;
		
		// A missing pull-back puts the end at the panel's own extent. Example: left base x 0 with
		// pull 2 gives start 2; right base x 60 with pull 3 gives end 57; mid is (57 - 2) / 2 + 2
		// = 29.5.
		if (lPull == null) startX = 0F;
		else startX = lBasePoint.x + lPull;
		
		if (rPull == null) endX = ws.getFlushLength(this);
		else endX = rBasePoint.x - rPull;
		
		midX = ((endX - startX) / 2.0F) + startX;
		
		// Base points lie at z 0; calculateNamedPoints later copies their x and y into the top
		// points at the group's height.
		start.set(startX, yLoc, 0F);
		end.set(endX, yLoc, 0F);
		mid.set(midX, yLoc, 0F);
	}


	public WorksurfaceInterface getWorksurface()
	{
		// Walks up the ancestors and returns the nearest WorksurfaceInterface. A null result makes
		// dimension, named point and change handling skip their worksurface steps.
		EntityObject parent = getParentEntity();

		while (true)
		{
			if (parent == null) return null;

			if (parent instanceof WorksurfaceInterface) return (WorksurfaceInterface) parent;

			parent = parent.getParentEntity();
		}
	}
	
	
	public int getIndexForParent(EntityObject newParent)
	{
		return -100;
	}
	 
	
	public String getPropertyEditorCategoryDefault()
	{
		return "Support Components";
	}
	
	
	/**
	 * The supports offset is the flush line, while the mid-supports offset below is the inset
	 * line.
	 */
	public float getSupportsYOffset()
	{
		return getModestyPanelFlushYLocation();
	}
	
	
	public float getMidSupportsYOffset()
	{
		return getModestyPanelInsetYLocation();
	}
	
	
	private float getModestyPanelFlushYLocation()
	{
		// A missing attribute yields 0, which places that line at y 0.
		FloatAttribute attribute = (FloatAttribute) getAttributeObject("Modesty_Panel_Flush_Y_Location");
		
		if (attribute != null) return attribute.getCurrentValue();
		
		return 0F;
	}
	
	
	private float getModestyPanelInsetYLocation()
	{
		FloatAttribute attribute = (FloatAttribute) getAttributeObject("Modesty_Panel_Inset_Y_Location");
		
		if (attribute != null) return attribute.getCurrentValue();
		
		return 0F;
	}
	
	
	public boolean isReflectiveAttribute(Attribute a)
	{
		// ProductLineIndicator is treated as reflective; every other key falls back to the
		// superclass.
		if ("ProductLineIndicator".equals(a.getKey())) return true;
		
		return super.isReflectiveAttribute(a);
	}
	
	
	public boolean isValueAcceptable(Attribute attribute, String newVal)
	{
		// Any non-null value for ProductLineIndicator is accepted without further checks.
		if ("ProductLineIndicator".equals(attribute.getKey()) && newVal != null) return true;

		return super.isValueAcceptable(attribute, newVal);
	}
	
	
	public void getSupportHeightList(Collection<String> heightList)
	{
		BasicModestyPanelBase mp = getModestyPanel();
		
		// The list is left untouched when there is no modesty panel child.
		if (mp != null) mp.getSupportHeightList(heightList);
	}
	
	
	// Remembers the left/right supports' options and base points to detect changes between solves.
	class PullBackChangeRecord
	{
		/**
		 * Last seen support options and base point x values for the left and right sides; null
		 * means no support was found on that side.
		 */
		OptionObject lsOption, rsOption;
		Float lBP, rBP;
		boolean changed;
		
		PullBackChangeRecord()
		{
			lsOption = rsOption = null;
			lBP = null;
			rBP = null;
			changed = false;
		}
		
		
		/**
		 * Compares the given supports with the stored state, sets changed, and then stores the new
		 * state, so each call compares against the previous call only.
		 */
		void record(WorksurfaceSupport leftSupport, WorksurfaceSupport rightSupport)
		{
			OptionObject newLeftO = null, newRightO = null;
			Float newLBP = null, newRBP = null;
			boolean newChanged = false;

			if (leftSupport != null)
			{
				newLeftO = leftSupport.getCurrentOption();
				newLBP = leftSupport.getBasePoint3f().x;
			}

			if (rightSupport != null)
			{
				newRightO = rightSupport.getCurrentOption();
				newRBP = rightSupport.getBasePoint3f().x;
			}

			// A side counts as changed when a support appears or disappears; it counts as
			// unchanged when both values are null, or when both are present and within 0.001 after
			// the float check below.
			boolean lBPChanged = lBP != newLBP, rBPChanged = rBP != newRBP;

			if (lBP != null && newLBP != null) if (MathUtilities.isSameFloat(lBP.floatValue(), newLBP.floatValue(), .001F)) lBPChanged = false;
			if (rBP != null && newRBP != null) if (MathUtilities.isSameFloat(rBP.floatValue(), newRBP.floatValue(), .001F)) rBPChanged = false;

			// Options are compared by identity, so a different option object counts as a change
			// even if its content is equal.
			boolean lOChanged = lsOption != newLeftO, rOChanged = rsOption != newRightO;

			newChanged = (lBPChanged || rBPChanged || lOChanged || rOChanged);
			
			lsOption = newLeftO;
			rsOption = newRightO;
			lBP = newLBP;
			rBP = newRBP;
			
			// changed reflects only this latest call and is overwritten on the next one.
			changed = newChanged;
		}
	}
}
