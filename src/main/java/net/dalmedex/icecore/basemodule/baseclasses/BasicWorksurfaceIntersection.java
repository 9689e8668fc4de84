/*
 * Models the corner where two ILines meet as a worksurface intersection: it keeps each arm's ILine
 * and rotation, works out the angle between the arms, and may own a child corner worksurface.
 * solve() drives each cycle. It marks the entity modified when auto-fix is active or the arm
 * worksurface dimensions have changed, destroys it once an arm is unlinked, and at a 90° corner
 * that is not of either excluded type it may switch the style to "Return" and pick a hand. Arm
 * segments come from asking each ILine for the segment at the base point within a quarter turn of
 * the arm rotation. Suppression, selection, cut/copy, named points and deletion all work through
 * those segments. Product conversion builds a replacement of a looked-up type and destroys this
 * one, and mirroring swaps the arms and flips the hand-dependent attributes.
 */
package net.dalmedex.icecore.basemodule.baseclasses;

import java.awt.Color;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DTextNode;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.LightWeightTypeObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.RequiredChildTypeContainer;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.ui.attribute.explorer.ui.entity.PossibleValue;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.xmlFiles.XMLWriter;
import net.lanmerex.xmlFiles.XmlFileUtilities;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icecore.basemodule.baseclasses.grips.AttributeGripPoint;
import net.dalmedex.icecore.basemodule.baseclasses.grips.BasicAttributeGrip;
import net.dalmedex.icecore.basemodule.baseclasses.grips.BasicAttributeGrippable;
import net.dalmedex.icecore.basemodule.baseclasses.grips.RelativeAttributeGrip;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.IndicatorUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.Rotation;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralIntersectionContainer;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSharedWorksurfaceContainer;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;
import net.dalmedex.icecore.basemodule.interfaces.Arm;
import net.dalmedex.icecore.basemodule.interfaces.CornerWorksurfaceInterface;
import net.dalmedex.icecore.basemodule.interfaces.GeneralIntersectionInterface;
import net.dalmedex.icecore.basemodule.interfaces.ILineInterface;
import net.dalmedex.icecore.basemodule.interfaces.ILineWorksurfaceInterface;
import net.dalmedex.icecore.basemodule.interfaces.SharedWorksurfaceContainer;
import net.dalmedex.icecore.basemodule.interfaces.WorksurfaceIntersection;
import net.dalmedex.icecore.basemodule.interfaces.WorksurfaceSegment;
import net.dalmedex.icecore.basemodule.util.Mirror;
import net.dalmedex.icecore.basemodule.util.SnapGuest;
import net.dalmedex.icecore.basemodule.util.XYMirror;

import org.xith3d.scenegraph.Group;

public class BasicWorksurfaceIntersection extends TransformableTriggerUser implements WorksurfaceIntersection, BasicAttributeGrippable
{
	/**
	 * Maps a ProductLineIndicator value to the name of the intersection type that
	 * convertProductLine builds. No code in this class adds entries, and when the current
	 * indicator has no entry, convertProductLine does nothing.
	 */
	static public final HashMap<String, String> intersectionTypeAttributesLookup = new HashMap<String, String>();
	/**
	 * Maps a ProductLineIndicator value to the id of the shared container type that a converted
	 * intersection is placed in; read by getSharedWorksurfaceContainerForProductConversion.
	 */
	static public final HashMap<String, String> containerTypeAttributesLookup = new HashMap<String, String>();
	
	/**
	 * getWorksurfaceAngle is arm2Rotation minus arm1Rotation, so the order of the two arms
	 * matters. Both stay null until setArm1/setArm2 or XML loading sets them, and several methods
	 * use them without a null check.
	 */
	private Rotation arm1Rotation;
	private Rotation arm2Rotation;
	
	/**
	 * A null ILine makes isUnlinked true, and solve then destroys the intersection;
	 * getIntersectionType also reads these two fields.
	 */
	private ILineInterface arm1ILine;
	private ILineInterface arm2ILine;
	
	/**
	 * Debug label created lazily in draw2D when intersection debugging is on, and dropped in
	 * destroy2DAsset so the next draw builds a new one.
	 */
	private Ice2DTextNode textNode;
	
	/**
	 * Grip for the CornerWorksurface180Type attribute, created by setupGripPainters in the
	 * constructor; the draw, cut and destroy methods call it without a null check.
	 */
	private BasicAttributeGrip tSpanGrip;
	/**
	 * Set by handleAttributeChange when Return_Type is edited to a different value; this class
	 * never resets it, and it is read only through its getter.
	 */
	private boolean switchingReturnTypeFromAttributeEditor = false;
	/**
	 * Sticky flag. solve sets it when the snap set auto-fixes and the entity is modified, and
	 * clears it only when the snap set reports auto-fix off; while it is true, every solve forces
	 * the entity modified.
	 */
	private boolean needSolve = false;
	
	/**
	 * Arm worksurface dimension strings captured at the end of each solve and compared on the next
	 * one to spot changes made directly to the suppressed arm worksurfaces.
	 */
	private String oldArm1Width;
	private String oldArm2Width;
	private String oldArm1Depth;
	private String oldArm2Depth;
	
	/**
	 * Becomes "Return" once a return style has been assigned. It stops checkReturnType from
	 * recomputing the hand, is copied by both clone builders and is saved to XML.
	 */
	private String previousReturnType = null;

	/*
	 * BasicWorksurfaceIntersection
	 */
	public BasicWorksurfaceIntersection(String id, TypeObject type, OptionObject option)
	{
		// The named points, named rotations and the grip are registered right after the super
		// constructor; the grip must exist before any draw, select or grip update call reaches
		// tSpanGrip.
		super(id, type, option);
		setupNamedPoints();
		setupNamedRotations();
		setupGripPainters();
	}
	/*
	 * buildClone
	 */
	public BasicWorksurfaceIntersection buildClone(BasicWorksurfaceIntersection entity)
	{
		// The clone gets its own clones of the arm rotations rather than the same Rotation
		// objects; the arm ILine fields are not assigned here.
		super.buildClone(entity);

		entity.arm1Rotation = (Rotation)arm1Rotation.clone();
		entity.arm2Rotation = (Rotation)arm2Rotation.clone();
		entity.previousReturnType = previousReturnType;

		return entity;
	}

	/*
	 * buildClone2
	 */
	public BasicWorksurfaceIntersection buildClone2(BasicWorksurfaceIntersection entity)
	{
		// Same field copying as buildClone, applied on top of the base class's buildClone2.
		super.buildClone2(entity);

		entity.arm1Rotation = (Rotation)arm1Rotation.clone();
		entity.arm2Rotation = (Rotation)arm2Rotation.clone();
		entity.previousReturnType = previousReturnType;

		return entity;
	}

	/*
	 * clone
	 */
	public Object clone()
	{
		// The new instance keeps this one's id, type and option, then buildClone copies the state
		// over it.
		return buildClone(new BasicWorksurfaceIntersection(
			getId(),
			currentType,
			currentOption));
	}
	/*
	 * buildFrameClone
	 */
	public EntityObject buildFrameClone(BasicWorksurfaceIntersection entity, EntityObject parent)
	{
		// Adds nothing to the base frame clone and returns the same entity it was given.
		super.buildFrameClone(entity, parent);
		return entity;
	}
	
	/*
	 * solve
	 */
	public void solve()
	{
		// With no snap set, needSolve keeps its previous value; each branch below handles only a
		// non-null snap set.
		GeneralSnapSet gss = getGeneralSnapSet();
		// Example: auto-fix on and modified sets needSolve; auto-fix on but unmodified leaves it
		// as it was; auto-fix off clears it.
		if (gss != null && gss.isAutoFixSolve() && isModified())
			needSolve = true;
		else if (gss != null && gss.isAutoFixSolve() == false)
			needSolve = false;
			
		// A change in an arm worksurface's width or depth forces a full solve even when nothing on
		// this entity changed.
		if (needSolve || suppressedWorksurfacesChangedSinceLastSolve())
			setModified(true);
			
		if (isModified())
		{
			// An unlinked intersection is destroyed, and the early return also skips super.solve
			// and the dimension recording.
			if (validateArms() == false)
			{
				destroy();
				return;
			}
			
			// The return checks run only within 0.001 rad of a right angle. When
			// checkIntersectionType assigns "Return", it also sets previousReturnType, so
			// checkReturnType then returns at once in the same pass.
			if (is90Corner() && allowReturn())
			{
				checkIntersectionType();
				checkReturnType();
			}
		}

		// Dimensions are recorded after super.solve, so the next call compares against the values
		// present at the end of this solve.
		super.solve();
		recordSuppressedWorksurfaceDimensions();
	}
	
	/*
	 * suppressedWorksurfacesChangedSinceLastSolve
	 *
	 */
	public boolean suppressedWorksurfacesChangedSinceLastSolve()
	{
		// Arm 1 is compared on Worksurface_WidthA and Worksurface_DepthB, arm 2 on
		// Worksurface_WidthA and Worksurface_DepthA. A missing segment or worksurface counts as
		// unchanged.
		WorksurfaceSegment ws = getArm1Segment();
		if (ws != null)
		{
			ILineWorksurfaceInterface lwi = ws.getMyWorksurface();
			if (lwi != null)
			{
				String s = lwi.getAttributeValueAsString("Worksurface_WidthA");
				// The reference test lets two nulls match. Example: old "30" and new "30" gives
				// false; old null and new "30" gives true; old "30" and new null gives true
				// through the s == null branch.
				if (s != oldArm1Width && (s == null || s.equals(oldArm1Width) == false))
					return true;
				s = lwi.getAttributeValueAsString("Worksurface_DepthB");
				if (s != oldArm1Depth && (s == null || s.equals(oldArm1Depth) == false))
					return true;
			}
		}
		ws = getArm2Segment();
		if (ws != null)
		{
			ILineWorksurfaceInterface lwi = ws.getMyWorksurface();
			if (lwi != null)
			{
				String s = lwi.getAttributeValueAsString("Worksurface_WidthA");
				if (s != oldArm2Width && (s == null || s.equals(oldArm2Width) == false))
					return true;
				s = lwi.getAttributeValueAsString("Worksurface_DepthA");
				if (s != oldArm2Depth && (s == null || s.equals(oldArm2Depth) == false))
					return true;
			}
		}
		return false;
	}
	
	/**
	 * Stores the same four values that suppressedWorksurfacesChangedSinceLastSolve compares; an
	 * arm without a segment or worksurface keeps its previously stored strings.
	 */
	protected void recordSuppressedWorksurfaceDimensions()
	{
		WorksurfaceSegment ws = getArm1Segment();
		if (ws != null)
		{
			ILineWorksurfaceInterface lwi = ws.getMyWorksurface();
			if (lwi != null)
			{
				String s = lwi.getAttributeValueAsString("Worksurface_WidthA");
				oldArm1Width = s;
				s = lwi.getAttributeValueAsString("Worksurface_DepthB");
				oldArm1Depth = s;
			}
		}
		ws = getArm2Segment();
		if (ws != null)
		{
			ILineWorksurfaceInterface lwi = ws.getMyWorksurface();
			if (lwi != null)
			{
				String s = lwi.getAttributeValueAsString("Worksurface_WidthA");
				oldArm2Width = s;
				s = lwi.getAttributeValueAsString("Worksurface_DepthA");
				oldArm2Depth = s;
			}
		}
	}
	
	/*
	 * afterSolve
	 */
	public void afterSolve(Collection<EntityObject> userList)
	{
		// Grips are refreshed with a null grip, which updateGrips treats as all grips, before the
		// base class finishes the solve.
		updateGrips(null);
		super.afterSolve(userList);
	}

	/*
	 * allowReturn
	 *
	 * 	check for prefab intersection and do not allow returns.
	 */
	private boolean allowReturn()
	{
		// prefabs are not allowed to use return worksurface construction.
		return(!getCurrentType().getId().equals("WRL_PRF_Worksurface_Intersection_Type") &&
			!"WRL_LNX_Worksurface_Intersection_Type".equals(getCurrentType().getId()));
	}
	
	/*
	 * is90Corner
	 */
	public boolean is90Corner()
	{
		// Example: arms at 0 and π/2 give an angle of 1.5708 and true; an angle of 1.58 is off by
		// more than 0.001 and gives false.
		return(MathUtilities.isSameFloat(getWorksurfaceAngle(), (float)(Math.PI / 2), 0.001f));
	}

	/*
	 * firstCreatedValidate
	 */
	public void firstCreatedValidate()
	{
		// Runs once for a newly created intersection and seeds its attributes from the arm
		// segments before the option is chosen.
		WorksurfaceSegment ws1 = getArm1Segment();
		WorksurfaceSegment ws2 = getArm2Segment();
		
		// copy the product line indicator
		copyAttribute((EntityObject)ws1, this, "ProductLineIndicator");
		
		// check to see if the arms are marked as suppressed
		// if they are, copy the attributes of the worksurface over to this entity so that the user doesn't have to 
		// reenter the values
		if (shouldSuppressWorksurface(ws1))
			copyAttributes((EntityObject)ws1, this);
		// Before a child corner exists, shouldSuppressWorksurface returns false, so these copies
		// happen only when a corner child is already present.
		if (shouldSuppressWorksurface(ws2))
			copyAttributes((EntityObject)ws2, this);
		
		// Runs after the attribute copies, so WorksurfaceAngle, Intersection_Type and the copied
		// values are in place when the option is re-chosen.
		validateIndicators();
		super.modifyCurrentOption();
		
		// A corner worksurface child is added when the CreateChildWSByDefault attribute is "true"
		// or the option requires at least one corner child.
		if (createChildWSByDefault())
		{
			CornerWorksurfaceInterface cwsi = this.getNewWorksurface();
			if (cwsi != null)
			{
				// The corner must be in the tree before the steps below, because
				// shouldSuppressWorksurface finds it as a child; if it were added later, every
				// suppression check here would be false.
				addToTree((EntityObject)cwsi);
				
				// add any clones from the worksurface arms to this new corner entity (if they were suppressed)
				addClonedChildrenFromSuppressedWorksurfaces(cwsi, ws1);
				addClonedChildrenFromSuppressedWorksurfaces(cwsi, ws2);	
				
				// copy attributes from suppressed arm worksurfaces to the new corner worksurface
				if (shouldSuppressWorksurface(ws1))
					copyAttributes((EntityObject)ws1.getMyWorksurface(), (EntityObject)cwsi);
				if (shouldSuppressWorksurface(ws2))
					copyAttributes((EntityObject)ws2.getMyWorksurface(), (EntityObject)cwsi);
				
				// The new corner's user-defined height is taken from arm 1 only.
				setDefaultHeightFromILineWorksurface(cwsi, ws1);
			}
			else
			{
				// getNewWorksurface returns null when no child lightweight type for a corner
				// worksurface is available.
				System.err.println("Problems creating new child worksurface. Probably missing required types data!");
			}
		}
	}

	/*
	 * copyAttributes
	 */
	private void copyAttributes(EntityObject fromEntity, EntityObject toEntity)
	{
		// Walks every key in the source attribute map and copies each one in turn; a null map
		// copies nothing.
		if (fromEntity == null || toEntity == null)
			return;
			
		HashMap attributes = fromEntity.getAttributeHashMap(); 
		if (attributes != null)
		{
			Set attributeKeys = attributes.keySet();
			Iterator keys = attributeKeys.iterator();
			while(keys.hasNext())
			{
				String key = (String)keys.next();
				copyAttribute(fromEntity, toEntity, key);
			}
		}
	}
	/*
	 * copyAttribute
	 * 
	 * Copies one attribute from the source to the destination.
	 */
	private void copyAttribute(EntityObject sourceEntity, EntityObject destinationEntity, String key)
	{
		if (sourceEntity == null || destinationEntity == null)
			return;
		// Attributes with a null value are skipped. For the others the value is applied through
		// the destination's normal change path, and the source's want-to-reflect flag is carried
		// over.
		String attrValue = sourceEntity.getAttributeValueAsString(key);
		if (attrValue != null)
		{
			destinationEntity.applyChangesForAttribute(key, attrValue);
			Attribute destAttr = destinationEntity.getAttributeObject(key);
			if (destAttr != null)
			{
				destAttr.setWantToReflect(sourceEntity.getAttributeObject(key).isWantToReflect());
			}
		}
	}
	
	/*
	 * setDefaultHeightFromILineWorksurface
	 * 
	 * Sets the user defined height of the new worksurface to the height of the arm's iline worksurface.
	 */
	private void setDefaultHeightFromILineWorksurface(CornerWorksurfaceInterface newWorksurface, WorksurfaceSegment ws)
	{
		// The height is turned into a string by concatenation, so 29.5f becomes "29.5".
		ILineWorksurfaceInterface lwwsi = ws.getMyWorksurface();
		if (lwwsi != null)
			newWorksurface.applyChangesForAttribute("WorksurfaceHeightDefinedByUser", lwwsi.getWorksurfaceHeight()+"");
	}
	
	/*
	 * addClonedChildrenFromSuppressedWorksurfaces
	 */
	private void addClonedChildrenFromSuppressedWorksurfaces(CornerWorksurfaceInterface newWorksurface, WorksurfaceSegment ws)
	{
		// Children are copied only from an arm worksurface that the corner suppresses. Each child
		// is cloned, the clone is added under the new corner and then marked modified, and the
		// originals stay where they are.
		if (ws != null && shouldSuppressWorksurface(ws))
		{
			// Iterate over children of the worksurface, clone them, and add to the new child
			ILineWorksurfaceInterface lwwsi = ws.getMyWorksurface();
			if (lwwsi != null)
			{
				Vector v = lwwsi.getChildrenVector();
				Iterator itr = v.iterator();
				while(itr.hasNext())
				{
					EntityObject e = (EntityObject)itr.next();
					e = (EntityObject)e.clone();
					newWorksurface.addToTree(e);
					e.setModified(true);
				}
			}
		}
	}
	/*
	 * checkReturnType
	 *
	 * Change the return type as necessary based on the quadrant of the intersection rotation.
	 */	
	protected void checkReturnType()
	{
		// Only the "Return" style is handled. Once previousReturnType is "Return", the hand is
		// never recomputed here, so later rotations do not flip a return that was already set.
		String type = this.getWorksurfaceIntersectionStyle();
		if ("Return".equals(type))
		{
			if ("Return".equals(previousReturnType))
				return;
			String currentReturnType = this.getReturnType();
			String str = this.determineReturnTypeBasedOnQuadrants(currentReturnType);
			// A changed hand also marks the child corner modified, so the corner is solved again
			// with the new Return_Type.
			if (str != null && str.equals(currentReturnType) == false)
			{
				CornerWorksurfaceInterface cwsi = this.getChildCornerWorksurface();
				if (cwsi != null)
				{
					cwsi.setModified(true);
				}
				this.createNewAttribute("Return_Type", str);
			}
			previousReturnType = "Return";
		}
	}
	
	/*
	 * determineReturnTypeBasedOnQuadrants
	 */
	private String determineReturnTypeBasedOnQuadrants(String currentReturnType)
	{
		// Recalculates first so getRotation reflects the current arm rotations, which
		// calculateLocalSpace copies from arm 2.
		this.calculate();
		
		// Bands of 90° alternate Left Hand and Right Hand. Example: 45° gives Left Hand, 135°
		// Right Hand, 200° Left Hand and 300° Right Hand.
		float angle = MathUtilities.normalizeRotation(getRotation());
		// Each band boundary moves down by 0.1°, so an angle of 89.95° already counts as the
		// second band and gives Right Hand.
		float offset = (float)-0.1;
		
		if (angle < Math.toRadians(90+offset))
			return("Left Hand");
		else if (angle < Math.toRadians(180+offset))
			return("Right Hand");
		else if (angle < Math.toRadians(270+offset))
			return("Left Hand");
		return("Right Hand");
	}
	/*
	 * checkIntersectionType
	 */
	protected void checkIntersectionType()
	{
		// The entity's style and return type are compared with its option's values to detect
		// changes made on this wrapper directly.
		String currentOptionWorksurfaceIntersectionStyle = getCurrentOption().getAttributeValueAsString("Worksurface_Intersection_Style");
		String thisWorksurfaceIntersectionStyle = getAttributeValueAsString("Worksurface_Intersection_Style");
		String currentOptionReturnType = getCurrentOption().getAttributeValueAsString("Return_Type");
		String returnType = getAttributeValueAsString("Return_Type");
				
		boolean byWrapperStyleChange = (!"Extended_corner".equals(currentOptionWorksurfaceIntersectionStyle)
							&& "Extended_corner".equals(thisWorksurfaceIntersectionStyle));
		// The check returns early when the style has just been switched to Extended_corner away
		// from the option, or when a return already exists and the return type has been changed
		// from the option's value.
		boolean byWrapperReturnTypeChange = (returnType != null) && (returnType.equals(currentOptionReturnType) == false);
		
		if (byWrapperStyleChange || (previousReturnType != null && byWrapperReturnTypeChange))
		{
			return;
		}
		WorksurfaceSegment ws1 = getArm1Segment();
		WorksurfaceSegment ws2 = getArm2Segment();
		// Both arm segments are needed; each arm's length is compared with the other arm's Y
		// dimension to decide which arm becomes the return.
		if (ws1 != null && ws2 != null)
		{
			float worksurface1Length = ws1.getLength();
			float worksurface2Length = ws2.getLength();
			float worksurface1Width = ws1.getYDimension();
			float worksurface2Width = ws2.getYDimension();
			int worksurfaceToMakeReturn = 0;
			
			// A blank arm 2 makes arm 1 the return (1), and a blank arm 1 makes it 2. Both matches
			// at once gives 0 and no change. Example: arm1 length 60 and width 24, arm2 length 24
			// and width 30, gives 1 because arm2's length equals arm1's width.
			if (ws2.isBlank())
				worksurfaceToMakeReturn = 1;
			else if (ws1.isBlank())
				worksurfaceToMakeReturn = 2;
			else if (MathUtilities.isSameFloat(worksurface2Length, worksurface1Width, 0.001f) &&
				MathUtilities.isSameFloat(worksurface1Length, worksurface2Width, 0.001f))
				worksurfaceToMakeReturn = 0;
			else if (MathUtilities.isSameFloat(worksurface2Length, worksurface1Width, 0.001f))
				worksurfaceToMakeReturn = 1;
			else if (MathUtilities.isSameFloat(worksurface1Length, worksurface2Width, 0.001f))
				worksurfaceToMakeReturn = 2;
				
			// Choice 1 gives Left Hand and choice 2 gives Right Hand. Either way
			// previousReturnType becomes "Return", so later checks leave the hand alone.
			if (worksurfaceToMakeReturn != 0)
			{
				if (worksurfaceToMakeReturn == 1)
				{
					createNewAttribute("Worksurface_Intersection_Style", "Return");
					createNewAttribute("Return_Type", "Left Hand");
					previousReturnType = "Return";
				}
				else if (worksurfaceToMakeReturn == 2)
				{
					createNewAttribute("Worksurface_Intersection_Style", "Return");
					createNewAttribute("Return_Type", "Right Hand");
					previousReturnType = "Return";
				}
				// The style is marked user-edited, confirmed and non-inheriting so later option or
				// inheritance passes keep "Return"; both arm segments are then marked modified so
				// they are solved against the new style.
				this.getAttributeObject("Worksurface_Intersection_Style").setEditedByUser(true);
				this.getAttributeObject("Worksurface_Intersection_Style").setAlreadyConfirmed(true);
				this.getAttributeObject("Worksurface_Intersection_Style").setLikeToInherit(false);
				this.traverseSetEditedByUser(true);
				ws1.setModified(true);
				ws2.setModified(true);
			}
		}
	}
	/*
	 * getNewWorksurface
	 */
	public CornerWorksurfaceInterface getNewWorksurface()
	{
		// Builds the corner worksurface from the child lightweight type registered for the corner
		// interface, using that type's default option; returns null when there is none.
		LightWeightTypeObject worksurfaceType = getChildLWTypeFor(CornerWorksurfaceInterface.class);
		if (worksurfaceType != null)
		{
			return (CornerWorksurfaceInterface)EntityObject.createNewEntity(worksurfaceType.getId(), worksurfaceType.getType(), worksurfaceType, worksurfaceType.getType().getDefaultOption());
		}
		return null;
	}
	/*
	 * createChildWSByDefault
	 */
	private boolean createChildWSByDefault()
	{
		// if attribute CreateChildWSByDefault is true
		if ("true".equals(getAttributeValueAsString("CreateChildWSByDefault")))
			return true;
			
		
		// if a corner worksurface child type is required at least once...
		Iterator itr = getCurrentOption().getTypeKeyList().iterator();
		// The first required child type whose entity class is a BasicCornerWorksurface and whose
		// minimum count is above zero gives true.
		while(itr.hasNext())
		{
			RequiredChildTypeContainer c = (RequiredChildTypeContainer)itr.next();
			if (BasicCornerWorksurface.class.isAssignableFrom(c.getType().getEntityClass()))
			{
				if (c.getMinRequired() > 0)
					return true;
			}
		}
		return false;
	}
	/*
	 * validateArms
	 *
	 * The arms are valid only while both of them are linked.
	 */
	private boolean validateArms()
	{
		// destroy myself if either arm is missing.
		return !isUnlinked();
	}
	
	/** 
	 * modifyCurrentOption
	 */
	public void modifyCurrentOption()
	{
		// Captured before super.modifyCurrentOption, so the comparison is made against the option
		// in place on entry.
		boolean switchingProducts = needProductSwitchValidate();
		
		validateIndicators();
		super.modifyCurrentOption();
		
		if (switchingProducts)
			validateChildAfterConvertProduct();
	}
	
	
	/*
	 * needProductSwitchValidate
	 */
	public boolean needProductSwitchValidate()
	{
		// Compares Attribute objects with equals. It is true when this entity has a
		// ProductLineIndicator that is not equal to the option's, including when the option has
		// none.
		Attribute currentOptionProdInfo = getAttributeObject("ProductLineIndicator");
		Attribute productLineIndicator = getCurrentOption().getAttributeObject("ProductLineIndicator");
		return (currentOptionProdInfo != null && !currentOptionProdInfo.equals(productLineIndicator));
	}
	/*
	 * convertProductLine
	 * 
	 * swap out the current instance (this) with one built from a new product type.
	 */
	public void convertProductLine()
	{
		// Conversion needs a lookup entry for the indicator, both arm ILines to be BasicILine with
		// a converted ILine, and a parent entity; if any of these is missing, the method returns
		// with nothing changed.
		if (needProductSwitchValidate())
		{
			// retrieve indicators and lookup matching information.
			Attribute currentProdType = getAttributeObject("ProductLineIndicator");
			if (currentProdType != null)
			{
				String currentProdId = currentProdType.getValueAsString();	
				String newOuterTypeName = intersectionTypeAttributesLookup.get(currentProdId);
				// look for a converter for the specified indicator.
				if (newOuterTypeName != null)
				{
					// get the ILines
					BasicILine ilA = null;
					BasicILine ilB = null;
					ILineInterface ili = getArm1ILine();
					if (ili instanceof BasicILine)
						ilA = ((BasicILine)ili).getConvertedToILine();
					ili = getArm2ILine();
					if (ili instanceof BasicILine)
						ilB = ((BasicILine)ili).getConvertedToILine();
					
					// both are possible, we have to do it.
					if (ilA != null && ilB != null)
					{	
						// build a new master for the new type
						TypeObject newType = Solution.typeObjectByName(newOuterTypeName);	
						// The new intersection is created with an empty id and the new type's
						// default option.
						EntityObject master = EntityObject.createNewEntity(
							"",
							newType,
							newType.getDefaultOption());
						
						// If the looked-up type does not produce a BasicWorksurfaceIntersection,
						// nothing is transferred and this intersection stays in place.
						if (master instanceof BasicWorksurfaceIntersection)
						{
							BasicWorksurfaceIntersection newWSI = (BasicWorksurfaceIntersection)master;
							
							// transfer general entity fields.
							transferFieldsPreConvertProduct();
							// Entity fields are prepared on this instance before the new one
							// copies them.
							newWSI.transferFieldsAfterConvertProduct(this, null);
							
							// transfer attributes and children into the new master.
							if (this.getParentEntity() != null)
							{
								// Attributes and children move into the new intersection before
								// its arms are set.
								newWSI.transferAttributesAfterConvertProduct(this);
								newWSI.transferChildrenAfterConvertProduct(this);
								
								// save the selection status for the new master object.
								boolean selected = isSelected();
								
								// set the two I-lines
								newWSI.setArm1(ilA, arm1Rotation);
								// The new intersection is given this one's arm Rotation objects,
								// not copies. Each converted-to link is cleared right after it is
								// used, so the ILine does not point at it again.
								ilA.setConvertedToILine(null);	
								newWSI.setArm2(ilB, arm2Rotation);
								ilB.setConvertedToILine(null);
								
								// set the basepoint.
								newWSI.setBasePoint(getBasePoint());
								
								// put the WSI in the new container
								SharedWorksurfaceContainer mountingContainer = getSharedWorksurfaceContainerForProductConversion();
								// A missing container only prints a message; the new intersection
								// is still validated and this one is still destroyed.
								if (mountingContainer != null)
								{
									mountingContainer.addToTree(newWSI);
									mountingContainer.setModified(true);
								}
								else
									System.err.println("Container is null");
								
								// validate child here...
								newWSI.validateChildAfterConvertProduct();
								// Selection is saved before the swap and restored on the new
								// entity; destroy runs last because the steps above still read
								// this instance's rotations, base point and container.
								newWSI.setSelected(selected);
								
								// nuke the old version.
								destroy();
							}
						}	
					}
				}
			}
		}
	}
	
	/*
	 * getSharedWorksurfaceContainerForProductConversion
	 * 
	 * (for convert)
	 */
	public SharedWorksurfaceContainer getSharedWorksurfaceContainerForProductConversion()
	{
		// Finds the shared container of the mapped type under the general shared container and
		// creates it when absent. It returns null when there is no ProductLineIndicator or the
		// parent is not a shared container.
		SharedWorksurfaceContainer mountingContainer = null;
		
		// retrieve product state
		Attribute currentProdType = getAttributeObject("ProductLineIndicator");
		if (currentProdType != null)
		{
			String currentProdId = currentProdType.getValueAsString();	
			
			// lookup the new container type id
			String newContainerTypeID = containerTypeAttributesLookup.get(currentProdId);
			TypeObject containerType = Solution.typeObjectByName(newContainerTypeID);
			GeneralSharedWorksurfaceContainer gswc = getGeneralSharedWorksurfaceContainer();
			if (gswc != null)
			{
				// put the WSI in the new container
				mountingContainer = gswc.getSharedWorksurfaceContainer(containerType);
				if (mountingContainer == null) // oh -- we have to build one!
					mountingContainer = gswc.createNewSharedWorksurfaceContainer(containerType);
			}
		}
		return mountingContainer;
	}
	
	/*
	 * validateIndicators
	 */
	protected void validateIndicators()
	{
		// update the worksurface angle
		createNewAttribute("WorksurfaceAngle", getWorksurfaceAngleForIndicator());

		// update the Intersection Type (0="laying in free space", 1="free floating on one arm", 2="connected on both arms")
		modifyAttributeValue("Intersection_Type", getIntersectionType()+"");
		
		// WorksurfaceAngle is written as rounded degrees and Intersection_Type as 0, 1 or 2.
		// During a product conversion, arm 1's segment can dictate the style, which is then locked
		// as user-edited, confirmed and non-inheriting.
		Solution currentSolution = getSolution();
		if (currentSolution != null && currentSolution.isNeedToConvertProduct())
		{
			// ask the first arm what type of intersection we are supposed to make.
			WorksurfaceSegment wss1 = this.getArm1Segment();
			if (wss1 != null)
			{
				
				String suggestedIntersectionStyle = wss1.getWorksurfaceIntersectionIntent(this);
				if (suggestedIntersectionStyle != null)
				{
					createNewAttribute("Worksurface_Intersection_Style", suggestedIntersectionStyle);					
					Attribute a = getAttributeObject("Worksurface_Intersection_Style");
					a.setEditedByUser(true);
					a.setAlreadyConfirmed(true);
					a.setLikeToInherit(false);
				}
			}
		}		
	}
	
	/**
	 * getWorksurfaceAngleForIndicator
	 */
	public String getWorksurfaceAngleForIndicator()
	{
		// Example: an angle of 1.5708 rad is about 90.0002°, which rounds to the string "90".
		float f = MathUtilities.convertRadiansIntoDegrees(getWorksurfaceAngle());
		return(Math.round(f)+"");
	}

	/**
	 * getWorksurfaceAngle (radians)
	 */
	public float getWorksurfaceAngle()
	{
		// Arm 2 minus arm 1. Example: arm1 at 0 and arm2 at π/2 give π/2, which is what is90Corner
		// tests for.
		return(arm2Rotation.minus(arm1Rotation).getRotation());
	}
	
	/**
	 * getIntersectionType (returns int (0-2) )
	 *	 0 - laying in free space
	 *	 1 - free floating on one arm
	 *	 2 - connected on both arms
	 */
	public int getIntersectionType()
	{
		// Returns 0 when both ILines are null and 1 when only arm 1 is set; every other
		// combination, including only arm 2 set, returns 2.
		if (arm1ILine == null && arm2ILine == null)
			return 0;
		if (arm1ILine != null && arm2ILine == null)
			return 1;
		return 2;
	}	
	
	/**
	 * getLengthForFakeSegment
	 *
	 * Length for "blank" segments, currently a fixed 48".
	 */
	public float getLengthForFakeSegment(ILineInterface iline)
	{
		// The ILine argument is not used; every blank segment gets 48.
		return(48.0f);
	}

	
	public void setArm1(ILineInterface arm1, Rotation rotation)
	{
		// Stores the references as given; the intersection is not marked modified and nothing is
		// recalculated.
		arm1ILine = arm1;
		arm1Rotation = rotation;
	}
	public void setArm2(ILineInterface arm2, Rotation rotation)
	{
		arm2ILine = arm2;
		arm2Rotation = rotation;
	}

	/**
	 * contains - is this intersection at the specified point, with the rotation between its arms?
	 */
	public boolean contains(Point3f point, Rotation rotation)
	{
		// Matches when the base point lies within 0.03 of the point in X and Y and the rotation
		// falls between the arms.
		if (MathUtilities.isSamePointXY(getBasePointWorldSpace(), point, 0.03f) && containsRotation(rotation))
			return true;
		return false;
	}
	/**
	 * containsRotation
	 *
	 * Test if the specified rotation lies between the two arms.
	 */
	public boolean containsRotation(Rotation rotation)
	{
		// An intersection without both arm rotations never contains a rotation.
		if (arm1Rotation == null || arm2Rotation == null)
			return false;
		return rotation.isBetween(arm1Rotation, arm2Rotation);
	}
	
	public void calculateLocalSpace()
	{
		// The entity rotation is overwritten with arm 2's rotation after the base local-space
		// calculation; determineReturnTypeBasedOnQuadrants reads this value.
		super.calculateLocalSpace();
		setRotation(arm2Rotation.getRotation());
	} 
	
	public Point3f getCornerWorksurfacePointFor180()
	{		
		// Offsets the base point by half of arm 1's panel depth in the direction of arm 1's
		// rotation plus π/2. arm1ILine must be set, as getCornerWorksurfacePoint ensures before
		// calling.
		float halfDepth = arm1ILine.getPanelDepthForWorksurfaces()/2;
		return(MathUtilities.calculateNextPoint(arm1Rotation.getRotation() + (float)(Math.PI / 2), halfDepth, getBasePointWorldSpace()));		
	}
	
	public float getPanelDepthForWorksurfaces()
	{
		// Returns 0 when arm 1 has no ILine.
		if (arm1ILine != null)
			return(arm1ILine.getPanelDepthForWorksurfaces());
		else
			return(0.0f);
	}
	
	public GeneralIntersectionInterface getPeerIntersection() 
	{
		// Looks up the general intersection found at this base point in the snap set's
		// intersection container; null when there is no snap set or no container.
		GeneralSnapSet snapset = getGeneralSnapSet();
		if (snapset != null)
		{
			GeneralIntersectionContainer gic = snapset.getGeneralIntersectionContainer();
			if (gic != null)
				return(gic.getIntersectionAt(this.getBasePointWorldSpace()));
		}
		return null;
	}
	
	public float getPostParallelThickness()
	{
		GeneralIntersectionInterface gii = this.getPeerIntersection();
		if (gii != null)
		{
			// Adds the peer's pull-back in this intersection's direction and in the opposite
			// direction; 0 when there is no peer.
			float a1 = gii.getPullBack(getRotationWorldSpace()+(float)(Math.PI));
			float a2 = gii.getPullBack(getRotationWorldSpace());
			return(a1 + a2);
		}
		return(0f);
	}
	
	public Point3f getCornerWorksurfacePoint()
	{		
		// Needs both ILines and both rotations, otherwise returns null. The case is chosen from
		// the rounded angle string, so 0.4° counts as "0" and 179.6° as "180".
		if (arm1ILine != null && arm2ILine != null && arm1Rotation != null && arm2Rotation != null)
		{
			Point3f p1 = null;
			Point3f p2 = null;

			Point3f p3 = null;
			Point3f p4 = null;
			
			Point3f p5;
			
			if ("0".equals(getWorksurfaceAngleForIndicator()))
			{
				// tangential intersection: pull back from the base point along arm 1
				GeneralIntersectionInterface gii = getPeerIntersection();
				// With no peer intersection the base point is returned as it is, and the height
				// adjustment below is skipped.
				if (gii == null)
					return(this.getBasePointWorldSpace());
				
				float a2 = gii.getPullBack(getRotationWorldSpace());
				// At 0° the point is pulled back along arm 1 by the peer's pull-back in this
				// intersection's direction.
				p5 = MathUtilities.calculateNextPoint(arm1Rotation.getRotation(), a2, getBasePointWorldSpace());
			}
			else if ("180".equals(getWorksurfaceAngleForIndicator()))
			{				
				p5 = this.getCornerWorksurfacePointFor180();
			}
			else
			{
				// For other angles, arm 1's line is shifted by half its panel depth toward
				// rotation plus π/2, arm 2's line by half its depth toward rotation minus π/2, and
				// the corner point is where the two shifted lines cross.
				float halfDepth = arm1ILine.getPanelDepthForWorksurfaces()/2;
				p1 = MathUtilities.calculateNextPoint(arm1Rotation.getRotation() + (float)(Math.PI / 2), halfDepth, arm1ILine.getStartPoint3f());
				p2 = MathUtilities.calculateNextPoint(arm1Rotation.getRotation() + (float)(Math.PI / 2), halfDepth, arm1ILine.getEndPoint3f());
				
				halfDepth = arm2ILine.getPanelDepthForWorksurfaces()/2;
				p3 = MathUtilities.calculateNextPoint(arm2Rotation.getRotation() - (float)(Math.PI / 2), halfDepth, arm2ILine.getStartPoint3f());
				p4 = MathUtilities.calculateNextPoint(arm2Rotation.getRotation() - (float)(Math.PI / 2), halfDepth, arm2ILine.getEndPoint3f());
	
				p5 = MathUtilities.getIntersectionPoint(p1, p2, p3, p4, true);
			}
			// The computed z is replaced with the base point's z whenever a base point exists.
			p5.z = getHeight(p5.z);
			return(p5);
		}
		return(null);
	}
	
	/**
	 * getHeight
	 */
	private float getHeight(float height)
	{
		// Falls back to the given height only when getBasePoint3f returns null.
		float z = height;
		Point3f pB3 = getBasePoint3f();
		if (pB3 != null)
			z = pB3.z;
		return(z);
	}
		
	/**
	 * contains (does this wrapper contain the indicated ILine?
	 */
	public boolean contains(ILineInterface ili)
	{
		// Compares by reference, not by equals.
		if (arm1ILine == ili || arm2ILine == ili)
			return true;
		return false;
	}

	public WorksurfaceSegment getArm1Segment()
	{
		// Arm 1's segment is searched between arm1Rotation and a quarter turn past it; arm 2's,
		// between a quarter turn before arm2Rotation and arm2Rotation. Each call builds a new
		// Rotation and repeats the lookup on the ILine.
		if (arm1ILine != null)
			return arm1ILine.findWorksurfaceSegmentForWorksurfaceIntersection(this.getBasePointWorldSpace(), arm1Rotation, new Rotation(arm1Rotation.getRotation()+(float)(Math.PI/2)));
		return null;
	}
	public WorksurfaceSegment getArm2Segment()
	{
		if (arm2ILine != null)
			return arm2ILine.findWorksurfaceSegmentForWorksurfaceIntersection(this.getBasePointWorldSpace(), new Rotation(arm2Rotation.getRotation()-(float)(Math.PI/2)), arm2Rotation);
		return null;
	}
	
	/**
	 * printDebugInfo
	 * 
	 * Print debug info about this object.
	 */
	public void printDebugInfo()
	{
		// Appends arm and angle details to the base class's debug output on standard out.
		super.printDebugInfo();
		
		System.out.println("\tArms:");
		System.out.println("\t\tArm1: rotation: "+arm1Rotation+": ILine: "+arm1ILine);
		System.out.println("\t\tArm2: rotation: "+arm2Rotation+": ILine: "+arm2ILine);
		System.out.println("\tAngle on Intersection: "+getWorksurfaceAngleForIndicator());
		System.out.println("\tIntersection Type: "+getIntersectionType());
	}

	/**
	 * shouldSuppressWorksurface
	 *
	 * Checks to see if the child corner worksurface suppresses the worksurface of the given arm segment.
	 */
	public boolean shouldSuppressWorksurface(WorksurfaceSegment ws)
	{
		// Without a child corner nothing is suppressed. A segment that matches neither arm is
		// passed on as a null arm.
		CornerWorksurfaceInterface cwsi = this.getChildCornerWorksurface();
		if (cwsi != null)
			return(cwsi.isSuppressed(getArmForWorksurfaceSegment(ws)));
		return(false);
	}


	/*
	 * getChildCornerWorksurface
	 */
	public CornerWorksurfaceInterface getChildCornerWorksurface()
	{
		// Returns the first child implementing CornerWorksurfaceInterface, or null; any further
		// corner children are ignored.
		Iterator itr = getChildren();
		while(itr.hasNext())
		{
			Object obj = itr.next();
			if(obj instanceof CornerWorksurfaceInterface)
				return ((CornerWorksurfaceInterface)obj);
		}
		return null;
	}


	/*
	 * getArmForWorksurfaceSegment
	 *
	 * Finds and returns the Arm for the segment, or null if there is none.
	 */
	private Arm getArmForWorksurfaceSegment(WorksurfaceSegment ws)
	{
		// Arms are matched by reference to the segments looked up again on each call, so a segment
		// from another intersection gives null.
		if (getArm1Segment() == ws)
			return Arm.ONE;
		else if (getArm2Segment() == ws)
			return Arm.TWO;
		return null;
	}
	
	/*
	 * draw2D
	 */
	public void draw2D(int updateNumber, Ice2DContainer node, SolutionSetting solutionSetting)
	{
		// The grip is drawn on every call. The debug label shows this object's hash code at (4,
		// 15, 0) in a copy of the world matrix and is added to the node only while it has no
		// parent.
		super.draw2D(updateNumber, node, solutionSetting);
		tSpanGrip.draw2D(updateNumber, node, solutionSetting);
		if (IceBoxApp.INTERSECTION_DEBUG)
		{
			Matrix4f matrix = (Matrix4f)getEntWorldSpaceMatrix().clone();

			String txt = hashCode()+"";
			if (textNode == null)
			{
				textNode = new Ice2DTextNode("Wall Intersections", this, matrix, txt, Color.DARK_GRAY, new Point3f(4.0f, 15.0f, 0.0f));
				textNode.setFont(debugFont);
			}
			else
			{
				textNode.setText(txt);
				textNode.setMatrix(matrix);
				textNode.setInsertPoint(new Point3f(4.0f, 15.0f, 0.0f));
			}

			if (textNode.getParent() == null)
				node.add(textNode);
		}
	}

	/*
	 * draw3D
	 * @param parent group
	 */
	public void draw3D(Group internalParent, int updateNumber)
	{
		// The dirty state is read before super.draw3D runs, so the grip redraw follows the state
		// the entity had on entry.
		boolean isDirty = isDirty(updateNumber);
		super.draw3D(internalParent, updateNumber);
		if (isDirty)
		{
			tSpanGrip.draw3D(internalParent, updateNumber);
		}
	}
		
	/*
	 * matchAngle
	 * @param rotation arm1 Candidate and arm 2 candidate
	 */
	public boolean matchAngle(Rotation arm1Candidate, Rotation arm2Candidate)
	{
		// Only the angle between the arms is compared. Two candidate rotations turned together by
		// any amount still match when their difference equals this intersection's angle.
		Rotation candidateWorksurfaceAngle = arm2Candidate.minus(arm1Candidate);
		if (arm1Rotation != null && arm2Rotation != null && arm2Rotation.minus(arm1Rotation).equals(candidateWorksurfaceAngle))
			return true;
		return false;
	}
	
	/**
	 * calculateMatchScore
	 * @param basePoint3f base point, arm rotation and iline candidates
	 * @return match scoring
	 */		
	public float calculateMatchScore(Point3f basePoint3f, Rotation arm1Candidate, ILineInterface arm1ILineCandidate, Rotation arm2Candidate, ILineInterface arm2ILineCandidate)
	{
		// ignore calculation if out of maximum range (4.0 on x or y).
		float score = 0.0f;
		// Within 4 units in X and Y and with a matching angle, the score starts at 5. An exact
		// base point within 0.01 adds 10, and each matching rotation or ILine adds 5. Example:
		// everything matching scores 35; only the angle and rough position matching scores 5.
		if (!MathUtilities.isSamePointXY(getBasePoint3f(), basePoint3f, 4.0f))
			return score;
		if (!matchAngle(arm1Candidate, arm2Candidate))
			return score;

		// handle matches & preferences
		if (MathUtilities.isSamePoint(getBasePoint3f(), basePoint3f, 0.01f)) score += 10.0f;

		score += 5.0f;
		if (arm1Rotation != null && arm1Rotation.equals(arm1Candidate)) score += 5.0f;
		if (arm2Rotation != null && arm2Rotation.equals(arm2Candidate)) score += 5.0f;
		if (arm1ILine != null && arm1ILine == arm1ILineCandidate) score += 5.0f;
		if (arm2ILine != null && arm2ILine == arm2ILineCandidate) score += 5.0f;

		return score;
	}
	
	/**
	 * calculatePerfectMatchScore
	 * @param basePoint3f base point, arm rotation and iline candidates
	 * @return perfect match score
	 */		
	public float calculatePerfectMatchScore(Point3f basePoint3f, Rotation arm1Candidate, ILineInterface arm1ILineCandidate, Rotation arm2Candidate, ILineInterface arm2ILineCandidate)
	{
		// return if Not matching location or rotation data.
		float score = 0.0f;
		// Both the position within 0.01 in X and Y and both exact rotations are required. The
		// score is then 0, 5 or 10 depending on how many ILines match by reference, so a match
		// without ILines scores the same as no match.
		if (!MathUtilities.isSamePointXY(getBasePoint3f(), basePoint3f, 0.010f))
			return score;
		if (arm1Rotation == null || !arm1Rotation.equals(arm1Candidate))
			return score;
		if (arm2Rotation == null || !arm2Rotation.equals(arm2Candidate))
			return score;

		if (arm1ILine != null && arm1ILine == arm1ILineCandidate) score += 5.0f;
		if (arm2ILine != null && arm2ILine == arm2ILineCandidate) score += 5.0f;
		return score;
	}

	/*
	 * destroy2DAsset
	 */
	public void destroy2DAsset()
	{
		// Clearing textNode makes the next draw2D build a new label rather than reuse one from the
		// destroyed asset.
		super.destroy2DAsset();
		textNode = null;
		tSpanGrip.destroy2DAsset();
	}

	/*
	 * addToCutSolution
	 * @param Vectors (2) solution cut and solution copy, Solution, boolean addByCut
	 */
	public void addToCutSolution(Vector solutionCut, Vector solutionCopy, Solution insertionSolution, boolean addByCut)
	{
		// If the child corner can be cut intact, cut it together with this wrapper.
		// Otherwise cut this intersection on its own.
		CornerWorksurfaceInterface cwsi = this.getChildCornerWorksurface();
		// When the child corner can be cut intact with the current selection, the corner handles
		// the cut and the two vectors are passed to it. Otherwise they are not used and this
		// intersection is cut on its own.
		Solution originalSolution = getSolution();
		if (originalSolution != null && cwsi != null && cwsi.isCornerCuttable(originalSolution.getSelectedEntities()))
		{
			cwsi.addToCutSolutionSuper(solutionCut, solutionCopy, insertionSolution, addByCut);
		}
		else
		{
			handleAddToCutSolution(insertionSolution, addByCut, false);
		}
	}
	/**
	 * Needs both arm segments. Nothing happens when both parent ILines are already selected or
	 * when no snap set can be built.
	 */
	public void handleAddToCutSolution(Solution insertionSolution, boolean addByCut, boolean shouldEncapsulateForStock)
	{
		WorksurfaceSegment wss1 = this.getArm1Segment();
		WorksurfaceSegment wss2 = this.getArm2Segment();

		if (wss1 != null && wss2 != null)
		{
			ILineInterface wall1 = wss1.getMyParentILine();
			ILineInterface wall2 = wss2.getMyParentILine();

			// nothing to do here when both parent walls are selected
			if (wall1 != null && wall1.isSelected() && wall2 != null && wall2.isSelected())
			{
				return;
			}

			GeneralSnapSet gss = getGeneralSnapSet();
			if (gss != null)
			{
				GeneralSnapSet newSnapSet = buildSnapSet(gss);
				if (newSnapSet != null)
				{
					// Marked modified before anything is moved. Suppressed arm worksurfaces are
					// cut or copied into the new snap set before this intersection so they travel
					// with it.
					setModified(true);
					if (shouldSuppressWorksurface(wss1))
					{
						ILineWorksurfaceInterface ilwi = wss1.getMyWorksurface();
						if (ilwi != null)
							ilwi.cutOrCopy(newSnapSet, addByCut);
					}
					if (shouldSuppressWorksurface(wss2))
					{
						ILineWorksurfaceInterface ilwi = wss2.getMyWorksurface();
						if (ilwi != null)
							ilwi.cutOrCopy(newSnapSet, addByCut);
					}

					cutOrCopy(newSnapSet, addByCut);

					handleAddToNewSnapSetForCutSolution(newSnapSet, insertionSolution, shouldEncapsulateForStock);
				}
			}
		}
	}
	/**
	 * The stock path replaces the intersection that cutOrCopy placed, taken as the first
	 * BasicWorksurfaceIntersection found in the new snap set, with a childless clone holding a
	 * stock-reset clone of the corner, and then solves the target solution.
	 */
	public void handleAddToNewSnapSetForCutSolution(GeneralSnapSet newSnapSet, Solution insertionSolution, boolean shouldEncapsulateForStock)
	{
		if (shouldEncapsulateForStock)
		{
			// clone this intersection without children and give it a stock-reset clone of the corner worksurface
			BasicWorksurfaceIntersection toCut = (BasicWorksurfaceIntersection)clone();
			toCut.destroyChildren();
			EntityObject entity = getChildByClass(BasicCornerWorksurface.class);
			if (entity != null)
			{
				BasicCornerWorksurface bcw = (BasicCornerWorksurface)entity.clone();
				bcw.resetChildrenForStock();
				toCut.addToTree(bcw);
			}
			// the stock clone takes the place of the intersection that cutOrCopy put in the new snap set
			BasicWorksurfaceIntersection placed = newSnapSet.getFirstChildByClass(BasicWorksurfaceIntersection.class, true);
			EntityObject container = placed.getParentEntity();
			container.removeFromTree(placed);
			container.addToTree(toCut);
			insertionSolution.addToTree(newSnapSet);
			insertionSolution.setChildrenModified(true);
			insertionSolution.solve();
		}
		else
		{
			// build a dummy solution to contain the new family.
			Solution sln = new Solution();

			sln.addToTree(newSnapSet);
			sln.setChildrenModified(true);
			sln.calculateSnap(insertionSolution);
			insertionSolution.calculateSnap(sln);

			insertionSolution.addSolution(sln, true);
		}
	}
	/*
	 * isUserDeletable
	 */
	public boolean isUserDeletable()
	{
		// Always false, so the user cannot delete the intersection directly.
		return false;
	}
	/*
	 * addToSolution
	 * @param solution
	 */
	public void addToSolution(Solution s)
	{
	}
	/*
	 * setModified
	 * @param modified value
	 */
	public void setModified(boolean modified)
	{
		// The earlier state is read before the base call. The child corner is marked only on a
		// change from unmodified to modified, while auto-fix and the container are handled on
		// every true call; for example, two true calls in a row mark the child once.
		boolean wasModified = isModified();

		super.setModified(modified);

		// when newly modified, mark the child corner worksurface as modified too.
		if (modified && wasModified == false)
		{
			CornerWorksurfaceInterface cwsi = getChildCornerWorksurface();
			if (cwsi != null && cwsi.isModified() == false)
				cwsi.setModified(true);
		}

		// if we are getting modified, try to trigger auto-fix.
		if (modified)
		{
			setNeedsAutoFixSolve();
			SharedWorksurfaceContainer swsc = getSharedWorksurfaceContainer();
			if (swsc != null && !swsc.isModified())
				swsc.setModified(true);
		}
	}
	public GeneralSharedWorksurfaceContainer getGeneralSharedWorksurfaceContainer()
	{
		// Returns null when the direct parent is not a shared container.
		SharedWorksurfaceContainer swsc = getSharedWorksurfaceContainer();
		if (swsc != null)
			return swsc.getGeneralSharedWorksurfaceContainer();
		return null;
	}
	/*
	 * getSharedWorksurfaceContainer
	 */
	public SharedWorksurfaceContainer getSharedWorksurfaceContainer()
	{
		// Only the direct tree parent is checked; grandparents are never searched.
		TreeNode parent = getParent();
		if (parent instanceof SharedWorksurfaceContainer)
			return (SharedWorksurfaceContainer)parent;
		return null;
	}
	/*
	 * cutOrCopy
	 */
	public void cutOrCopy(GeneralSnapSet newSnapSet, boolean addByCut)
	{
		// find the correct container by type, and then add ourselves to that container. If it does not exist, create it now.
		SharedWorksurfaceContainer currentContainer = getSharedWorksurfaceContainer();
		TypeObject currentContainerType = ((TypeableEntity)currentContainer).getCurrentType();
		GeneralSharedWorksurfaceContainer gswc = newSnapSet.getGeneralWorksurfaceContainer();
		if (gswc == null)
			gswc = newSnapSet.createSharedWorksurfaceContainer();
		SharedWorksurfaceContainer swc = gswc.getSharedWorksurfaceContainer(currentContainerType);
		if (swc == null)
			swc = gswc.createNewSharedWorksurfaceContainer(currentContainerType);

		// cut the entire tree.
		if (addByCut)
		{
			// On a cut, the entity leaves its 2D tree, drops its triggers and gets its own
			// attribute map before moving; a clone then takes its place in the original container.
			cutFromTreeIncludedChildren2D();
			cutTriggers();
			cloneAttributeHashMap();
			swc.addToTree(this);
			
			// also put a clone back into the original parent
			WorksurfaceIntersection clon = (WorksurfaceIntersection)this.clone();
			currentContainer.addToTree((EntityObject)clon);
		}
		// need to clone for copy
		else
		{
			// On a copy, only a clone is added to the new snap set and this entity stays where it
			// is.
			swc.addToTree((EntityObject)this.clone());
		}
	}
	/*
	 * isUnlinked
	 */
	public boolean isUnlinked()
	{
		// True as soon as any of the four arm fields is null; solve destroys the intersection in
		// that case.
		return(arm1ILine == null || arm2ILine == null || arm1Rotation == null || arm2Rotation == null);
	}
	/*
	 * toString
	 */
	public String toString()
	{
		// Shows the world base point, both arm rotations and the hash code so separate
		// intersections at one point can be told apart.
		return " WS Intersection at "+getBasePointWorldSpace()+" arm1Rotation = "+arm1Rotation+" arm2Rotation = "+arm2Rotation+
			" : hashCode="+this.hashCode();
	}

	public void destroy()
	{
		// Adds nothing to the base destroy.
		super.destroy();
		
	}

	public void setBasePoint(float x, float y, float z)
	{
		// Adds nothing to the base setBasePoint.
		super.setBasePoint(x, y, z);
	}

	/**
	 * The body is empty, so translating the base point has no effect on an intersection.
	 */
	public void translateBasePoint(float tx, float ty,
			float tz, boolean ignoreLocked)
	{
	}
	
	/**
	 * Arm 1 gets the corner's arm 1 lengths, and any other segment, including one that matches no
	 * arm, gets arm 2's lengths. Returns null when there is no child corner.
	 */
	public TreeSet<String> getPossibleLengthsFor(BasicWorksurfaceSegment segment)
	{
		CornerWorksurfaceInterface cwsi = this.getChildCornerWorksurface();
		if (cwsi != null)
		{
			Arm arm = getArmForWorksurfaceSegment(segment);
			if (arm == Arm.ONE)
				return cwsi.getPossibleArm1Lengths();
			else
				return cwsi.getPossibleArm2Lengths();
		}
		return null;
	}
	
	/**
	 * getPossibleSymmetricLengthsFor
	 */
	public float[] getPossibleSymmetricLengthsFor()
	{
		// Returns null when there is no child corner.
		CornerWorksurfaceInterface cwsi = this.getChildCornerWorksurface();
		if (cwsi != null)
		{
			return(cwsi.getPossibleSymmetricLengths());
		}
		return(null);
	}
	
	/**
	 * Both arm rotations must be non-null here; previousReturnType may be null.
	 */
	protected void writeXMLFields(XMLWriter xmlWriter, PersistentFileManager.FileWriter fileWriter) throws IOException {
		super.writeXMLFields(xmlWriter, fileWriter);
		
		xmlWriter.writeTextElement("arm1Rotation"                 , arm1Rotation.getRotation()+"");
		xmlWriter.writeTextElement("arm2Rotation"           , arm2Rotation.getRotation()+"");
		xmlWriter.writeTextElement("previousReturnType"             , previousReturnType);
	}
	
	protected void setFieldInfoFromXML(Node xmlNode, DefaultMutableTreeNode treeNode, PersistentFileManager.FileReader fileReader) {
		super.setFieldInfoFromXML(xmlNode, treeNode, fileReader);
		
		// Missing rotations load as 0; the arm ILines are not read here, so they stay unset until
		// setArm1 and setArm2 are called.
		arm1Rotation = new Rotation(XmlFileUtilities.getFloatValueFromXML("arm1Rotation", xmlNode, Float.valueOf(0.0f)));
		arm2Rotation = new Rotation(XmlFileUtilities.getFloatValueFromXML("arm2Rotation", xmlNode, Float.valueOf(0.0f)));
		previousReturnType = getStringValueFromXML("previousReturnType", xmlNode, null);
	}
	
	protected void setupNamedPoints() {
		// Each named point is registered at the origin, and calculateNamedPoints fills it in
		// later.
		addNamedPoint("P6", new Point3f());
		addNamedPoint("P6Arm2", new Point3f());
		addNamedPoint("P7", new Point3f());
		addNamedPoint("ERGO", new Point3f());
		addNamedPoint("LiftNoShelf", new Point3f());
		addNamedPoint("LiftNoShelfArm2", new Point3f());
		addNamedPoint("EnableCurvilinearArm1", new Point3f());
		addNamedPoint("EnableCurvilinearArm2", new Point3f());
	}
	
	protected void calculateNamedPoints() {
		// A named point is overwritten only when its source is non-null; otherwise it keeps its
		// previous value.
		super.calculateNamedPoints();
		
		Point3f p;
		p = getArm1P6PointInMySpace();
		if (p != null) getNamedPointLocal("P6").set(p);
		p = getArm2P7PointInMySpace();
		if (p != null) getNamedPointLocal("P7").set(p);
		Point3f p6Arm2 = getArm2P6PointInMySpace();
		if (p != null) getNamedPointLocal("P6Arm2").set(p6Arm2);
		p = getArm1PairPanelSegmentCenterInMySpace();
		if (p != null) getNamedPointLocal("LiftNoShelf").set(p);
		p = getArm2PairPanelSegmentCenterInMySpace();
		if (p != null) getNamedPointLocal("LiftNoShelfArm2").set(p);
		// The two curvilinear sources return the origin rather than null when there is no 48"
		// corner, so these points reset to zero instead of keeping old values.
		p = getArm1NeighbourWorksurfaceSegmentCenterInMySpace();
		if (p != null) getNamedPointLocal("EnableCurvilinearArm1").set(p);
		p = getArm2NeighbourWorksurfaceSegmentCenterInMySpace();
		if (p != null) getNamedPointLocal("EnableCurvilinearArm2").set(p);
	}

	public Point3f getArm1P6PointInMySpace()
	{
		// Reads the segment's local P6 point and converts it from the segment's space into this
		// entity's space.
		WorksurfaceSegment s = getArm1Segment();
		if (s != null)
		{
			Point3f p = s.getNamedPointLocal("P6");
			return MathUtilities.convertSpaces(p, (EntityObject)s, this);
		}
		return null;
	}
	
	public Point3f getArm2P6PointInMySpace()
	{
		WorksurfaceSegment s = getArm2Segment();
		if (s != null)
		{
			Point3f p = s.getNamedPointLocal("P6");
			return MathUtilities.convertSpaces(p, (EntityObject)s, this);
		}
		return null;
	}
	
	/**
	 * The segment counts as a left neighbour when its world base point lies within 7 units of this
	 * one, and the negation of that test is passed to the neighbour lookup.
	 */
	private Point3f getArm1NeighbourWorksurfaceSegmentCenterInMySpace()
	{
		// Only do this when there is a 48" worksurface at this corner
		if (has48Worksurface())
		{
			WorksurfaceSegment s = getArm1Segment();
			if (s != null)
			{
				// Find neighbour
				boolean leftNeighbour = MathUtilities.isSamePoint(getBasePointWorldSpace(), s.getBasePointWorldSpace(), 7);
				Point3f p = s.getNeighbourWorksurfaceSegmentCenter(!leftNeighbour);
				if (p != null)
					return MathUtilities.convertSpaces(p, (EntityObject)s, this);
				
			}
		}
		return new Point3f();
	}
	
	private Point3f getArm2NeighbourWorksurfaceSegmentCenterInMySpace()
	{
		// Only do this when there is a 48" worksurface at this corner
		if (has48Worksurface())
		{
			WorksurfaceSegment s = getArm2Segment();
			if (s != null)
			{
				// Find neighbour
				boolean leftNeighbour = MathUtilities.isSamePoint(getBasePointWorldSpace(), s.getBasePointWorldSpace(), 7);
				Point3f p = s.getNeighbourWorksurfaceSegmentCenter(!leftNeighbour);
				if (p != null)
					return MathUtilities.convertSpaces(p, (EntityObject)s, this);
				
			}
		}
		return new Point3f();
	}
	
	/**
	 * True only when there is a child corner and it reports itself as a 48" worksurface.
	 */
	private boolean has48Worksurface()
	{
		CornerWorksurfaceInterface cwsi = getChildCornerWorksurface();
		return cwsi != null && cwsi.is48Worksurface();
	}
	
	/**
	 * Converts the paired panel segment centre into this entity's space; null when there is no
	 * segment or no centre.
	 */
	private Point3f getArm1PairPanelSegmentCenterInMySpace()
	{
		WorksurfaceSegment s = getArm1Segment();
		if (s != null)
		{
			Point3f p = s.getPairPanelSegmentCenter();
			if (p != null)
				return MathUtilities.convertSpaces(p, (EntityObject)s, this);
		}
		return null;
	}
	
	private Point3f getArm2PairPanelSegmentCenterInMySpace()
	{
		WorksurfaceSegment s = getArm2Segment();
		if (s != null)
		{
			Point3f p = s.getPairPanelSegmentCenter();
			if (p != null)
				return MathUtilities.convertSpaces(p, (EntityObject)s, this);
		}
		return null;
	}
	
	public Point3f getArm2P7PointInMySpace()
	{
		// Reads the P7 point of arm 2's segment and converts it into this entity's space.
		WorksurfaceSegment s = getArm2Segment();
		if (s != null)
		{
			Point3f p = s.getNamedPointLocal("P7");
			return MathUtilities.convertSpaces(p, (EntityObject)s, this);
		}
		return null;
	}
	
	private Point3f getNamedPointFromChildWSInMySpace(String name)
	{
		CornerWorksurfaceInterface cwsi = getChildCornerWorksurface();
		if (cwsi != null)
		{
			Point3f p = cwsi.getNamedPointLocal(name);
			if (p != null)
				return MathUtilities.convertSpaces(p, (EntityObject)cwsi, this);
		}
		return null;
	}
	
	protected void setupNamedRotations()
	{
		// Both support angles are registered as zero vectors and copied from the child corner in
		// calculateNamedRotations.
		addNamedRotation("Left_Support_Angle", new Vector3f());
		addNamedRotation("Right_Support_Angle", new Vector3f());
	}
	
	protected void calculateNamedRotations()
	{
		// Unlike the named points, these vectors are copied from the child corner without any
		// conversion between spaces.
		super.calculateNamedRotations();
		
		Vector3f v3f;
		v3f = getNamedRotationFromChildWSInMySpace("Left_Support_Angle");
		if (v3f != null) getNamedRotationLocal("Left_Support_Angle").set(v3f);
		v3f = getNamedRotationFromChildWSInMySpace("Right_Support_Angle");
		if (v3f != null) getNamedRotationLocal("Right_Support_Angle").set(v3f);
	}
	
	private Vector3f getNamedRotationFromChildWSInMySpace(String name)
	{
		CornerWorksurfaceInterface cwsi = getChildCornerWorksurface();
		if (cwsi != null)
		{
			// Returns the child's own vector; the caller copies its values with set rather than
			// keeping the reference.
			Vector3f v3f = cwsi.getNamedRotationLocal(name);
			if (v3f != null)
				return v3f;
		}
		return null;
	}

	public Rotation getArm1Rotation()
	{
		return arm1Rotation;
	}
	
	public Rotation getArm2Rotation()
	{
		return arm2Rotation;
	}

	public ILineInterface getArm1ILine()
	{
		return arm1ILine;
	}
	
	public ILineInterface getArm2ILine()
	{
		return arm2ILine;
	}

	public boolean isInvalid()
	{
		// Invalid when the entity has no WorksurfaceAngle or it differs from the option's.
		// Example: "90" on the entity and "45" on the option gives true.
		String s1 = getAttributeValueAsString("WorksurfaceAngle");
		String s2 = getCurrentOption().getAttributeValueAsString("WorksurfaceAngle");
		
		return(s1 == null || s1.equals(s2) == false);
	}
	
	public String getWorksurfaceIntersectionStyle()
	{
		String worksurfaceIntersectionStyle = getAttributeValueAsString("Worksurface_Intersection_Style");
		return(worksurfaceIntersectionStyle);
	}

	public String getReturnType()
	{
		return(getAttributeValueAsString("Return_Type"));

	}
	
	public void flipReturnType()
	{	
		// The comparison ignores case, and values other than the two hands are left alone. The
		// child corner is marked modified whenever the attribute exists, even if nothing was
		// flipped.
		Attribute attr = getAttributeObject("Return_Type");
		if (attr != null)
		{
			if(attr.getValueAsString().equalsIgnoreCase("Right Hand"))
					modifyAttributeValue("Return_Type", "Left Hand");
			else if(attr.getValueAsString().equalsIgnoreCase("LEft Hand"))
					modifyAttributeValue("Return_Type", "Right Hand");
			
			CornerWorksurfaceInterface cwsi = getChildCornerWorksurface();
			if (cwsi != null)
			{
				cwsi.setModified(true);	
			}
		}
	}

	public void changeRotation(float radians, Point3f center)
	{
		// Only forwards the rotation to the children; the arm rotations change through
		// changeArmRotation instead.
		Iterator itr = this.getClonedChildren();
		while(itr.hasNext())
		{
			EntityObject e = (EntityObject)itr.next();
			e.changeRotation(radians, center);
		}
	}
	
	public void changeArmRotation(float radians)
	{
		// Both arms turn by the same amount, so the angle between them stays the same.
		arm1Rotation = arm1Rotation.add(new Rotation(radians));
		arm2Rotation = arm2Rotation.add(new Rotation(radians));
	}
	
	public WorksurfaceSegment getAnotherArmSegment(WorksurfaceSegment seg)
	{
		WorksurfaceSegment anotherArm = null;
		// The other arm is chosen by comparing the segment's parent ILine by reference; null when
		// it belongs to neither arm.
		ILineInterface ili = seg.getMyParentILine();
		if(ili == arm1ILine)
			anotherArm = getArm2Segment();
		else if(ili == arm2ILine)
			anotherArm = getArm1Segment();
		return anotherArm;
	}


	public boolean isAvailableFor(SnapGuest sg)
	{
		// Only an intersection without a child corner accepts a snap guest.
		CornerWorksurfaceInterface corner = getChildCornerWorksurface();
		if (corner != null)
		{
			return(false);
		}
		else
		{
			return(true);
		}
	}

	public boolean doSnap(SnapGuest sg)
	{
		// Only a corner worksurface entity is accepted; it becomes a child and the intersection is
		// marked modified, and anything else prints a message and returns false.
		if (sg instanceof CornerWorksurfaceInterface)
		{
			if (sg instanceof EntityObject)
			{
				addToTree((EntityObject)sg);
				setModified(true);
				return(true);
			}
		}
		System.err.println("BasicWorksurfaceIntersection::doSnap -- unknow SnapGuest");
		return(false);
	}
	
	/**
	 * handlePreDelete
	 * Delete the suppressed worksurfaces over the segments associated
	 * with this intersection when the intersection itself
	 * is deleted.
	 */
	public void handlePreDelete()
	{
		// Suppressed arm worksurfaces are destroyed after the base handling. The suppression test
		// still needs the child corner to be present at this point.
		super.handlePreDelete();
		
		WorksurfaceSegment arm1Segment = this.getArm1Segment();
		if (arm1Segment != null && shouldSuppressWorksurface(arm1Segment))
		{		
			ILineWorksurfaceInterface ilwi = arm1Segment.getMyWorksurface();
			if (ilwi != null)
			{
				ilwi.destroy();
			}
		}
		
		WorksurfaceSegment arm2Segment = this.getArm2Segment();
		if (arm2Segment != null && shouldSuppressWorksurface(arm2Segment))
		{		
			ILineWorksurfaceInterface ilwi = arm2Segment.getMyWorksurface();
			if (ilwi != null)
			{
				ilwi.destroy();
			}
		}
	}
	
	/**
	 * checkSelection
	 */
	public void checkSelection()
	{
		// For a "Return" style the corner is deselected and the arm segments it does not suppress
		// are selected. Otherwise, when there is a corner, the suppressed arms are deselected and
		// the corner is selected.
		if (isSelected())
		{
			String style = this.getAttributeValueAsString("Worksurface_Intersection_Style");
			if ("Return".equalsIgnoreCase(style))
			{
				// remove any selection of corner, select the unsuppressed arms instead
				BasicCornerWorksurface bcwsi = (BasicCornerWorksurface)getChildByInterface(BasicCornerWorksurface.class);
				if (bcwsi != null)
				{
					bcwsi.setSelected(false);
				}
				
				WorksurfaceSegment arm1Segment = this.getArm1Segment();
				if (arm1Segment != null && shouldSuppressWorksurface(arm1Segment) == false)
					arm1Segment.setSelected(true);

				WorksurfaceSegment arm2Segment = this.getArm2Segment();
				if (arm2Segment != null && shouldSuppressWorksurface(arm2Segment) == false)
					arm2Segment.setSelected(true);
			}
			else
			{
				BasicCornerWorksurface bcwsi = (BasicCornerWorksurface)getChildByInterface(BasicCornerWorksurface.class);
				if (bcwsi != null)
				{
					// remove the selection of the wall arm if the pane is suppressed
					WorksurfaceSegment arm1Segment = this.getArm1Segment();
					if (arm1Segment != null && shouldSuppressWorksurface(arm1Segment))
						arm1Segment.setSelected(false);
						
					WorksurfaceSegment arm2Segment = this.getArm2Segment();
					if (arm2Segment != null && shouldSuppressWorksurface(arm2Segment))
						arm2Segment.setSelected(false);
						
					bcwsi.setSelected(true);
				}
			}
			
		}
	}

	public boolean removeWidthGripAtIntersectionBase()
	{
		// The inverse of is180WorksurfaceIntersection, using the same 0.001 rad tolerance around
		// π.
		return !MathUtilities.isSameFloat(getWorksurfaceAngle(), (float)Math.PI, 0.001f);
	}
	
	public boolean is180WorksurfaceIntersection()
	{
		return MathUtilities.isSameFloat(getWorksurfaceAngle(), (float)Math.PI, 0.001f);
	}
	
	/**
	 * getDepthGripOffsetFactor
	 */
	public float getDepthGripOffsetFactor(WorksurfaceSegment seg)
	{
		// 0.5 at a straight intersection; otherwise 0.25 for arm 1's segment and 0.75 for any
		// other segment.
		if (is180WorksurfaceIntersection())
			return 0.5f;
		if (this.getArm1Segment() == seg)
			return 0.25f;
		return 0.75f;
	}

	public void cutFromTree2D()
	{
		super.cutFromTree2D();
		tSpanGrip.cutFromTree2D();
	}
	
	public void destroy3D()
	{
		super.destroy3D();
		tSpanGrip.destroy3D();
	}

	/**
	 * Builds a new list on each call that holds only the T-span grip.
	 */
	public List<BasicAttributeGrip> getGrips()
	{
		List<BasicAttributeGrip> grips = new LinkedList<BasicAttributeGrip>();
		grips.add(tSpanGrip);
		return grips;
	}
	
	/**
	 * setSelected
	 */
	public void setSelected(boolean selected, Solution solution)
	{
		// Selecting also selects the child corner, and selects the grip only when the corner is
		// panel mounted. Deselecting always deselects the grip, even without a corner.
		super.setSelected(selected, solution);
		if (selected)
		{
			CornerWorksurfaceInterface cwsi = getChildCornerWorksurface();
			if (cwsi != null)
			{
				if (cwsi.isSelected() == false)
					cwsi.setSelected(selected, solution);
				
				if (cwsi.isPanelMounted())
					tSpanGrip.setSelected(selected);
			}
		}
		else
		{
			CornerWorksurfaceInterface cwsi = getChildCornerWorksurface();
			if (cwsi != null && cwsi.isSelected())
			{
				cwsi.setSelected(selected, solution);
			}
			tSpanGrip.setSelected(selected);
		}
	}
	
	public void setupGripPainters()
	{
		// The grip is bound to this entity with index 0; getAttributeMap and updateGrips recognise
		// it by equals.
		tSpanGrip = new RelativeAttributeGrip(this, 0);
	}
	
	public SortedSet<AttributeGripPoint> getAttributeMap(BasicAttributeGrip grip)
	{
		// Returns points only for the T-span grip at a straight intersection. Each value gets a
		// cloned attribute, so the current value is unchanged; "Span Post" has weight 1 at x -2,
		// and any other value has weight 2 at x 2, with y -5 and z 30.
		SortedSet<AttributeGripPoint> map = new TreeSet<AttributeGripPoint>();
		if (grip.equals(tSpanGrip) && is180WorksurfaceIntersection())
		{
			for (String possibleValue : IndicatorUtilities.getPossibleAttributeValuesConsideringHigherPriorities(
					"CornerWorksurface180Type", this, null, getPossibleOptions()))
			{
				Attribute a = getAttributeObject("CornerWorksurface180Type");
				if (a != null)
				{
					Attribute newAttr = (Attribute)a.clone();
					newAttr.setCurrentValueAsString(possibleValue);
					AttributeGripPoint bagp = new AttributeGripPoint(newAttr);
					bagp.setWeight("Span Post".equals(possibleValue) ? 1 : 2);
					bagp.setPoint(new Point3f("Span Post".equals(possibleValue) ? -2.0f : 2.0f, -5.0f, 30.0f));
					map.add(bagp);
				}
			}
		}
		return map;
	}

	public void updateGrips(BasicAttributeGrip grip)
	{
		// A null grip means every grip of this entity should be refreshed.
		if (grip == null || grip.equals(tSpanGrip))
		{
			Attribute a = getAttributeObject(
					"CornerWorksurface180Type");
			if (a != null)
			{
				AttributeGripPoint bagp = new AttributeGripPoint(a);
				tSpanGrip.updateGrip(bagp);
				
				tSpanGrip.setAnchorLocation(new Point3f(0, -5.0f, 30));
								
				float yOffset = -5.0f;
				float xOffset = 2.0f;
				float zOffset = 30.0f;
								
				// The grip sits at the same spot that getAttributeMap gives the current value: x
				// is -2 for "Span Post" and 2 otherwise.
				xOffset = "Span Post".equals(a.getValueAsString()) ? -2.0f : 2.0f;
				
				tSpanGrip.setLocation(new Point3f(
						xOffset, 
						yOffset, 
						zOffset));
			}
		}
	}

	/**
	 * wantsToBeSelectedFrom
	 */
	public boolean wantsToBeSelectedFrom(WorksurfaceSegment segment)
	{
		// True only at a straight intersection whose CornerWorksurface180Type is "Regular".
		if (is180WorksurfaceIntersection() && "Regular".equals(getAttributeValueAsString("CornerWorksurface180Type")))
		{
			return true;
		}
		return false;
	}


	public void mirrorArms(Mirror mirror)
	{
		// swap the arms but mirror their rotation in isolation. Then restore relative position of arms.

		Rotation mirrorArm1Rotation = mirror.getMirrorRotation(arm1Rotation);
		Rotation mirrorArm2Rotation = mirror.getMirrorRotation(arm2Rotation);

		// if the mirror flips both axes, the arms are not swapped.
		if (mirror instanceof XYMirror && ((XYMirror)mirror).isMirrorX() && ((XYMirror)mirror).isMirrorY())
		{
			arm1Rotation = mirrorArm1Rotation;
			arm2Rotation = mirrorArm2Rotation;
		}
		else
		{
			arm1Rotation = mirrorArm2Rotation;
			arm2Rotation = mirrorArm1Rotation;
			
			ILineInterface temp = arm1ILine;
			arm1ILine = arm2ILine;
			arm2ILine = temp;
			flipHand();
			flipTSpan();
			flipReturnType();
		}

		// either way, the corner is going to need to be rebuilt.
		CornerWorksurfaceInterface cwsi = getChildCornerWorksurface();
		// In both branches the child corner is told about the flip.
		if (cwsi != null)
			cwsi.handleFlip();
	}
	
	private void flipTSpan()
	{
		// Only "Right" and "Left" are swapped, ignoring case; a flipped value is marked confirmed
		// and user-edited, and other values are left alone.
		String tSpanDirection = getAttributeValueAsString("TSpan_Side");
		if (tSpanDirection != null)
		{
			boolean adjustedValue = false;
			if ("Right".equalsIgnoreCase(tSpanDirection))
			{
				createNewAttribute("TSpan_Side", "Left");
				adjustedValue = true;
			}
			else if ("Left".equalsIgnoreCase(tSpanDirection))
			{
				createNewAttribute("TSpan_Side", "Right");
				adjustedValue = true;
			}
			if (adjustedValue)
			{
				Attribute a = getAttributeObject("TSpan_Side");
				a.setAlreadyConfirmed(true);
				a.setEditedByUser(true);
			}
		}
	}
	
	private void flipHand()
	{
		// Swaps Hand the same way flipTSpan swaps TSpan_Side and marks the new value confirmed and
		// user-edited.
		String hand = getAttributeValueAsString("Hand");
		if (hand != null)
		{
			boolean adjustedValue = false;
			if ("Right".equalsIgnoreCase(hand))
			{
				createNewAttribute("Hand", "Left");
				adjustedValue = true;
			}
			else if ("Left".equalsIgnoreCase(hand))
			{
				createNewAttribute("Hand", "Right");
				adjustedValue = true;
			}
			if (adjustedValue)
			{
				Attribute a = getAttributeObject("Hand");
				a.setAlreadyConfirmed(true);
				a.setEditedByUser(true);
			}
		}
	}

	public void setSwitchingReturnTypeFromAttributeEditor(boolean value) {
		switchingReturnTypeFromAttributeEditor = value;
	}
	public boolean isSwitchingReturnTypeFromAttributeEditor() {
		return switchingReturnTypeFromAttributeEditor;
	}
	
	public void handleAttributeChange(String attributeID, String value) {
		// The flag is raised only when the new Return_Type is non-null and differs from the
		// current one; this method never lowers it.
		if ("Return_Type".equals(attributeID)) {
			String currentReturnType = getReturnType();
			if (value != null && currentReturnType != null && !value.equals(currentReturnType)) {
				setSwitchingReturnTypeFromAttributeEditor(true);
			}
		}
	}
	
	public boolean readyForStyleCheck() {
		// Not ready when the style is reflective, inherits, and differs from the default found by
		// looking upward from this entity; the vector passed in starts with this entity.
		Attribute styleA = getAttributeObject("Worksurface_Intersection_Style");
		
		if (styleA != null && isReflectiveAttribute(styleA) && styleA.isLikeToInherit()) {
			Vector emptyV = new Vector();
			emptyV.add(this);
			Attribute ancestorA = findDefaultValueLookingUp(styleA, emptyV, this);
			
			if (ancestorA != null) {
				String curStyleValue = styleA.getValueAsString();
				String ancStyleValue = ancestorA.getValueAsString();
				if (curStyleValue != null && ancStyleValue != null && !curStyleValue.equals(ancStyleValue)) {
					return false;
				}
			}
		}
		
		return true;
	}
	
	/**
	 * getSupressedWorksurfaces
	 */
	public Collection<WorksurfaceSegment> getSupressedWorksurfaces()
	{
		// Holds up to two segments, arm 1's first, for the arms whose worksurface the child corner
		// suppresses.
		Collection<WorksurfaceSegment> v = new Vector<WorksurfaceSegment>();
		WorksurfaceSegment arm1Segment = this.getArm1Segment();
		if (arm1Segment != null && shouldSuppressWorksurface(arm1Segment))
			v.add(arm1Segment);
						
		WorksurfaceSegment arm2Segment = this.getArm2Segment();
		if (arm2Segment != null && shouldSuppressWorksurface(arm2Segment))
			v.add(arm2Segment);
		
		return v;
	}

	/**
	 * applyChangesFromEditor
	 */
	public void applyChangesFromEditor(String attrID, PossibleValue possVal, Collection<PossibleValue> linkedPossVals, Collection<String> valueTypes, String category)
	{
		// The same editor change is then applied to each suppressed arm segment that is an entity,
		// keeping it in step with the intersection.
		super.applyChangesFromEditor(attrID, possVal, linkedPossVals, valueTypes, category);
		
		for (Iterator<WorksurfaceSegment> iter = this.getSupressedWorksurfaces().iterator(); iter.hasNext();)
		{
			WorksurfaceSegment wss = iter.next();
			
			if (wss instanceof EntityObject)
			{
				((EntityObject)wss).applyChangesFromEditor(attrID, possVal, linkedPossVals, valueTypes, category);
			}
		}
	}
	
	/**
	 * getPropertyEditorCategoryDefault
	 */
	public String getPropertyEditorCategoryDefault()
	{
		return("Worksurfaces");
	}
	
	/**
	 * getWorksurfaceDefaultHeight
	 * @return the WorksurfaceDefaultHeight attribute, or 28 if it is not set
	 */
	public float getWorksurfaceDefaultHeight()
	{
		// A value that is not numeric makes Float.parseFloat throw NumberFormatException; a
		// missing attribute gives 28.
		String heightStr = getAttributeValueAsString("WorksurfaceDefaultHeight");
		if (heightStr != null)
		{
			return Float.parseFloat(heightStr);
		}
		return 28.0f;
	}
	
	/**
	 * getWorksurfaceASEHeight
	 * @return the WorksurfaceASEHeight attribute, or 28 if it is not set
	 */
	public float getWorksurfaceASEHeight()
	{
		// Same parsing and default of 28 as getWorksurfaceDefaultHeight, read from
		// WorksurfaceASEHeight.
		String heightStr = getAttributeValueAsString("WorksurfaceASEHeight");
		if (heightStr != null)
		{
			return Float.parseFloat(heightStr);
		}
		return 28.0f;
	}
}
