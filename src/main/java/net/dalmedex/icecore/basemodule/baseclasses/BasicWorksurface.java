/*
 * Models a worksurface that hangs below a worksurface segment in the entity tree. It takes its
 * size from its width and depth attributes and computes the named points and rotations used to
 * place supports, columns, modesty panels and snap targets. It draws itself in 2D, 3D and CAD
 * views together with three depth grips. solve() records the enclosing line's type and rotation,
 * runs the base solve, resets depths to the option's values when the entity was modified, and
 * keeps its selection in step with the segment. The grips offer depth values that are cached in
 * static maps keyed by compileAttributeMapKey. A suppressed or invalid surface is drawn only as a
 * placeholder and is left out of quoting, reports, dimensions and collision checks.
 */
package net.dalmedex.icecore.basemodule.baseclasses;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DCubeNode;
import net.lanmerex.icebox.canvas2d.Ice2DEntityProxyNode;
import net.lanmerex.icebox.canvas2d.Ice2DShapeNode;
import net.lanmerex.icebox.canvas2d.Render2D;
import net.lanmerex.icebox.ice3dviewer.IceMaterial;
import net.lanmerex.icecad.cadtree.ICadBlockNode;
import net.lanmerex.icecad.cadtree.ICadLayerTreeNode;
import net.lanmerex.icecad.cadtree.ICadTreeNode;
import net.lanmerex.icelib.main.AutoDimensionable;
import net.lanmerex.icelib.main.ChildSolver;
import net.lanmerex.icelib.main.ElevationEntity;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.ILinePaintable;
import net.lanmerex.icelib.main.IceDimensionUpdater;
import net.lanmerex.icelib.main.MaterialEntity;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Priority;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.BooleanAttribute;
import net.lanmerex.icelib.main.attributes.StringAttribute;
import net.lanmerex.icelib.main.attributes.TransformAttribute;
import net.lanmerex.icelib.main.attributes.proxy.OptionAttributeProxy;
import net.lanmerex.icelib.main.snapping.simple.SimpleSnapTargetCollection;
import net.lanmerex.icelib.report.Report;
import net.lanmerex.icelib.warnings.WarningReason0140;
import net.lanmerex.icelib.warnings.WarningReason0171;
import net.lanmerex.icelib.warnings.WarningReason0196;
import net.lanmerex.menus.Menus;
import net.lanmerex.utilities.EnumerationIterator;
import net.lanmerex.utilities.GuiUtilities;
import net.lanmerex.utilities.ILineTypicalGenerator;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.NoDuplicateVector;
import net.lanmerex.utilities.Ray;
import net.lanmerex.utilities.SelectionUtilities;
import net.lanmerex.utilities.SortedCollection;
import net.lanmerex.utilities.Utility3D;
import net.lanmerex.utilities.VectorUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.grips.AttributeGripPoint;
import net.dalmedex.icecore.basemodule.baseclasses.grips.BasicAttributeGrip;
import net.dalmedex.icecore.basemodule.baseclasses.grips.BasicAttributeGrippable;
import net.dalmedex.icecore.basemodule.baseclasses.grips.RelativeAttributeGrip;
import net.dalmedex.icecore.basemodule.baseclasses.seating.BasicChair;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.BoxPainter;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.IndicatorUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.Rotation;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.SelectionGroup;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.SimpleLinearItem;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.WorksurfaceSelectionHandler;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSupportContainer;
import net.dalmedex.icecore.basemodule.interfaces.GeneralIntersectionInterface;
import net.dalmedex.icecore.basemodule.interfaces.ILineInterface;
import net.dalmedex.icecore.basemodule.interfaces.ILineSide;
import net.dalmedex.icecore.basemodule.interfaces.ILineTypicalInterface;
import net.dalmedex.icecore.basemodule.interfaces.ILineWorksurfaceInterface;
import net.dalmedex.icecore.basemodule.interfaces.SegmentBase;
import net.dalmedex.icecore.basemodule.interfaces.SubILineBaseInterface;
import net.dalmedex.icecore.basemodule.interfaces.SubILineOverheadInterface;
import net.dalmedex.icecore.basemodule.interfaces.SubILineWorksurfaceInterface;
import net.dalmedex.icecore.basemodule.interfaces.SupportEntityInterface;
import net.dalmedex.icecore.basemodule.interfaces.SupportTrigger;
import net.dalmedex.icecore.basemodule.interfaces.WorksurfaceInterface;
import net.dalmedex.icecore.basemodule.interfaces.WorksurfaceIntersection;
import net.dalmedex.icecore.basemodule.interfaces.WorksurfaceSegment;
import net.dalmedex.icecore.basemodule.interfaces.WorksurfaceSupport;
import net.dalmedex.icecore.basemodule.triggersystem.EntitySolveManager;
import net.dalmedex.icecore.basemodule.triggersystem.TriggerInterface;
import net.dalmedex.icecore.basemodule.triggersystem.TriggerSpace;
import net.dalmedex.icecore.basemodule.util.FinishMapping;
import net.dalmedex.icecore.basemodule.util.HardCodeMode;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.tree.CadLayer;
import net.dalmedex.icecore.icecad.ice.tree.IceCadCompositeBlock;
import net.dalmedex.icecore.icecad.ice.tree.IceCadLayer;
import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;

import org.apache.log4j.Logger;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.PolygonAttributes;
import org.xith3d.scenegraph.Shape3D;

/**
 * Most lookups walk up the parent chain to the nearest segment, sub-line or line, and return a
 * neutral value (null, false, zero or a base-class result) when no such ancestor exists. Callers
 * must allow for a detached worksurface.
 */
public class BasicWorksurface extends AbstractBaseWorksurface implements ILineWorksurfaceInterface, BasicAttributeGrippable, ILineTypicalInterface
{
	private static Logger logger = Logger.getLogger(BasicWorksurface.class);

	/**
	 * Type of the enclosing line, captured by setVariables during solve and copied by buildClone.
	 * cutOrCopy does nothing while it is null, and buildValidStructure dereferences it, so at
	 * least one solve under a line must happen before cutting.
	 */
	private TypeObject iLineType = null;
	/**
	 * Grip that edits both depths at once: each candidate in getAttributeMap sets DepthA and
	 * DepthB to the same value. It is the only grip drawn while the surface is suppressed.
	 */
	protected BasicAttributeGrip depthGrip;
	/**
	 * Edits DepthA alone. It sits at DEPTH_GRIP_OFFSET_FACTOR of the width from the left end,
	 * while depthBGrip sits the same fraction from the right end.
	 */
	protected BasicAttributeGrip depthAGrip;
	protected BasicAttributeGrip depthBGrip;
	/**
	 * World rotation of the enclosing line, recorded by setVariables and carried into clones by
	 * buildClone.
	 */
	private float iLineRotation = 0.0f;
	/**
	 * Placeholder box that is created lazily the first time an invalid surface is drawn in 2D or
	 * CAD. It is reused afterwards, and the draw, cut and destroy methods all remove it when
	 * present.
	 */
	private BoxPainter invalidSizeWorksufaceNode = null;
	private WorksurfaceSelectionHandler selectionHandler = new WorksurfaceSelectionHandler(this);

	/**
	 * Named scales are registered before any calculate pass reads them. The grips are built here,
	 * so every method that touches the three grip fields can rely on them being non-null once
	 * construction is done.
	 */
	public BasicWorksurface(String world_ID, TypeObject current_type, OptionObject current_option)
	{
		super(world_ID, current_type, current_option);
		
		selectedColor = Color.RED;
		setUpNamedScales();
		setupGripPainters();
	}
	
	/**
	 * Builds three relative grips on this entity, each with its own link ID. Calling this again
	 * replaces the grip objects held in the fields.
	 */
	public void setupGripPainters()
	{
		depthGrip = new RelativeAttributeGrip(this, 2);
		depthGrip.setLinkID((byte) 100);
		
		depthAGrip = new RelativeAttributeGrip(this, 2);
		depthAGrip.setLinkID((byte) 101);
		
		depthBGrip = new RelativeAttributeGrip(this, 2);
		depthBGrip.setLinkID((byte) 102);
	}

	/**
	 * Adds the captured line type and rotation to the base copy. Grips are not copied because the
	 * target's own constructor has already built fresh ones.
	 */
	public BasicWorksurface buildClone(BasicWorksurface f_cloned_entity)
	{
		super.buildClone(f_cloned_entity);
		f_cloned_entity.iLineType = this.iLineType;
		f_cloned_entity.iLineRotation = this.iLineRotation;

		return f_cloned_entity;
	}

	/**
	 * Adds nothing beyond the base class, because this class keeps no extra state for this kind of
	 * copy.
	 */
	public BasicWorksurface buildClone2(BasicWorksurface f_cloned_entity)
	{
		super.buildClone2(f_cloned_entity);
		return f_cloned_entity;
	}
	
	/**
	 * Routes through buildClone so that the copy keeps iLineType. The non-permanent path of
	 * addToCutSolution needs it when it calls buildValidStructure on the clone.
	 */
	public Object clone()
	{
		return buildClone(new BasicWorksurface(getId(), currentType, currentOption));
	}

	public EntityObject buildFrameClone(BasicWorksurface f_cloned_entity, EntityObject bfcPanel)
	{
		super.buildFrameClone(f_cloned_entity, bfcPanel);

		return f_cloned_entity;
	}
	
	/**
	 * X comes from the width attribute and Y from the larger depth. When Y moves by more than 0.1,
	 * for example from 24 to 30, a parent BasicWorksurfaceSegment is recalculated so it follows
	 * the new depth. A move from 24 to 24.05 does not trigger this.
	 */
	protected void calculateDimensions()
	{
		this.setXDimension(getWorksurfaceWidth());
		float yDim = getYDimension();
		this.setYDimension(getLargerDepth());
		if (!MathUtilities.isSameFloat(yDim, getYDimension(), .1f))
		{
			EntityObject parent = getParentEntity();
			if (parent != null && parent instanceof BasicWorksurfaceSegment)
			{
				((BasicWorksurfaceSegment)parent).calculate();
			}
		}
		
		// Z is copied from the segment, so a detached surface keeps whatever Z it had before.
		WorksurfaceSegment segment = getSegment();
		if (segment != null)
		{
			setZDimension(segment.getZDimension());
		}
	}
	
	/**
	 * A "Worksurface_Depth" attribute wins outright when present. Otherwise the larger of DepthA
	 * and DepthB is used: A=24 and B=30 gives 30, and a tie returns A. Both helpers read 0 when
	 * their key is absent, so a surface with no depth attributes returns 0. A non-numeric
	 * Worksurface_Depth throws here, because nothing catches the parse.
	 */
	public float getLargerDepth()
	{
		float depth = 0f;
		
		String depthStr = this.getAttributeValueAsString("Worksurface_Depth");
		if (depthStr != null)
		{
			depth = Float.parseFloat(depthStr);
		}
		else
		{
			float leftDepth = this.getWorksurfaceDepthA();
			float rightDepth = this.getWorksurfaceDepthB();
			if (rightDepth > leftDepth)
			{
				depth = rightDepth;
			}
			else
			{
				depth = leftDepth;
			}
		}
		return depth;
	}

	/**
	 * The attribute is requested under both width keys in one call. A missing attribute or a null
	 * value leaves the width at 0 and writes a debug line instead of failing.
	 */
	public float getWorksurfaceWidth()
	{
		float width = 0.0F;
		Attribute attribute = getAttributeObject("Worksurface_Width", "Worksurface_WidthA");
		
		if (attribute != null)
		{
			String value = attribute.getValueAsString();
			if (value != null)
			{
				width = Float.parseFloat(value);
			}
			else
			{
				logger.debug("Automatically Generated Exception Log(BasicWorksurface.java,266)[Option(" + this.getCurrentOption() + ") missing Worksurface_WidthA]");
			}
		}
		else
		{
			logger.debug("Automatically Generated Exception Log(BasicWorksurface.java,266)[Option(" + this.getCurrentOption() + ") missing Worksurface_WidthA]");
		}
		return width;
	}	
	
	/**
	 * Returns 0 when the key is absent. A value that cannot be parsed is logged and also gives 0,
	 * because retVal is still at its initial value.
	 */
	public float getWorksurfaceWidthB()
    {
          float retVal = 0f;
          try
          {
                if (!containsAttributeKey("Worksurface_WidthB"))
                {
                      return 0.0f;
                }
                retVal = Float.parseFloat(getAttributeValueAsString("Worksurface_WidthB"));
          }
          catch (Exception ex)
          {
                logger.error("Automatically Generated Exception Log(BasicWorksurface.java,296)[" + ex.getClass() + "]: " + ex.getMessage());
                ex.printStackTrace();
          }
          return retVal;
    }
    
    /**
     * The node is added to the tree before it is sized to the bounding cube. Its normal and
     * selected colours are both red, so selecting it does not change its look. Each call replaces
     * the inherited selectionCubeNode field.
     */
    public void drawSelectionCubeNode(Ice2DContainer cadTree, String cadTreeNodeName, Matrix4f initialPosForProxy)
	{
    	selectionCubeNode = new Ice2DCubeNode(cadTreeNodeName, this, initialPosForProxy);
		cadTree.add(selectionCubeNode);
		selectionCubeNode.setSize(this.getBoundingCube());
		selectionCubeNode.setColor(Color.RED);
		selectionCubeNode.setSelectedColor(Color.RED);
	}
	
	
	/**
	 * Same contract as getWorksurfaceWidthB: 0 when the key is absent or the value cannot be
	 * parsed, with parse errors logged.
	 */
	public float getWorksurfaceDepthB()
	{
		float retVal = 0f;
		try
		{
			if (!containsAttributeKey("Worksurface_DepthB"))
			{
				return 0.0f;
			}
			retVal = Float.parseFloat(getAttributeValueAsString("Worksurface_DepthB"));
		}
		catch (Exception ex)
		{
			logger.error("Automatically Generated Exception Log(BasicWorksurface.java,330)[" + ex.getClass() + "]: " + ex.getMessage());
			ex.printStackTrace();
		}
		return retVal;
	}
	
	/**
	 * Copies the value of one depth attribute onto the other. On side B the requested key is
	 * swapped first, in line with calculateSpace turning B-side surfaces by pi. For example, key
	 * DepthA on side B makes DepthB the source and DepthA the target. Any key other than DepthA is
	 * treated as DepthB. Nothing changes if either attribute is missing.
	 */
	public void normalizeDepth(String normalToDepthKey, ILineSide side)
	{
		String changedKey = "";
		logger.debug(getSide());
		if (side == ILineSide.B)
		{
			if (normalToDepthKey.equals("Worksurface_DepthA"))
			{
				normalToDepthKey = "Worksurface_DepthB";
			}
			else 
			{
				normalToDepthKey = "Worksurface_DepthA";
			}
		}
		
		if (normalToDepthKey.equals("Worksurface_DepthA"))
		{
			changedKey = "Worksurface_DepthB";
		}
		else 
		{
			changedKey = "Worksurface_DepthA";
		}
		
		Attribute normalToDepth = this.getAttributeObject(normalToDepthKey);
		Attribute changedDepth = this.getAttributeObject(changedKey);
		
		if (normalToDepth != null && changedDepth != null)
		{
			changedDepth.setCurrentValueAsString(normalToDepth.getValueAsString());
		}
	}
	
	/**
	 * On side B the rotation is pi and the base point moves to the far end, at x equal to the X
	 * dimension (60 for a 60-wide surface). On side A the surface sits at the origin with no
	 * rotation. A null side, meaning no sub-line ancestor, leaves the placement untouched.
	 */
	private void calculateSpace()
	{
		if (this.getSide() == ILineSide.B)
		{
			this.setRotation((float)Math.PI);
			Point3f prevPoint = new Point3f();
			if (prevPoint != null)
			{
				this.setBasePoint(prevPoint.x + this.getXDimension(), prevPoint.y, prevPoint.z);
			}
		}
		else if (this.getSide() == ILineSide.A)
		{
			this.setRotation(0);
			this.setBasePoint(new Point3f());
		}
	}

	/**
	 * Placement runs first so that the auto-dimension step, which runs only for AutoDimensionable
	 * subclasses, sees the final rotation and base point.
	 */
	public void calculateLocalSpace()
	{
		calculateSpace();		
		if (this instanceof AutoDimensionable)
		{
			((AutoDimensionable)this).calculateAutoDimension();
		}
	}

	/**
	 * Returns the nearest WorksurfaceSegment ancestor, which need not be the direct parent, or
	 * null when there is none. Dimensions, validity, suppression, side-specific named points and
	 * selection all depend on this lookup.
	 */
	public WorksurfaceSegment getSegment()
	{
		EntityObject parent  = getParentEntity();
		while (parent != null)
		{
			if (parent instanceof WorksurfaceSegment)
			{
				return (WorksurfaceSegment)parent;
			}
			
			parent = parent.getParentEntity();
		}
		
		return null;
	}
	
	/**
	 * Replaces the base centre. The back edge lies on y=0 and the surface extends toward negative
	 * y. For a 60 by 30 surface at height 29 with Z 1, the centre is (30, -15, 29.5).
	 */
	protected void calculateGeometricCenter()
	{
		super.calculateGeometricCenter();
		setGeometricCenterPointLocal(new Point3f((getXDimension()*.5f), -(getYDimension()*.5f), getWorksurfaceHeight() + (getZDimension()*.5f)));
	}

	/**
	 * Registers both scales in the constructor so that calculateNamedScales can fetch and set them
	 * in place.
	 */
	protected void setUpNamedScales()
	{
		addNamedScale("SVG_Scale", new Vector3f());
		addNamedScale("ASE_Scale", new Vector3f());
	}
	
	/**
	 * Scale x is 1.5/72 of the X dimension and scale y is 1.5/36 of the Y dimension, so a 72 by 36
	 * surface gets 1.5 in both directions. Both named scales receive identical values.
	 */
	protected void calculateNamedScales()
    {
	    super.calculateNamedScales();
	    
	    getNamedScaleLocal("SVG_Scale").set((1.5f/72.0f)*getXDimension(), (1.5f/36.0f)*getYDimension(), 1.0f);
	    getNamedScaleLocal("ASE_Scale").set((1.5f/72.0f)*getXDimension(), (1.5f/36.0f)*getYDimension(), 1.0f);
    }
	
	public void solve()
	{
		// The modesty panel group's option is taken before solving, so a change made during the
		// solve can be detected at the end.
		OptionObject currentOption = null;
		BasicModestyPanelGroup mp = getModestyPanelGroup();
		if (mp != null)
		{
			currentOption = mp.getCurrentOption();			
		}
		
		// Captures the enclosing line's type and rotation first, so that clone and cut operations
		// made after this solve have them.
		setVariables();
		// Read before super.solve so that the decision to reset depths depends on the state from
		// before solving.
		boolean wasModified = isModified();
		
		super.solve();
		
		if (wasModified)
		{
			validateDepth();
		}

		// A selected surface reruns handleSelect in non-selecting mode, which reapplies its
		// selection group through scroll select. An unselected surface clears the segment's
		// selection. Suppressed segments are left alone.
		WorksurfaceSegment segment = getSegment();
		if (segment != null && !segment.isSuppressed())
		{
			if (isSelected())
			{
				handleSelect(false, false, false);
			}
			else
			{
				segment.setSelected(false);
			}
		}
		
		if (mp != null)
		{
			// When the modesty panel group changed its option during this solve, the surface and
			// its support heights are marked modified and queued for another solve, so supports
			// follow the new panel option. Without a solve manager nothing is queued.
			if (currentOption != mp.getCurrentOption())
			{
				// if the modesty panel group's sub-option has changed then 
				// the supports must change also;
				EntitySolveManager solveManager = getSolveManager();
				if (solveManager != null)
				{
					setModified(true);
					setSupportHeightEntitiesModified(true);
					solveManager.addEntityToSolve(this);
				}
			}
		}
	}
	
	/**
	 * Grips are repositioned first, with null meaning all grips, so that the base after-solve work
	 * sees current grip positions.
	 */
	public void afterSolve(Collection<EntityObject> entitiesAdded)
	{
		updateGrips(null);
		super.afterSolve(entitiesAdded);
	}

	/**
	 * Resets each depth to the current option's value when both are present and differ. For
	 * example, an option value of "24" and an instance value of "30" set the instance back to
	 * "24". solve calls this only when the entity was modified, so on such a solve the depths end
	 * up at the option's values.
	 */
	private final void validateDepth()
	{
		String currentData = getAttributeValueAsString("Worksurface_DepthA");
		OptionObject currentOption = getCurrentOption();
		String defaultData = currentOption.getAttributeValueAsString("Worksurface_DepthA");
		
		if (currentData != null && defaultData != null && !currentData.equals(defaultData))
		{
			modifyAttributeValue("Worksurface_DepthA", defaultData);
		}
		
		currentData = getAttributeValueAsString("Worksurface_DepthB");
		defaultData = getCurrentOption().getAttributeValueAsString("Worksurface_DepthB");
		
		if (currentData != null && defaultData != null && !currentData.equals(defaultData))
		{
			modifyAttributeValue("Worksurface_DepthB", defaultData);
		}
	}

	/**
	 * After an option change the supports are reordered first, then the modesty panel location
	 * pointer is checked, then the panel side.
	 */
	protected void validateAfterModifyCurrentOptionAndValidateChildTypes()
	{
		super.validateAfterModifyCurrentOptionAndValidateChildTypes();
		
		validateSupportOrder();
		validateModestyPanelLocation();
		validateModestyPanelSide();
	}
	
	/**
	 * A multi-value option entry lists the allowed sides. The current side must be one of them, or
	 * it is replaced by the first one listed, and an empty list leaves it as it is. A single-value
	 * entry must match exactly. Nothing happens when the instance or the option lacks the
	 * attribute, or when there is no option.
	 */
	private void validateModestyPanelSide()
	{
		String currentData = getAttributeValueAsString("ModestyPanelSide");
		
		if (currentData != null)
		{
			OptionObject currentOption = getCurrentOption();
			if (currentOption != null)
			{
				String defaultData = currentOption.getAttributeValueAsString("ModestyPanelSide");
				if (defaultData != null)
				{
					if (OptionAttributeProxy.isMultiValueAttribute(defaultData))
					{
						Vector vec = OptionAttributeProxy.getIndicatorValuesForMultiValueAttribute(defaultData);
						if (!vec.contains(currentData))
						{
							Iterator iter = vec.iterator();
							if (iter.hasNext())
							{
								modifyAttributeValue("ModestyPanelSide", (String)iter.next());
							}
						}
					}
					else if (!currentData.equals(defaultData))
					{
						modifyAttributeValue("ModestyPanelSide", defaultData);
					}
				}
			}
		}		
	}

	/**
	 * Current_Modesty_Panel_Location holds the key of another attribute, which
	 * calculateLeftMPNamedPoint later reads. When the option has no attribute under that key, the
	 * pointer is reset to the option's default.
	 */
	protected void validateModestyPanelLocation()
	{		
		String attributeKey = getCurrentModestyPanelLocation();
		
		OptionObject currentOption = getCurrentOption();
		if (currentOption != null && !currentOption.containsAttributeKey(attributeKey))
		{
			String defaultData = currentOption.getAttributeValueAsString("Current_Modesty_Panel_Location");
			if (defaultData != null)
			{
				modifyAttributeValue("Current_Modesty_Panel_Location", defaultData);
			}
		}
	}
	
	/**
	 * A suppressed surface always counts as valid, so isInvalid and isSuppressed are never both
	 * true. Otherwise the Invalid_Worksurface flag rejects the surface, WidthA must equal the
	 * option's WidthA attribute as an object, and the length must match the segment's length.
	 */
	protected boolean isSizeValid()
	{
		if (isSuppressed())
		{
			return true;
		}
		
		//Take care of freestandings
		if ("true".equals(getAttributeValueAsString("Invalid_Worksurface")))
			return false;
		
		Attribute current = getAttributeObject("Worksurface_WidthA");
		Attribute original = getCurrentOption().getAttributeObject("Worksurface_WidthA");
		if (current != null && original != null)
		{
			if (!current.equals(original))
			{
				return false;
			}
		}
		
		return lengthMatchesSegmentLength();
	}

	/**
	 * Lengths must agree within 0.001. A surface without a segment is treated as not matching,
	 * which makes it invalid.
	 */
	private boolean lengthMatchesSegmentLength()
	{
		WorksurfaceSegment segment = getSegment();
		if (segment != null)
		{
			return MathUtilities.isSameFloat(segment.getLength(), this.getLength(), .001f);
		}
		
		return false;
	}
	
	/**
	 * True when any possible option of the current type has a WidthA within 0.001 of the given
	 * length. For example, 59.9995 matches an option value of "60". A non-numeric option value
	 * throws from parseFloat.
	 */
	public boolean isLengthValidForCurrentType(float currentLength)
	{
		TypeObject type = getCurrentType();
		if (type != null)
		{
			Vector options = type.getPossibleOptionVector();
			if (options != null)
			{
				Iterator iter = options.iterator();
				while (iter.hasNext())
				{
					OptionObject option = (OptionObject)iter.next();
					String value = option.getAttributeValueAsString("Worksurface_WidthA");
					if (value != null)
					{
						if (MathUtilities.isSameFloat(currentLength, Float.parseFloat(value), .001f))
						{
							return true;
						}
					}
				}
			}
		}
		
		return false;
	}

	/**
	 * Both width attributes are set from the segment before the base class chooses an option, so
	 * the option match uses the segment's width.
	 */
	public void modifyCurrentOption()
	{
		validateIndicators();
		super.modifyCurrentOption();
	}

	protected OptionObject getDefaultOptionForIndicatorSystem()
	{
		return getCurrentOption(); 
	}

	/**
	 * Adds two triggers, one at named point P6 with rotation Left_Support_Angle and one at P7 with
	 * Right_Support_Angle. Both come from calculateNamedPoints and calculateNamedRotations. When
	 * the base class returns null, a new list is used.
	 */
	protected Collection<TriggerInterface> getHACKTriggers()
	{
		Collection<TriggerInterface> triggers = super.getHACKTriggers();
		if (triggers  == null)
		{
			triggers = new Vector<TriggerInterface>();
		}
		
	    triggers.add(new TriggerSpace("Right_Worksurface", "P6", null, "Left_Support_Angle").createTrigger(this));
	    triggers.add(new TriggerSpace("Left_Worksurface", "P7", null, "Right_Support_Angle").createTrigger(this));
	    
	    return triggers;
	}

	/**
	 * Uses the type's stored list when it has one, and otherwise asks the type to build one.
	 */
	protected Priority[] getPriorityList()
	{
		Priority[] priorityList = getCurrentType().getPriorityList();
		if (priorityList == null)
		{
			priorityList = getCurrentType().createAttPriorityList();
		}

		return priorityList;
	}

	/**
	 * Both width keys receive the segment's X dimension, or "0" when there is no segment.
	 */
	protected void validateIndicators()
	{
		this.modifyAttributeValue("Worksurface_WidthA", getWorksurfaceWidthForIndicator());
		this.modifyAttributeValue("Worksurface_Width", getWorksurfaceWidthForIndicator());
	}

	
	/**
	 * Plain float concatenation, so an X of 60 gives "60.0". The depth variant below rounds
	 * instead, so 29.6 gives "30".
	 */
	protected String getWorksurfaceWidthForIndicator()
	{
		WorksurfaceSegment segment = getSegment();
		if (segment != null)
		{
			return segment.getXDimension() + "";
		}
		return "0";
	}
	
	protected String getWorksurfaceDepthForIndicator()
	{
		WorksurfaceSegment segment = getSegment();
		if (segment != null)
		{
			return Math.round(segment.getYDimension()) + "";
		}
		
		return "0";
	}
	
	/**
	 * Reaches the support container through the snap set, which getGeneralSnapSet finds via the
	 * segment when one exists. Returns null when there is no snap set.
	 */
	private GeneralSupportContainer getGeneralSupportContainer()
	{
		GeneralSnapSet snapSet = getGeneralSnapSet();
		if (snapSet != null)
		{
			return snapSet.getGeneralSupportContainer();
		}
		return null;
	}

	/**
	 * The side belongs to the nearest sub-line ancestor. Null means the surface is not under a
	 * sub-line, and calculateSpace and the side checks then treat it as neither A nor B.
	 */
	public ILineSide getSide()
	{
		SubILineBaseInterface myParentSubILine = getMyParentSubILine();
		if (myParentSubILine != null)
		{
			return myParentSubILine.getSide();
		}
		
		return null;
	}
	
	/**
	 * Stops at the first ancestor that is either a worksurface sub-line or an overhead sub-line,
	 * whichever comes first going up.
	 */
	public SubILineBaseInterface getMyParentSubILine()
	{
		EntityObject parent = getParentEntity();
		while (parent != null)
		{
			if (parent instanceof SubILineWorksurfaceInterface)
			{
				return (SubILineWorksurfaceInterface)parent;
			}
			else if (parent instanceof SubILineOverheadInterface)
			{
				return (SubILineOverheadInterface)parent;
			}
			
			parent = parent.getParentEntity();
		}		
		
		return null;
	}
	
	public void draw2DElevation(int dirtyIndex, Ice2DContainer cadTree, boolean initalElevationDraw, SolutionSetting solSettings)
	{
		// When suppressed or invalid, a dirty surface removes its own elevation and that of every
		// transformable descendant. The breadth-first walk starts at this entity, so it is reached
		// again in the loop.
		if (isSuppressedOrInvalid())
		{
			if (isDirty(dirtyIndex))
			{
				destroy2DElevation();
				Iterator iterator = new EnumerationIterator(breadthFirstEnumeration());
				while (iterator.hasNext())
				{
					Object obj = iterator.next();
					if (obj instanceof TransformableEntity)
					{
						((TransformableEntity)obj).destroy2DElevation();
					}
				}
			}
		}
		else
		{
			// The rectangle is drawn only in the elevation container for this surface's side.
			if (ILineSide.getIntSide(getSide()) == cadTree.getSide())
			{
				Matrix4f myMatrix = new Matrix4f();
				myMatrix.setIdentity();
				
				Matrix4f trans = new Matrix4f();
				trans.setIdentity();
				trans.setTranslation(new Vector3f(0, getWorksurfaceHeight(), 0));
				
				Matrix4f rotX = new Matrix4f();
				rotX.setIdentity();
				rotX.rotX((float)Math.PI/2);
				
				// The matrix is world times rotX times translation, so the translation applies
				// first in local space. A rotation of pi/2 about x maps local (0, h, 0) to (0, 0,
				// h), which lifts the width-by-thickness rectangle to the worksurface height.
				myMatrix.mul(this.getEntWorldSpaceMatrix());
				myMatrix.mul(rotX);
				myMatrix.mul(trans);
				
				super.draw2DElevation(dirtyIndex, cadTree, initalElevationDraw, solSettings);
				Rectangle2D.Float rect = new Rectangle2D.Float(0f, 0f, this.getWidth(), this.getThickness());
				Ice2DShapeNode icbNode1 = new Ice2DShapeNode("Worksurfaces", this, myMatrix, rect);
				icbNode1.setOutlined(false);
				icbNode1.setFillColor(Color.LIGHT_GRAY);
				icbNode1.setColor(Color.LIGHT_GRAY);
				cadTree.add(icbNode1);
			}
			super.draw2DElevation(dirtyIndex, cadTree, initalElevationDraw, solSettings);
		}
	}

	protected BufferedImage getElevationImage(Ice2DContainer container)
	{
		// A rotation of -pi/2 about x turns the width-by-Z rectangle into an upright elevation
		// shape placed one unit below the negative worksurface height.
		Matrix4f myMatrix = new Matrix4f();
		myMatrix.setIdentity();
		Matrix4f rotX = new Matrix4f();
		rotX.setIdentity();
		rotX.rotX((float)-Math.PI/2);
		
		myMatrix.mul(this.getEntWorldSpaceMatrix());
		myMatrix.mul(rotX);
		
		Rectangle2D.Float rect = new Rectangle2D.Float(0, -getWorksurfaceHeight() - 1, getXDimension(),  getZDimension());
		Ice2DShapeNode icbNode1 = new Ice2DShapeNode("Elevation Door Handle", this, myMatrix, rect);
		container.add(icbNode1);			
		
		BufferedImage image = null;
		IceMaterial iceMaterial = null;
		
		// The default material comes from the material key. Each model shape whose name contains
		// "_UV3" may then override it through its finish signature, and the last non-null result
		// is stored in the inherited myIceMaterial field. That field is written only with non-null
		// values, so a material from an earlier call can persist.
		Group model = get3DModel();
	    iceMaterial = getIceMaterial(getMaterialKey());
			
		Vector tmp = Utility3D.findShapesBySubstring(model, "_UV3", new Vector());
		
		if (tmp.size() > 0)
		{
			Iterator iter = tmp.iterator();
			while (iter.hasNext())
			{
				Shape3D loadedModelShape = (Shape3D) iter.next();
				String shapeName = loadedModelShape.getName();
				
				String finishSignatureKey = null;
				try
				{
					finishSignatureKey = Utility3D.getUV3FinishSignatureKeyFromShapeName(shapeName);
		
					if (finishSignatureKey != null)
					{
						iceMaterial = getIceMaterialElevation(finishSignatureKey);
					}
				}
				catch (Exception ex)
				{
					logger.error("Automatically Generated Exception Log(BasicWorksurface.java,1257)[" + ex.getClass() + "]: " + ex.getMessage());
					ex.printStackTrace();
				}
		
				if (iceMaterial != null)
				{
					myIceMaterial = iceMaterial;
				}
			}
		}
	    
	    // The texture image is taken from the container's cache, or created at 1 by 1 when it is
	    // not cached.
	    if (myIceMaterial != null)
	    {
	    	String textureMapPath = myIceMaterial.getTextureMapName();
			image = container.getBufferedImage(textureMapPath);
			if (image == null)
			{
				image = GuiUtilities.createNewElevationImage(container, textureMapPath, 1, 1, 0); 
			}
	    }
		
	    // As a fallback, the elevation picture file is loaded and added to the container's cache,
	    // so later calls find it there. Load errors are logged and leave the image null.
	    if (image == null)
	    {
	    	String elevPictureFilePath = getElevationBufferedImageFileName();
	    	if (elevPictureFilePath != null)
	    	{
	    		image = container.getBufferedImage(elevPictureFilePath);				
	    	}
			if (image == null && elevPictureFilePath != null)
			{
	    		try
	    		{
	    			image = GuiUtilities.createBufferedImage(elevPictureFilePath);
	    		}
	    		catch (Exception ex)
	    		{
					logger.debug("Automatically Generated Exception Log(BasicWorksurface.java,1302)[" + ex.getClass() + "]: " + ex.getMessage());
					logger.debug("Exception trying to create buffered image for: " + getOptionId());
					ex.printStackTrace();
	    		}
	    		
				if (image != null)
				{
					container.addBufferedImage(elevPictureFilePath, image);
				}
			}
	    }
	    return image;
	}

	/**
	 * Finish mappings from this entity's options are collected first. Each painted MaterialEntity
	 * found breadth-first appends its own mappings to the same list, so later entities are tested
	 * against a growing list.
	 */
	public IceMaterial getIceMaterialElevation(String finishSignatureKey)
	{
    	IceMaterial tempMat = null;
    	
    	MaterialEntity materialEntityNeedingCallback = null;
    	if(IceApp.TEXTURE_DEBUG)
    	{	
    		logger.debug(" TransformableEntity.getIceMaterial: Looking for finishSig: " + finishSignatureKey);
    	}
    	int count = 0;
    	
    	Vector options = new Vector();
    	Iterator optionsIter = this.getPossibleOptions().iterator();
    	while (optionsIter.hasNext())
    	{
    		OptionObject option = (OptionObject)optionsIter.next();
		    options.addAll(option.getFinishMapping());
    	}
    	
		Iterator breadthFirstIterator = getBreadthFirstEnumerationIterator();
		while (breadthFirstIterator.hasNext())
		{
			count++;
			
			EntityObject child = (EntityObject)breadthFirstIterator.next();
			String materialNotPainted = child.getAttributeValueAsString("Material_Not_Painted");
			
			if (!(child instanceof MaterialEntity))
			{
				continue;
			}
			
			MaterialEntity materialEntity = (MaterialEntity)child;
			materialEntityNeedingCallback = materialEntity;
			
			// The attribute is read again through the MaterialEntity view of the same child when
			// the first read gave null. An entity whose value is "true" in any case is skipped
			// entirely.
			if (materialNotPainted == null)
			{
				materialNotPainted = materialEntity.getAttributeValueAsString("Material_Not_Painted");
			}
				
			if (materialNotPainted == null || !(materialNotPainted.equalsIgnoreCase("true")))
			{
		    	optionsIter = materialEntity.getPossibleOptions().iterator();
		    	while (optionsIter.hasNext())
		    	{
		    		OptionObject option = (OptionObject)optionsIter.next();
				    options.addAll(option.getFinishMapping());
		    	}
				
		    	
				// With mappings present, the signature is matched as a whole-string regex against
				// each mapping's ase pattern and translated to that mapping's finish. The first
				// translated or raw key the entity accepts supplies its material. The break leaves
				// only the mapping loop, so a later entity in the walk can overwrite tempMat, and
				// the last matching entity wins.
				if (options != null && options.size() > 0)
				{
					Iterator optIter = options.iterator();
					while (optIter.hasNext())
					{
						String finishSignatureLocal = finishSignatureKey;
						FinishMapping mapping = (FinishMapping)optIter.next();
						if (finishSignatureKey.matches(mapping.getAse()))
						{
							finishSignatureLocal = mapping.getFinish();
						}
						if (materialEntity.matchesIDFromUV3(finishSignatureLocal))
						{
							tempMat = materialEntity.getMaterial();
							if(IceApp.TEXTURE_DEBUG)
							{	
								logger.debug("Got material " + tempMat.getMaterialName() + " from " + materialEntity.getOptionId() + " which belongs to " + materialEntity.getMaterialApplicableParent());
							}
							break;
						}
					}

					continue;
				}
				
				// Reached only when no mappings exist at all. Here the first entity that accepts
				// the raw signature ends the whole walk.
				if (materialEntity.matchesIDFromUV3(finishSignatureKey))
				{
					tempMat = materialEntity.getMaterial();
					if(IceApp.TEXTURE_DEBUG)
					{
						logger.debug("Got material " + tempMat.getMaterialName() + " from " + materialEntity.getOptionId() + " which belongs to " + materialEntity.getMaterialApplicableParent());	
					}
					break;
				}
			}
		}
		if(IceApp.TEXTURE_DEBUG)
		{
			logger.debug("Looked at " + count + " nodes, found material: " + tempMat);	
		}
		// When nothing matched, the last MaterialEntity seen is only reported in debug output, and
		// null is returned.
		if (tempMat == null && materialEntityNeedingCallback != null)
		{
			if(IceApp.TEXTURE_DEBUG)
			{
				logger.debug("No material found for " + finishSignatureKey + ". Using last materialEntity which was found: " + materialEntityNeedingCallback + " " + materialEntityNeedingCallback.getOptionId() + " which belongs to " + materialEntityNeedingCallback.getMaterialApplicableParent() + " and I am " + getOptionId());
			}
		}
		return tempMat;
	}

	/**
	 * Does nothing without a segment. Otherwise the surface's own group holds this surface, its
	 * segment and any "Return" style intersections, and overlapping entities come from the
	 * solution.
	 */
	public void handleSelect(boolean selecting, boolean deselectorOnly, boolean fromKey)
	{
		Solution solution = getSolution();
		WorksurfaceSegment segment = getSegment();
		if (segment != null)
		{
			SelectionGroup ownGroup = createOwnSelectionGroups()[0];

			Vector overLaps = solution.getOverLappingEntities();
			Vector selectedOtherObjects = new Vector();
			
			//deSelect objects that you have surroyd with out holding down selection keys;
			if (overLaps != null)
			{
				TransformableEntity key = null;
				// In non-selecting mode, selected descendants that no longer overlap are
				// deselected, except this surface and its segment. The loop breaks at once when
				// selecting.
				Iterator entitiesToDeselectIter = getBreadthFirstEnumerationIterator();
				while (entitiesToDeselectIter.hasNext())
				{
					if (selecting == true) 
					{
						break;
					}
					Object obj = entitiesToDeselectIter.next();
					if (obj instanceof TransformableEntity)
					{
						key = (TransformableEntity)obj;
						if (!key.isSelected())
						{
							continue;
						}
						
						if (!overLaps.contains(key))
						{
							if (!key.equals(this) && !key.equals(segment))
							{
								key.setSelected(false);
							}
						}
					}
				}
				// Structural entities (lines, overheads, segments and worksurfaces), along with
				// this surface and its segment, are removed. The remaining overlaps are the items
				// sitting on the surface, such as chairs.
				overLaps.remove(this);
				overLaps.remove(segment);
		
				TransformableEntity entity = null;
				Iterator iter = ((Collection)overLaps.clone()).iterator();
				while (iter.hasNext())
				{
					entity = (TransformableEntity)iter.next();
					if (entity instanceof BasicILine || entity instanceof BasicOverhead || entity instanceof BasicOverheadSegment 
							|| entity instanceof BasicWorksurfaceSegment || entity instanceof BasicWorksurface)
					{
						overLaps.remove(entity);
					}
					else if (entity.isSelected())
					{
						selectedOtherObjects.add(entity);					
					}
				}
			}

			// Example of repeated clicks on a surface with one chair: the first click selects the
			// own group, the second selects the chair as well because own is selected, the third
			// deselects the chair, and the fourth selects it again. With no overlaps, each click
			// toggles the own group.
			if (selecting)
			{
				//If there are overlapping entities select them all as part of one group
				if (overLaps != null && overLaps.size() > 0)
				{
					SelectionGroup[] selGroups = SelectionGroup.createGroupForEachEntity("AutoGeneretedGroups", SelectionUtilities.filterForSelectables(overLaps));
					boolean otherSelected = false;
					for (SelectionGroup selGroup : selGroups)
					{
						if (selGroup.isSelected())
						{
							otherSelected = true;
							break;
						}					
					}
					
					if (!ownGroup.isSelected() && !otherSelected)
					{
						ownGroup.setSelected(true);
					}
					else
					{
						for (SelectionGroup selGroup : selGroups)
						{
							selGroup.setSelected(!selGroup.isSelected());
						}
					}
				}
				else
				{
					ownGroup.setSelected(!ownGroup.isSelected());
				}
			}
			else if (overLaps != null && overLaps.size() > 0)
			{
				SelectionGroup[] selGroups = SelectionGroup.createGroupForEachEntity("AutoGeneretedGroups", SelectionUtilities.filterForSelectables(overLaps));
				
				SelectionUtilities.scrollSelect(solution, null, false, SelectionGroup.mergeArrays(new SelectionGroup[]{ownGroup}, selGroups));
			}			
			else
			{
				SelectionUtilities.scrollSelect(solution, null, false, ownGroup);
			}
		}
	}

	/**
	 * Returns an empty array without a segment. handleSelect reads index 0 only after checking for
	 * a segment, so it always gets a group.
	 */
	public SelectionGroup[] createOwnSelectionGroups()
	{
		WorksurfaceSegment segment = getSegment();
		if (segment != null)
		{
			WorksurfaceIntersection startIntersection = segment.getWorksurfaceIntersectionAtStart();
			WorksurfaceIntersection endIntersection = segment.getWorksurfaceIntersectionAtEnd();

			// Start and end intersections join the group only when their style is "Return". Other
			// intersection styles are selected independently.
			SelectionGroup ownGroup = SelectionGroup.createGroup("Worksurface", this, (TransformableEntity)segment, (startIntersection != null && "Return".equals(startIntersection.getWorksurfaceIntersectionStyle()) ? (TransformableEntity)startIntersection : null), (endIntersection != null && "Return".equals(endIntersection.getWorksurfaceIntersectionStyle()) ? (TransformableEntity)endIntersection : null));
			
			return new SelectionGroup[]{ownGroup};
		}

		return new SelectionGroup[0];
	}

	public String getToolTip(Point3f worldLocation)
	{
		try
		{
			// An unselected surface shows the tooltip of the first non-overhead, non-worksurface
			// entity picked along the view ray at the location. Lines are not excluded here. If
			// nothing qualifies, or any step throws, the surface's own tooltip is used.
			Ray ray = new Ray(worldLocation, Render2D.VIEW_POSITIVE_RAY_DIRECTION);
			NoDuplicateVector overlapingEntities = null;
			if (getSolution() != null)
			{
				overlapingEntities = getSolution().get2DNode().pickAll(ray, worldLocation);
			}
			WorksurfaceSegment segment = getSegment();
		    if (isSelected())
		    {
		    	return super.getToolTip(worldLocation);
		    }
		    else if (overlapingEntities != null && overlapingEntities.size() > 0 && segment != null)
		    {
				TransformableEntity entity = null;
				
				// remove self and segment from list
				overlapingEntities.remove(this);
				overlapingEntities.remove(segment);
				Iterator iter = ((Collection)overlapingEntities.clone()).iterator();
				while (iter.hasNext())
				{
					entity = (TransformableEntity)iter.next();
					if (entity instanceof BasicOverhead || entity instanceof BasicOverheadSegment || entity instanceof BasicWorksurface || entity instanceof BasicWorksurfaceSegment)
					{
						// skip overheads and worksurfaces
						continue;
					}
					else 
					{
						// return the tool tip of the first other entity found
						return entity.getToolTip(worldLocation);
					}
				}
		    }
		}
		catch (Exception ex)
		{
			logger.error("Automatically Generated Exception Log(BasicWorksurface.java,1609)[" + ex.getClass() + "]: " + ex.getMessage());
			ex.printStackTrace();
		}
		return super.getToolTip(worldLocation);
	}

	/**
	 * Only depth changes have side effects here, through handleWaveDepthChange. All other keys are
	 * ignored.
	 */
	public void handleAttributeChange(String changedAttributeKey, String currentvalue)
	{
		handleWaveDepthChange(changedAttributeKey, currentvalue);
	}
	
	/**
	 * A DepthA change is pushed to DepthB of the neighbour before (side A) or after (side B), and
	 * a DepthB change goes to DepthA of the neighbour after (side A) or before (side B), because
	 * B-side surfaces are turned by pi. For example, setting DepthA to 30 on side A gives the
	 * previous neighbour DepthB 30, provided one of its options allows that pair.
	 */
	protected void handleWaveDepthChange(String changedAttributeKey, String currentvalue)
	{	
		// For wave WSS when changing depth A this will update depth B of the worksurface on the other side of the connection
		if(changedAttributeKey.equals("Worksurface_DepthA"))
		{
			SubILineBaseInterface parentSubILine = getMyParentSubILine(); 
			if(parentSubILine != null)
			{
				SegmentBase connectingSegment = null;
				
				// Get the ELine on the B side of us if we are on the B side of the ILine
				if(getSide() == ILineSide.B)
				{
					connectingSegment = parentSubILine.getSegmentAfter(this.getSegment());
				}
				// Get the ELine on the A side of us if we are on the A side of the ILine
				else
				{
					connectingSegment = parentSubILine.getSegmentBefore(this.getSegment());
				}
				
				// Make sure that we have a WS on the other side that we can make depth B
				if (connectingSegment != null && connectingSegment instanceof WorksurfaceSegment)
				{	
					WorksurfaceInterface myWorksurface = ((WorksurfaceSegment) connectingSegment).getMyWorksurface();
					if (myWorksurface != null)
					{
						// The neighbour is changed only when one of its options accepts the new
						// value with its current opposite depth. A suppressed or invalid neighbour
						// also gets its other depth set, so both of its ends match.
						if (myWorksurface.canTransitionDepthBTo(currentvalue))
						{
							myWorksurface.modifyAttributeValue("Worksurface_DepthB", currentvalue);
							myWorksurface.setModified(true);
							
							if (myWorksurface.isSuppressedOrInvalid())
							{
								// now we must make depth a the same
								myWorksurface.modifyAttributeValue("Worksurface_DepthA", currentvalue);
							}
						}
					}
				}
			}
		}
		// For wave WSS when changing depth B this will update depth A of the worksurface on the other side of the connection
		else if(changedAttributeKey.equals("Worksurface_DepthB"))
		{
			SubILineBaseInterface parentSubILine = getMyParentSubILine(); 
			if(parentSubILine != null)
			{
				SegmentBase connectionSegment = null;
				
				// Get the ELine on the B side of us if we are on the B side of the ILine
				if(getSide() == ILineSide.B)
				{
					connectionSegment = parentSubILine.getSegmentBefore(this.getSegment());
				}
				// Get the ELine on the A side of us if we are on the A side of the ILine
				else
				{
					connectionSegment = parentSubILine.getSegmentAfter(this.getSegment());
				}
				
				// Make sure that we have a WS on the other side that we can make depth A
				if (connectionSegment != null && connectionSegment instanceof WorksurfaceSegment)
				{	
					WorksurfaceInterface myWorksurface = ((WorksurfaceSegment) connectionSegment).getMyWorksurface();
					if (myWorksurface != null)
					{
						if (myWorksurface.canTransitionDepthATo(currentvalue))
						{
							myWorksurface.modifyAttributeValue("Worksurface_DepthA", currentvalue);
							myWorksurface.setModified(true);
							
							if (myWorksurface.isSuppressedOrInvalid())
							{
								// now we must make depth b the same
								myWorksurface.modifyAttributeValue("Worksurface_DepthB", currentvalue);
							}
						}
					}
				}
			}
		}	
	}
	
	//If this worksurface is suppressed, defer to the corner worksurface
	public boolean canTransitionDepthATo(String desiredDepthA)
	{
		//See if corner worksurface is suppressed
		if (isSuppressed())
		{
			// A suppressed surface hands the decision to its segment's corner worksurface when the
			// corner intersection has one. Otherwise it falls through to its own options.
			WorksurfaceSegment segment = getSegment();
			if (segment != null)
			{
				WorksurfaceIntersection intersection = segment.getCornerIntersection();
				if (intersection != null && intersection.getChildCornerWorksurface() != null)
				{
						return intersection.getChildCornerWorksurface().canTransitionDepthATo(desiredDepthA);
				}
			}
		}	
	
		// True when some option, filtered up to the DepthA priority, has the desired DepthA
		// together with the current DepthB. For example, current B "30" and desired A "24" need an
		// option with A=24 and B=30. Without a DepthB attribute the answer is false.
		String currentDepthB = getAttributeValueAsString("Worksurface_DepthB");
		if (currentDepthB != null)
		{
			Vector attributes = new Vector();
			attributes.add("Worksurface_DepthA");
			attributes.add("Worksurface_DepthB");
			Iterator iter = IndicatorUtilities.filterUpToAttribute("Worksurface_DepthA", this, attributes, getPossibleOptions()).iterator();
			while (iter.hasNext())
			{
				OptionObject option = (OptionObject)iter.next();
				String optionDepthA = option.getAttributeValueAsString("Worksurface_DepthA");
				String optionDepthB = option.getAttributeValueAsString("Worksurface_DepthB");
				if (desiredDepthA.equals(optionDepthA) && currentDepthB.equals(optionDepthB))
				{
					return true;
				}
			}
		}
		
		return false;
	}

	//If this worksurface is suppressed, defer to the corner worksurface
	public boolean canTransitionDepthBTo(String desiredDepthB)
	{
		//See if corner worksurface is suppressed
		if (isSuppressed())
		{
			// Mirror of canTransitionDepthATo: a suppressed surface defers to the corner
			// worksurface when there is one.
			WorksurfaceSegment segment = getSegment();
			if (segment != null)
			{
				WorksurfaceIntersection intersection = segment.getCornerIntersection();
				if (intersection != null && intersection.getChildCornerWorksurface() != null)
				{
						return intersection.getChildCornerWorksurface().canTransitionDepthBTo(desiredDepthB); 
				}
			}
		}	
	
		// True when some option, filtered up to the DepthB priority, has the desired DepthB
		// together with the current DepthA. A missing DepthA gives false.
		String currentDepthA = getAttributeValueAsString("Worksurface_DepthA");
		if (currentDepthA != null)
		{
			Vector attributes = new Vector();
			attributes.add("Worksurface_DepthA");
			attributes.add("Worksurface_DepthB");
			Iterator iter = IndicatorUtilities.filterUpToAttribute("Worksurface_DepthB", this, attributes, getPossibleOptions()).iterator();
			while (iter.hasNext())
			{
				OptionObject option = (OptionObject)iter.next();
				String optionDepthB = option.getAttributeValueAsString("Worksurface_DepthB");
				String optionDepthA = option.getAttributeValueAsString("Worksurface_DepthA");
				if (desiredDepthB.equals(optionDepthB) && currentDepthA.equals(optionDepthA))
				{
					return true;
				}
			}
		}
		
		return false;
	}
	
	public Map<String,? extends SupportTrigger> getWorksurfaceTriggers()
	{
		// Keyed by trigger ID, so a later trigger with a duplicate ID replaces an earlier one.
		HashMap<String, SupportTrigger> map = new HashMap<String, SupportTrigger>();
		
		for (SupportTrigger supportTrigger : triggerSupportManager.getTriggers())
		{
			map.put(supportTrigger.getID(), supportTrigger);
		}
		
		return map;
	}

	protected void setUpNamedPoints()
	{
		// Names must be registered here before calculateNamedPoints writes into them through
		// getNamedPointLocal.
		super.setUpNamedPoints();

		addNamedPoint("SegLeftCorner", new Point3f());
		addNamedPoint("P6", new Point3f());
		addNamedPoint("P7", new Point3f());
		addNamedPoint("FP6", new Point3f());
		addNamedPoint("FP7", new Point3f());
		addNamedPoint("MODESTY_PANEL_POINT_A", new Point3f());
		addNamedPoint("MP_L", new Point3f());
		addNamedPoint("MP_R", new Point3f());
		addNamedPoint("MIDDLE_SUPPORT_POINT", new Point3f());
		addNamedPoint("P21", new Point3f());
		addNamedPoint("P11", new Point3f());
		addNamedPoint("WSBL", new Point3f());
		addNamedPoint("WSBR", new Point3f());
		addNamedPoint("WSFL", new Point3f());
		addNamedPoint("WSFL_EQUITY", new Point3f());
		addNamedPoint("WSFR", new Point3f());
		addNamedPoint("ASE_IP_2", new Point3f());
		addNamedPoint("ASE_IP_3", new Point3f());
		addNamedPoint("ASE_IP_4", new Point3f());
		addNamedPoint("ASE_IP_2_Thick", new Point3f());
		addNamedPoint("ASE_IP_3_Thick", new Point3f());
		addNamedPoint("ASE_IP_4_Thick", new Point3f());
		addNamedPoint("P_Column", new Point3f());
		addNamedPoint("9_Column", new Point3f());
		addNamedPoint("D_Column", new Point3f());
		addNamedPoint("LH_Jetty_Column", new Point3f());
		addNamedPoint("RH_Jetty_Column", new Point3f());
		addNamedPoint("RH_Boomerang_Column", new Point3f());
		addNamedPoint("LH_Boomerang_Column", new Point3f());
		addNamedPoint("LH_Reef_Column", new Point3f());
		addNamedPoint("RH_Reef_Column", new Point3f());
		addNamedPoint("RH_Reef_Column", new Point3f());
		addNamedPoint("LH_120_Column", new Point3f());
		addNamedPoint("RH_120_Column", new Point3f());
		
		addNamedPoint("RH_LinearJ_Column", new Point3f());
        addNamedPoint("LH_LinearJ_Column", new Point3f());
        addNamedPoint("RH_Linear_Pen_Column", new Point3f());
        addNamedPoint("LH_Linear_Pen_Column", new Point3f());
        
        addNamedPoint("CADELP1", new Point3f());
        addNamedPoint("CADELP2", new Point3f());
        addNamedPoint("CADELP3", new Point3f());
        addNamedPoint("CADELP4", new Point3f());
        
        addNamedPoint("WSBL_UP", new Point3f());
        addNamedPoint("WSBR_UP", new Point3f());
        addNamedPoint("WSFL_UP", new Point3f());
        addNamedPoint("WSFR_UP", new Point3f());
        addNamedPoint("CENTER_UP", new Point3f());
        addNamedPoint("WSFM_UP", new Point3f());
        addNamedPoint("WSBM_UP", new Point3f());
        addNamedPoint("Middle", new Point3f());
	}
	
	/**
	 * Offset comes from the modesty panel group, or is 0 when the surface has no such child.
	 * calculateNamedPoints uses it for P6 and P7 when the surface is not panel mounted.
	 */
	public float getSupportsYOffset()
	{
		BasicModestyPanelGroup mpg = getModestyPanelGroup();
		if (mpg != null)
		{
			return mpg.getSupportsYOffset();
		}
		return 0f;
	}
	
	public float getMidSupportsYOffset()
	{
		BasicModestyPanelGroup mpg = getModestyPanelGroup();
		if (mpg != null)
		{
			return mpg.getMidSupportsYOffset();
		}
		return 0f;
	}
	
	/**
	 * Only direct children are checked, and the first modesty panel group found is returned.
	 */
	public BasicModestyPanelGroup getModestyPanelGroup()
	{
		Vector children = this.getChildrenVector();
		Iterator iter = children.iterator();
		while (iter.hasNext())
		{
			EntityObject child = (EntityObject)iter.next();
			if (child instanceof BasicModestyPanelGroup)
			{
				return (BasicModestyPanelGroup)child;
			}
		}
		return null;
	}
	
	protected void calculateNamedPoints()
	{
		super.calculateNamedPoints();

		// The back edge lies on y=0 and the front runs toward negative y. With X=60, A=24 and
		// B=30, WSFL is (0,-24,0) and WSFR is (60,-30,0). WSFL_EQUITY sits 1.5 closer to the back
		// than WSFL.
		getNamedPointLocal("WSBL").set(0, 0, 0);
		getNamedPointLocal("WSBR").set(this.getXDimension(), 0.0F, 0);
		getNamedPointLocal("WSFL").set(0, -this.getDepthA(), 0);
		getNamedPointLocal("WSFL_EQUITY").set(0, -this.getDepthA() + 1.5F, 0);
		getNamedPointLocal("WSFR").set(this.getXDimension(), -this.getDepthB(), 0);
		
		// With a Peninsula_Radius, the column points are inset by the radius from the side and the
		// front. Without one, fixed insets of 21 and 15 are used: X=60 and Y=30 give P_Column
		// (39,-9,0).
		if (containsAttributeKey("Peninsula_Radius"))
		{
			
			float radius = this.getAttributeValueAsFloat("Peninsula_Radius");
			getNamedPointLocal("P_Column").set(this.getXDimension() - radius,	-(this.getYDimension() - radius), 0);
			getNamedPointLocal("9_Column").set(radius, -(this.getYDimension() - radius), 0);
			getNamedPointLocal("LH_Jetty_Column").set(this.getXDimension() - radius,	-(this.getYDimension() - radius), 0);
			getNamedPointLocal("RH_Jetty_Column").set(radius, -(this.getYDimension() - radius), 0);
		}
		else
		{
			getNamedPointLocal("P_Column").set(this.getXDimension() - 21.0F,	-(this.getYDimension() - 21.0F), 0);
			getNamedPointLocal("9_Column").set(21.0f, -(this.getYDimension() - 21.0F), 0);
			getNamedPointLocal("LH_Jetty_Column").set(this.getXDimension() - 15.0F,	-(this.getYDimension() - 15.0F), 0);
			getNamedPointLocal("RH_Jetty_Column").set(15.0f, -(this.getYDimension() - 15.0F), 0);
			
			// LinearJ and Linear_Pen points are updated only in this branch, so they keep earlier
			// values when a Peninsula_Radius is present. With A=30 and WidthA=30, leftDepth is 30
			// - 18 = 12 and LH_Linear_Pen_Column is (18,-12,0).
			getNamedPointLocal("RH_LinearJ_Column").set(-12.0F, -this.getDepthA()-3.0F, 0);
            getNamedPointLocal("LH_LinearJ_Column").set(this.getXDimension() + 12.0F, -this.getDepthB()-3.0F, 0);
            float leftDepth = this.getDepthA() - this.getWidthA()*.6f;
            float rightDepth = this.getDepthB() - this.getWidthA()*.6f;
            
            getNamedPointLocal("LH_Linear_Pen_Column").set(this.getWidthA()-leftDepth, -leftDepth, 0);
            getNamedPointLocal("RH_Linear_Pen_Column").set(rightDepth, -rightDepth, 0);
		}
		
		// D_Column sits on the centre line, half the width back from the front edge: X=60 and Y=48
		// give (30,-18,0).
		getNamedPointLocal("D_Column").set((this.getXDimension() / 2.0F), -(this.getYDimension() - (this.getXDimension() / 2.0F)), 0);
		getNamedPointLocal("LH_Boomerang_Column").set(30.0F,	-(this.getYDimension() - 15.0F), 0);
		getNamedPointLocal("RH_Boomerang_Column").set(this.getXDimension() - 30.0F,	-(this.getYDimension() - 15.0F), 0);
		
		getNamedPointLocal("LH_Reef_Column").set(this.getXDimension() - 16.0F, -this.getYDimension(), 0);
		getNamedPointLocal("RH_Reef_Column").set(16.0F, -this.getYDimension(), 0);
		
		getNamedPointLocal("LH_120_Column").set(-12.0F, -49.0F, 0);
		getNamedPointLocal("RH_120_Column").set(getXDimension() + 12.0F, -49.0F, 0);
		getNamedPointLocal("Middle").set((this.getXDimension()/2.0f), 0, 0);
		

		// ASE points sit at height minus the ASE height, and the _Thick variants add the
		// thickness. Height 29, ASE height 28 and thickness 1 give z values of 1 and 2.
		float aseHeight = getWorksurfaceHeight() - getWorksurfaceASEHeight();
		getNamedPointLocal("ASE_IP_2").set(this.getXDimension(), 0.0F, aseHeight);
		getNamedPointLocal("ASE_IP_3").set(0.0F, -this.getYDimension(),
				aseHeight);
		getNamedPointLocal("ASE_IP_4").set(this.getXDimension(),
				-this.getYDimension(), aseHeight);


		float usedThickness = aseHeight + getWorksurfaceThickness();
		getNamedPointLocal("ASE_IP_2_Thick").set(this.getXDimension(), 0.0F,
				usedThickness);
		getNamedPointLocal("ASE_IP_3_Thick").set(0.0F,
				-this.getYDimension(), usedThickness);
		getNamedPointLocal("ASE_IP_4_Thick").set(this.getXDimension(),
				-this.getYDimension(), usedThickness);

		// P6 and P7 are inset from each end by the support X offsets. Their y comes from
		// getSupportOffset when the surface is panel mounted, and from the modesty panel group's
		// offset otherwise.
		if (isPanelMounted())
		{
			getNamedPointLocal("P6").set(this.getSupportXOffset(getLeftNonPedSupport()),
					this.getSupportOffset("P6"), 0.0F);
			getNamedPointLocal("P7").set(
					this.getXDimension()
							- this.getSupportXOffset(getRightNonPedSupport()),
					this.getSupportOffset("P7"), 0.0F);
		}
		else
		{
			float supportsYOffset = getSupportsYOffset();
			getNamedPointLocal("P6").set(this.getSupportXOffset(getLeftNonPedSupport()),
					supportsYOffset, 0.0F);
			getNamedPointLocal("P7").set(
					this.getXDimension()
							- this.getSupportXOffset(getRightNonPedSupport()),
					supportsYOffset, 0.0F);
		}
		
		// Points that need the segment are computed only when it exists; without it they keep
		// earlier values. SegLeftCorner is the segment's origin on side A, or its far end on side
		// B, expressed in this surface's space.
		EntityObject parentSegment = (EntityObject)getSegment();		
		if (parentSegment != null)
		{
			Point3f oldPoint;
			WorksurfaceSegment segmentPrnt = (WorksurfaceSegment)parentSegment;
			
			if (segmentPrnt.getSide() == ILineSide.A)
			{
				oldPoint = new Point3f(0.0F, 0.0F, 0.0F);
			}
			else
			{
				oldPoint = new Point3f(segmentPrnt.getXDimension(), 0.0F, 0.0F);
			}
			
			Point3f newPoint = MathUtilities.convertSpaces(oldPoint, parentSegment, this);
			getNamedPointLocal("SegLeftCorner").set(newPoint);

			
			
			
			String portName;
			
			// FP6 and FP7 come from two-way panel intersections when they exist. Otherwise they
			// fall back to the back corners (0,0,0) and (X,0,0).
			portName = "FP6";
			//Solve for left modesty panel points
			if(!setNamedPointFromIntersection(getPanelIntersectionAtStart(), portName, segmentPrnt))
			{
				getNamedPointLocal(portName).set(0.0F, 0.0F, 0.0F);
			}
			
			portName = "FP7";
			//Solve for right modesty panel points
			if(!setNamedPointFromIntersection(getPanelIntersectionAtEnd(), portName, segmentPrnt))
			{
				getNamedPointLocal(portName).set(this.getXDimension(), 0.0F, 0.0F);
			}
			
			//Solve for modesty panel points
			getNamedPointLocal("MODESTY_PANEL_POINT_A").set(getWidthALeftSupportOffset(), 0.0F, 0.0F);

			calculateLeftMPNamedPoint();
			calculateRightMPNamedPoint();

			getNamedPointLocal("MIDDLE_SUPPORT_POINT").set(this.getWidth()/2.0f, 0, 0);
		} 		

		// P101 to P106 sit on the top face at height plus thickness, and Chair_Pt lies 5 beyond
		// the front edge at mid-width. CADELP1 to CADELP4 outline the back edge from height minus
		// thickness up to height, and getCadElevationScript draws through them.
		float thickness = getWorksurfaceThickness();
		float height = getWorksurfaceHeight();
		getNamedPointLocal("P101").set(getXDimension()/2f, -getYDimension()+7, height+thickness);
		getNamedPointLocal("P102").set(getXDimension()/2f, -6, height+thickness);
		getNamedPointLocal("P103").set(getXDimension()-6, -6, height+thickness);
		getNamedPointLocal("P104").set(6, -6, height+thickness);
		getNamedPointLocal("P105").set(6, -getYDimension()+6, height+thickness);
		getNamedPointLocal("P106").set(3, -7.5f, height+thickness);
		getNamedPointLocal("P107").set(8, -getYDimension()+8, 0);
		getNamedPointLocal("Chair_Pt").set(getXDimension() / 2f, -getYDimension() - 5f,0f);
		float thick = getThickness();
		getNamedPointLocal("CADELP1").set(0,0, height - thick);
		getNamedPointLocal("CADELP2").set(0, 0, height);
		getNamedPointLocal("CADELP3").set(getXDimension(), 0, height);
		getNamedPointLocal("CADELP4").set(getXDimension(), 0, height - thick);
		getNamedPointLocal("WSBL_UP").set(0, 0, height);
		getNamedPointLocal("WSBR_UP").set(getXDimension(), 0, height);
		getNamedPointLocal("WSFL_UP").set(0, -getYDimension(), height);
		getNamedPointLocal("WSFR_UP").set(getXDimension(), -getYDimension(), height);
		getNamedPointLocal("CENTER_UP").set(getXDimension() / 2, -getYDimension() / 2, height);
		getNamedPointLocal("WSFM_UP").set(getXDimension() / 2, -getYDimension(), height);
		getNamedPointLocal("WSBM_UP").set(getXDimension() / 2, 0, height);
		
		
		// The middle support depth is the larger of DepthA and DepthB minus a quarter of the
		// width. Width 60 with A=30 and B=24 gives 30 - 15 = 15.
		float halfOfZoneWidth = (getWorksurfaceWidth() / 2);
		float maxNonPedDepth = getWorksurfaceDepthA();
		float depthB = getWorksurfaceDepthB();
		
		float maxMiddleSupportDepth;
		if (maxNonPedDepth >= depthB)
		{
			maxMiddleSupportDepth = maxNonPedDepth - (halfOfZoneWidth/2f);
		}
		else 
		{
			maxMiddleSupportDepth = depthB - (halfOfZoneWidth/2f);
		}
		
		WorksurfaceSegment segment = this.getSegment();
		// The segment's Worksurface_Shape chooses P11. "D" places it like D_Column. "Blended D"
		// insets it 15 from the handed end and moves MIDDLE_SUPPORT_POINT there as well. Any other
		// shape uses the option's P11 when defined, and otherwise (width/2, -middle depth, 0).
		if (segment != null && "D".equals(segment.getAttributeValueAsString("Worksurface_Shape")))
		{
			float xDimension = this.getXDimension();
			getNamedPointLocal("P11").set((xDimension / 2f), -(this.getYDimension() - (xDimension / 2f)), 0.0F);
		}
		else if (segment != null && "Blended D".equals(segment.getAttributeValueAsString("Worksurface_Shape")))
		{
			if ("Right".equals(segment.getAttributeValueAsString("Hand")))
			{
				getNamedPointLocal("P11").set(this.getXDimension() - 15.0F, -(this.getYDimension() - 15.0F), 0.0F);
				getNamedPointLocal("MIDDLE_SUPPORT_POINT").set(this.getXDimension() - 15.0F, 0.0F, 0.0F);
			}
			
			else
			{
				getNamedPointLocal("P11").set(15.0F, -(this.getYDimension() - 15.0F), 0.0F);
				getNamedPointLocal("MIDDLE_SUPPORT_POINT").set(15.0F, 0.0F, 0.0F);
			}
		}
		else
		{
			Point3f defaultMisPt = new Point3f(halfOfZoneWidth,	-maxMiddleSupportDepth, 0.0F);
			Point3f currentOptionMidPoint = getCurrentOption().getNamedPoint("P11");
			if (currentOptionMidPoint != null)
			{
				getNamedPointLocal("P11").set(currentOptionMidPoint);
			}
			else
			{
				getNamedPointLocal("P11").set(defaultMisPt);
			}
		}
		
		// P21 is recomputed only after all the points above are set. The ASE intersection points
		// then reuse the back corners at the ASE height.
		calculateMidSupportPoint();
		
		setASENamedPoint("WSBL_ASE_IP", "WSBL", aseHeight);
		setASENamedPoint("P6_ASE_IP", "WSBL", aseHeight);
		setASENamedPoint("WSBR_ASE_IP", "WSBR", aseHeight);
		
		Point3f nullPoint = new Point3f(0,0,aseHeight);
		getNamedPointLocal("NULL_ASE_IP").set(nullPoint);
	}
	
	public void calculateMidSupportPoint()
	{
		// With a cushion of Float.MAX_VALUE, any freestanding support on a side qualifies, so the
		// first one in that side's order is taken. The left or right non-ped support is used only
		// when that side has no freestanding support.
		WorksurfaceSupport leftSupport = this.getClosestToCenterLeftSupport(Float.MAX_VALUE);
		WorksurfaceSupport rightSupport = this.getClosestToCenterRightSupport(Float.MAX_VALUE);
		
		// no mid support point if we don't have left or right supports
		if (leftSupport != null && rightSupport != null)
		{
			Point3f leftPoint = leftSupport.getGeometricCenterPointLocal();
			Point3f rightPoint = rightSupport.getGeometricCenterPointLocal();
		
			if (leftPoint != null && rightPoint != null)
			{	
				leftPoint = MathUtilities.convertSpaces(leftPoint, (EntityObject)leftSupport, this);
				rightPoint = MathUtilities.convertSpaces(rightPoint, (EntityObject)rightSupport, this);
				
				// Inner faces are the support centres offset by half their Y dimension, and P21
				// lies midway between them. A left centre at 1 and a right centre at 59, each 2
				// deep, give faces at 2 and 58 and P21 x = 30. P21 keeps its old value when either
				// support or either centre is missing.
				float leftBoundary = leftPoint.x + (leftSupport.getYDimension()/2.0f);
				float rightBoundary = rightPoint.x - (rightSupport.getYDimension()/2.0f);
				
				float diff = rightBoundary - leftBoundary;
				
				getNamedPointLocal("P21").set(new Point3f(leftBoundary + diff / 2, 0, 0));
			}						
		}
	}
	
	public boolean isPanelMounted()
	{
		WorksurfaceSegment segment = getSegment();
		if (segment != null)
		{
			return segment.isPanelMounted();
		}
		
		return false;
	}
	
	public boolean isHorizontallyMountedPanelMounted()
	{
		ILineInterface eLine = getMyParentILine();
		if (eLine != null)
		{
			return eLine.isHorizontallyMountedPanel();
		}
		
		return false;
	}
	
	protected void validateAndSolveMidSupports(Vector<EntityObject> midSupportChildren)
	{
		// Panel-mounted surfaces on a line without horizontally mounted panels take one mid
		// support at each line segment origin between the end supports. When there are none, a
		// single one is placed at P21.
		Collection<Float> midPoints = null;
		
		if (isPanelMounted() && !isHorizontallyMountedPanelMounted())
		{
			midPoints = getVCsInBetweenLeftRightSupports();
		}
		
		if (midPoints == null || midPoints.size() == 0)
		{
			this.calculateMidSupportPoint();
			
			midPoints = new Vector<Float>();
			
			Point3f mp = getNamedPointLocal("P21");
			if (mp != null)
			{
				midPoints.add(mp.x);
			}
		}
		
		// take care of mid supports
		EntityObject entity = null;
		// Existing mid support children are reused from the front of the vector, which this
		// removes from the caller's vector. A new support is created from P21 only when no child
		// existed at all; after that, each extra one clones the previous entity. For example,
		// three positions with one existing child reuse the child, then clone it, then clone the
		// clone. A null creation stops the loop.
		Iterator<Float> iter = midPoints.iterator();
		while (iter.hasNext())
		{
			Float xLoc = iter.next();
			if (midSupportChildren.size() > 0)
			{
				entity = midSupportChildren.remove(0);				
			}
			else
			{				
				if(entity == null)
				{
					entity = BasicSupportEntity.createNewMidSupport("P21", getCurrentOption());
					if (entity == null)
					{
						break;
					}
				}
				else
				{
					entity = (EntityObject)entity.clone();
				}
				
				addToTree(entity);
				entity.setModified(true);
			}

			SupportEntityInterface supportEntity = null;
			if (entity instanceof SupportEntityInterface)
			{
				supportEntity = (SupportEntityInterface)entity; 
			}
			else if (entity instanceof BasicSupportGroup)
			{
				supportEntity = ((BasicSupportGroup)entity).getSupport();
			}
			
			if (supportEntity != null)
			{
				Point3f curBP = supportEntity.getBasePoint3f();
				float yOffset = 0.0f;
				if (isPanelMounted())
				{
					yOffset = supportEntity.getOffset();
				}
				else
				{
					yOffset = getMidSupportsYOffset();
				}
				
				// Only the x position and the y offset change, and z is kept. The base point is
				// rewritten and the support marked modified only when the new point differs by
				// more than the 0.001 tolerance.
				Point3f newBP = new Point3f(xLoc, yOffset, curBP.z);
				
				Point3f oBP = supportEntity.getBasePoint3f();
				if (oBP == null || !MathUtilities.isSamePoint(newBP, oBP, .001f))
				{
					supportEntity.setBasePoint(newBP);
					supportEntity.setModified(true);
				}
			}
			
			entity.solve();
		}
		
		// Any mid supports left over after all positions are filled are destroyed.
		Iterator<EntityObject> iter2 = midSupportChildren.iterator();
		while (iter2.hasNext())
		{
			EntityObject supportChild = iter2.next();
			supportChild.destroy();
		}
	}

	/**
	 * The inner limits are the left support's Y dimension from the left end and the right
	 * support's Y dimension from the right end, with defaults of 0 and X when there is no support.
	 */
	private Collection<Float> getVCsInBetweenLeftRightSupports()
	{
		WorksurfaceSupport leftSupport = this.getClosestToCenterLeftSupport(Float.MAX_VALUE);
		WorksurfaceSupport rightSupport = this.getClosestToCenterRightSupport(Float.MAX_VALUE);
		
		float leftBoundary = 0;
		float rightBoundary = getXDimension();
		
		if (leftSupport != null) leftBoundary = (leftSupport.getYDimension());
		if (rightSupport != null) rightBoundary = getXDimension() - (rightSupport.getYDimension());
		
		return getVCsInBetweenStartEndMarks(leftBoundary, rightBoundary);
	}
	
	/**
	 * Each segment origin of the parent line is converted into this surface's space, and its x is
	 * kept when it lies strictly inside the limits with a 0.01 margin. With limits 2 and 58, a
	 * segment at 30 is added and one at 2.005 is not.
	 */
	public Collection<Float> getVCsInBetweenStartEndMarks(float startWS, float endWS)
	{
		Collection<Float> midPoints = new Vector<Float>();
		
		SubILineWorksurfaceInterface subILine = (SubILineWorksurfaceInterface)getMyParentSubILine();
		
		if (subILine != null)
		{
			ILineInterface eLine = subILine.getMyParentILine();
		
			if (eLine != null)
			{
				float leftBoundary = startWS;
				float rightBoundary = endWS;
				
				Collection segments = eLine.getSegments();
				Iterator iter = segments.iterator();
				while (iter.hasNext())
				{
					SegmentBase segment = (SegmentBase)iter.next();
					
					Point3f tempPoint = new Point3f();
					tempPoint = MathUtilities.convertSpaces(tempPoint, (EntityObject)segment, this);
					
					float xLoc = tempPoint.x;
					if (xLoc > leftBoundary + .01f && xLoc < rightBoundary - .01f)
					{
						midPoints.add(xLoc);
					}
				}
			}
		}
		
		return midPoints;
	}

	private GeneralIntersectionInterface getPanelIntersectionAtStart()
	{
		WorksurfaceSegment segment = this.getSegment();
		if(segment != null)
		{
			// On side B the segment's start and end intersections are swapped, matching the pi
			// rotation that calculateSpace applies.
			return ILineSide.A == this.getSide() ? segment.getPanelIntersectionAtStart() : segment.getPanelIntersectionAtEnd();
		}
		return null;
	}

	private GeneralIntersectionInterface getPanelIntersectionAtEnd()
	{
		WorksurfaceSegment segment = this.getSegment();
		if(segment != null)
		{
			return ILineSide.A == this.getSide() ? segment.getPanelIntersectionAtEnd() : segment.getPanelIntersectionAtStart();
		}
		return null;
	}
	
	private boolean setNamedPointFromIntersection(GeneralIntersectionInterface intersection, String portName, WorksurfaceSegment segment)
	{
		// only two-way intersections are used here
		if (intersection != null && intersection.getExtendedArmVector().size() == 2)
		{
			//determine what point on intersection (inner or outer) needs to be on this worksurface
            String fpName = "";
			if(intersection.isOnInnerSide(segment))
			{
                fpName = "Inner2Way_Bottom";
			}
			else
			{
				fpName = "Outter2Way_Bottom";
			}
            Point3f localFPPoint = intersection.getNamedPointLocal(fpName);
	            
            if (localFPPoint != null)
	        {
	            Point3f worldFPPoint = MathUtilities.convertSpaces(localFPPoint, (EntityObject)intersection, this);
	            getNamedPointLocal(portName).set(worldFPPoint);
	
	            return true;
	        }
		}
		return false;
	}

	protected void setUpNamedRotations()
	{
		// Registers the rotation names that calculateNamedRotations sets and that the triggers
		// from getHACKTriggers refer to.
		super.setUpNamedRotations();

		addNamedRotation("LEFT_MITER_ANGLE", new Vector3f());
		addNamedRotation("RIGHT_MITER_ANGLE", new Vector3f());
		addNamedRotation("MODESTY_PANEL_ROTATION_A", new Vector3f());
		addNamedRotation("MODESTY_PANEL_ROTATION_B", new Vector3f());
		addNamedRotation("Left_Support_Angle", new Vector3f());
		addNamedRotation("Right_Support_Angle", new Vector3f());
		addNamedRotation("Mid_Support_Angle", new Vector3f());
		
		getNamedRotationLocal("Chair_Rot").set(0.0F, 0, (float)Math.PI);
	}

	protected void calculateNamedRotations()
	{
		super.calculateNamedRotations();
		// Miter angles are stored in radians. A left angle of 45 degrees gives 270 - 45 = 225
		// degrees and a right angle of 45 gives 315. A missing attribute gives 270.
		String strangle = this.getAttributeValueAsString("WS_LeftHand_Miter_Angle");
		if (strangle != null)
		{
			getNamedRotationLocal("LEFT_MITER_ANGLE").set(0, 0, MathUtilities.convertDegreesIntoRadians((3.0f * 90.0f) - Float.parseFloat(strangle)));				
		}
		else
		{
			getNamedRotationLocal("LEFT_MITER_ANGLE").set(0, 0, MathUtilities.convertDegreesIntoRadians(270));		
		}
		
		
		strangle = this.getAttributeValueAsString("WS_RightHand_Miter_Angle");
		if (strangle != null)
		{
			getNamedRotationLocal("RIGHT_MITER_ANGLE").set(0, 0, MathUtilities.convertDegreesIntoRadians((3.0f * 90.0f) + Float.parseFloat(strangle)));				
		}
		else
		{
			getNamedRotationLocal("RIGHT_MITER_ANGLE").set(0, 0, MathUtilities.convertDegreesIntoRadians(270));		
		}

		getNamedRotationLocal("MODESTY_PANEL_ROTATION_A").set(0, 0, MathUtilities.convertDegreesIntoRadians(0.0f));
		getNamedRotationLocal("MODESTY_PANEL_ROTATION_B").set(0, 0, MathUtilities.convertDegreesIntoRadians((3.0f * 90.0f)));		
		getNamedRotationLocal("Left_Support_Angle").set(0, 0, (float) Math.toRadians(270));
		getNamedRotationLocal("Right_Support_Angle").set(0, 0, (float) Math.toRadians(270));
		getNamedRotationLocal("Chair_Rot").set(0, 0, (float)Math.PI);
		getNamedRotationLocal("Random_Rot").set(0, 0, (float)Math.PI/2);
		
		getNamedRotationLocal("Mid_Support_Angle").set(0, 0, (float) Math.toRadians(270));


	}

	public String getSharedSupportContainerTypeName()
	{
		// Assumes a parent line exists, because the lookup result is dereferenced directly.
		return getMyParentILine().getSharedSupportContainerTypeName();
	}

	public void addToCutSolution(Vector cutEntities, Vector cutILines, Solution cutSolution, boolean permanent)
	{
		// Does the work only when the parent line is not itself being cut, or when there is no
		// line. The surface's two ends, (0,0,0) and (length,0,0), are expressed in the cut
		// solution's space for the new line.
		WorksurfaceSegment segment = getSegment();
 		ILineInterface iLine = getMyParentILine();
		
		//don't add child iLine if this is cut
		if (iLine == null || 
		   (!VectorUtilities.vectorContains(cutEntities, iLine)) && 
		   (!VectorUtilities.vectorContains(cutILines, iLine)))
		{
			Point3f worldLoc1 = new Point3f();
			worldLoc1 = MathUtilities.convertSpaces(worldLoc1, this, cutSolution);
			
			Point3f worldLoc2 = new Point3f(this.getLength(), 0, 0);
			worldLoc2 = MathUtilities.convertSpaces(worldLoc2, this, cutSolution);
			
			if(segment != null)
			{
				setModified(true);
				SubILineBaseInterface subILine = segment.getMyParentSubILine();

				
				// A permanent cut flags the surface as deleted by the user so that cutFromTree
				// refreshes the line's worksurface indicator, then detaches it and rebuilds it. A
				// copy rebuilds from a clone and leaves this surface in place.
				if (permanent)
				{					
					setDeletedByUser(true);
					cutFromTree();
					buildValidStructure(cutSolution, worldLoc1, worldLoc2, (WorksurfaceSegment)segment.clone(), iLine, subILine);
				}
				
				else
				{
					BasicWorksurface clone = (BasicWorksurface)clone();
					clone.buildValidStructure(cutSolution, worldLoc1, worldLoc2, (WorksurfaceSegment)segment.clone(), iLine, subILine);
				}
			}
			
			else
			{
				logger.debug("Segment is null!!! This isn't suppose to happen Problems!!!!");
				Thread.dumpStack();
			}
		}


		
		
		//Any children that were were already added to cut clipboard need to be removed
		Iterator childIter = new EnumerationIterator(this.breadthFirstEnumeration());
		// Descendants already queued in cutEntities are taken out again. Chairs are the exception
		// and stay in the list.
		while (childIter.hasNext())
		{
			EntityObject child = (EntityObject)childIter.next();
			if (child != this && cutEntities.contains(child) && !(child instanceof BasicChair))
			{
				cutEntities.remove(child);
			}
		}
		
	}

	
	public void buildValidStructure(Solution cutSolution, Point3f worldLoc1, Point3f worldLoc2, WorksurfaceSegment segment, ILineInterface parentILine, SubILineBaseInterface parentSubILine)
	{
		// Builds a standalone line from the parent line's state, with no panels, a worksurface
		// only on side A, and overhead solvers off. It needs iLineType from an earlier solve. The
		// log line below is written when either parent is missing.
		if (parentILine != null && parentSubILine != null)
		{
			EntityObject clipILine = EntityObject.createNewEntity(iLineType.getId(), iLineType, iLineType.getDefaultOption());
			if(clipILine instanceof ILineInterface)
			{
				ILineInterface iLine = (ILineInterface)((EntityObject)parentILine).buildClone2(clipILine);
				
				iLine.setStartPoint(worldLoc1);
				iLine.setEndPoint(worldLoc2);
				iLine.setPanels(false);				
				
				iLine.setWorksurface(ILineSide.A, true);
				iLine.setWorksurface(ILineSide.B, false);
				
				//Reset these on overhead
				iLine.modifyAttributeValue("HasOverheadSolverA", "false");
				iLine.modifyAttributeValue("HasOverheadSolverB", "false");
				
				// A fresh sub-line copies the parent sub-line's state, its children are destroyed,
				// and the segment is placed at the origin under it. This surface is attached only
				// when the segment has no cloned children.
				clipILine = EntityObject.createNewEntity("", parentSubILine.getCurrentType(), parentSubILine.getCurrentOption());
				SubILineBaseInterface localsubY = (SubILineBaseInterface)((EntityObject)parentSubILine).buildClone2(clipILine);
				localsubY.destroyChildren();
				segment.setBasePoint(new Point3f(0,0,0));
				localsubY.addToTree((EntityObject)segment);
				
				if (segment.getClonedChildrenVector().size() == 0)
				{
					segment.addToTree(this);
				}
				
				// Unless the user hard-coded the segment length, it is set to the new line's
				// length and released from module snapping.
				if (segment.getLengthHardCodeMode() != HardCodeMode.userHardCode)
				{
					segment.systemHardCodeLength(iLine.getLength());
					segment.setWantsToBeOnModule(false);
					
				}
				
				
			
				iLine.addToTree((EntityObject)localsubY);
			    
			    // The new line is solved in its own solution, snapped against the cut solution in
			    // both directions and merged into it. Snapping is then switched off for every snap
			    // set in the cut solution.
			    Solution localSolution = new Solution();
			    localSolution.addToTree((EntityObject)iLine);
			    localSolution.setChildrenModified(true);			   
			    
			    localSolution.solve();
			    localSolution.calculateSnap(cutSolution);
			    
			    cutSolution.calculateSnap(localSolution);
			    cutSolution.addSolution(localSolution, true);
			    
				Iterator childrenIter = cutSolution.getChildren();
				while (childrenIter.hasNext())
				{
					Object entity = childrenIter.next();
					if (entity instanceof GeneralSnapSet)
					{
						((GeneralSnapSet)entity).setSnapping(false);    	
					}
				}
			    
			}
		}
		else
		{
			logger.debug("Cannot build structure because iLine type is null");
		}
	}


	/**
	 * Builds a one-sided line at this surface's position inside snapTarget. Nothing happens until
	 * iLineType has been captured by a solve.
	 */
	public void cutOrCopy(GeneralSnapSet snapTarget, boolean cutOriginal)
	{
		if (iLineType != null)
		{
			EntityObject eLine = EntityObject.createNewEntity(iLineType.getId(), iLineType, iLineType.getDefaultOption());
			if (eLine instanceof ILineInterface)
			{
				getMyParentILine();
				ILineInterface iLine = (ILineInterface)eLine;
				
				// World points are taken while the surface is still attached, because
				// getGeneralSnapSet finds the snap set through the segment.
				Point3f worldLoc1 = new Point3f();
				worldLoc1 = MathUtilities.convertSpaces(worldLoc1, this, getGeneralSnapSet());
				
				Point3f worldLoc2 = new Point3f(this.getLength(), 0, 0);
				worldLoc2 = MathUtilities.convertSpaces(worldLoc2, this, getGeneralSnapSet());
				
				iLine.setStartPoint(worldLoc1);
				iLine.setEndPoint(worldLoc2);
			
				iLine.setPanels(false);			
				iLine.setWorksurface(ILineSide.A, true);
				iLine.setWorksurface(ILineSide.B, false);
				
				SubILineWorksurfaceInterface subILine = iLine.createNewSubWorksurfaceILine();
	
				WorksurfaceSegment segment = getSegment();
				if (segment != null)
				{
					// A cut detaches this surface from its segment, removes the worksurface the
					// segment clone carries and attaches this surface to the clone. A copy uses
					// the segment clone as it is.
					if (cutOriginal)
					{
						((DefaultMutableTreeNode)segment).remove(this);
					}
					
					WorksurfaceSegment localSegment = (WorksurfaceSegment)segment.clone();
					if (cutOriginal)
					{
						WorksurfaceInterface worksurface = localSegment.getMyWorksurface();
						if (worksurface != null)
						{
							worksurface.destroy();
						}
						localSegment.addToTree(this);
					}
					
					subILine.addToTree((EntityObject)localSegment);
				
					iLine.addToTree((EntityObject)subILine);
					snapTarget.addToTree((EntityObject)iLine);
				}
			}
		}
	}

	private void setVariables()
	{		
		// Without a parent line both fields keep their previous values, for example values copied
		// by buildClone.
		ILineInterface eLine = getMyParentILine();
		if (eLine != null)
		{			
			iLineType = eLine.getCurrentType();
			iLineRotation = eLine.getRotationWorldSpace();
		}
	}


	public Point3f getFrontLeftPointForSupport()
	{
		return getNamedPointLocal("WSFL");
	}

	public Point3f getFrontRightPointForSupport()
	{
		return getNamedPointLocal("WSFR");
	}

	public GeneralSnapSet getGeneralSnapSet()
	{
		WorksurfaceSegment segment = getSegment();
		if (segment != null)
		{
			return segment.getGeneralSnapSet();
		}
		return super.getGeneralSnapSet();
	}

	/**
	 * Half the width is the limit passed to the pedestal lookup, so left and right shifts each
	 * cover their own half.
	 */
	protected Iterator<SimpleLinearItem> getPedsForLeftShift()
	{
		return getPedsForShift(getLeftNonPedSupport(), true, this.getXDimension() / 2);
	}	

	protected Iterator<SimpleLinearItem> getPedsForRightShift()
	{
		return getPedsForShift(getRightNonPedSupport(), false, this.getXDimension() / 2);
	}
	
	protected void solveChildrenSpecialMidSupportValidateAndSolve()
	{
		Collection<EntityObject> midSupportChildren = new Vector<EntityObject>();
		ChildSolver.solveChildrenCalledCount++;
		// Children are walked from last to first. Mid supports matching P21 are set aside and
		// every other child is solved at once, so the end supports are solved before
		// validateAndSolveMidSupports places the mid supports.
		Vector<EntityObject> clonedChildren = this.getChildrenVector();
		EntityObject child = null;

		int sz = clonedChildren.size();
		for (int i = sz - 1; i >= 0; --i)
		{
			child = clonedChildren.get(i);

			child.startTimerDebug();
			
			if (child instanceof SupportEntityInterface && 
					((SupportEntityInterface)child).lwTypeMatchesNamedPoint("P21") 
					|| child instanceof BasicSupportGroup && ((BasicSupportGroup)child).lwTypeMatchesNamedPoint("P21"))
			{
				midSupportChildren.add(child);
			}
			else
			{
				child.solve();
			}
			
			child.recordTimerInfo();
		}
		
		validateAndSolveMidSupports((Vector)midSupportChildren);
	}

	/**
	 * Only a change from unmodified to modified spreads to the segment's start and end worksurface
	 * intersections, so repeated setModified(true) calls spread once. Intersections that are
	 * already modified are left as they are.
	 */
	public void setModified(boolean modified)
	{
		boolean previousModified = isModified();
		super.setModified(modified);
		if (modified && previousModified != modified)
		{
			WorksurfaceSegment segment = getSegment();
			if (segment != null)
			{
				//Make sure the start intersection is modified
				WorksurfaceIntersection startIntersection = segment.getWorksurfaceIntersectionAtStart();
				if (startIntersection != null && !startIntersection.isModified())
				{
					startIntersection.setModified(true);
				}
				
				//Make sure end intersection is modified
				WorksurfaceIntersection endIntersection = segment.getWorksurfaceIntersectionAtEnd();
				if (endIntersection != null && !endIntersection.isModified())
				{
					endIntersection.setModified(true);
				}
			}
		}	
	}
	
	public void draw2D(int dirtyIndex, Ice2DContainer cadTree, SolutionSetting solSettings)
	{
		// A dirty suppressed or invalid surface removes its own 2D node unless drawing into a
		// proxy node, and removes every descendant's node except its own. It then draws either the
		// invalid-size box or nothing, plus the combined depth grip and the warning.
		if (isSuppressedOrInvalid())
		{
			if (isDirty(dirtyIndex))
			{
				if (!(cadTree instanceof Ice2DEntityProxyNode))
				{
					destroy2D();
				}
				
				Iterator iterator = new EnumerationIterator(breadthFirstEnumeration());
				while (iterator.hasNext())
				{
					Object currChild = iterator.next();
					
					if (currChild != this && currChild instanceof TransformableEntity)
					{	
						((TransformableEntity)currChild).destroy2D();
					}
				}
				
				if (this.isInvalid())
				{
					drawInvalidSizeWS(dirtyIndex, cadTree, solSettings);
				}
				else
				{
					// Make sure that we clean the temp box up if we have been changed
					if (invalidSizeWorksufaceNode != null)
					{
						invalidSizeWorksufaceNode.cutFromTree2D();
						invalidSizeWorksufaceNode.destroy2DAsset();
					}
				}
				
				depthGrip.draw2D(dirtyIndex, cadTree, solSettings);
				
				drawWarning(cadTree);				
			}

		}
		else
		{
			// Make sure that we clean the temp box up if we have been changed
			if (invalidSizeWorksufaceNode != null)
			{
				invalidSizeWorksufaceNode.cutFromTree2D();
				invalidSizeWorksufaceNode.destroy2DAsset();
			}
			
			super.draw2D(dirtyIndex, cadTree, solSettings);
		
			depthGrip.draw2D(dirtyIndex, cadTree, solSettings);
			depthAGrip.draw2D(dirtyIndex, cadTree, solSettings);
			depthBGrip.draw2D(dirtyIndex, cadTree, solSettings);
		}
	}

	public void updateGrips(BasicAttributeGrip changedGrip)
	{
		// All grip positions use the world geometric centre's z, so nothing is updated until that
		// centre exists.
		if (getGeometricCenterPointWorld() != null)
		{
			// A suppressed surface updates only the combined grip. Its anchor is on the back edge
			// at the width fraction chosen from the segment's intersection, and its tip is at -Y.
			if (this.isSuppressed())
			{
				
				Attribute depthA = this.getAttributeObject("Worksurface_DepthA");
				Attribute depthB = this.getAttributeObject("Worksurface_DepthB");
				
				AttributeGripPoint point = new AttributeGripPoint(depthA, depthB);
				depthGrip.updateGrip(point);
				float xOffset = getXDimension() * getOffsetFactorForSuppressedDepthGrip(); 
				depthGrip.setAnchorLocation(new Point3f(xOffset, 0, getGeometricCenterPointWorld().z));
				depthGrip.setLocation(new Point3f(xOffset, -getYDimension(), getGeometricCenterPointWorld().z));
			}
			else
			{
				// A null changedGrip updates all three grips, and otherwise only the matching one
				// is updated. With X=60 the DepthA grip sits at x=12 and the DepthB grip at x=48,
				// each tip at minus its own depth. A missing attribute falls back to the Y
				// dimension, and a non-numeric value throws.
				if(changedGrip == null || changedGrip.equals(depthGrip))
				{
					Attribute depthA = this.getAttributeObject("Worksurface_DepthA");
					Attribute depthB = this.getAttributeObject("Worksurface_DepthB");
					
					AttributeGripPoint point = new AttributeGripPoint(depthA, depthB);
					depthGrip.updateGrip(point);
					depthGrip.setAnchorLocation(new Point3f(getXDimension()/2, 0, getGeometricCenterPointWorld().z));
					depthGrip.setLocation(new Point3f(getXDimension()/2, -getYDimension(), getGeometricCenterPointWorld().z));
				}
				
				if(changedGrip == null || changedGrip.equals(depthAGrip))
				{
					Attribute depthA = this.getAttributeObject("Worksurface_DepthA");
					
					float dpa = this.getYDimension();
					if(depthA != null)
					{
						dpa = Float.parseFloat(depthA.getValueAsString());
					}
					
					AttributeGripPoint point = new AttributeGripPoint(depthA);
					depthAGrip.updateGrip(point);
					depthAGrip.setAnchorLocation(new Point3f(getXDimension() * DEPTH_GRIP_OFFSET_FACTOR, 0, getGeometricCenterPointWorld().z));
					depthAGrip.setLocation(new Point3f(getXDimension() * DEPTH_GRIP_OFFSET_FACTOR, -dpa, getGeometricCenterPointWorld().z));				
				}
				
				if(changedGrip == null || changedGrip.equals(depthBGrip))
				{
					Attribute depthB = this.getAttributeObject("Worksurface_DepthB");
					
					float dpb = this.getYDimension();
					if(depthB != null)
					{
						dpb = Float.parseFloat(depthB.getValueAsString());
					}
					
					AttributeGripPoint point = new AttributeGripPoint(depthB);
					depthBGrip.updateGrip(point);
					depthBGrip.setAnchorLocation(new Point3f(getXDimension() *  (1 - DEPTH_GRIP_OFFSET_FACTOR), 0, getGeometricCenterPointWorld().z));
					depthBGrip.setLocation(new Point3f(getXDimension() * (1 - DEPTH_GRIP_OFFSET_FACTOR), -dpb, getGeometricCenterPointWorld().z));
				}
			}
		}
	}

	/**
	 * Builds the key from the type id followed by " P<i>:<attribute>=<value>" for each priority
	 * attribute before the first depth attribute. Priorities [Worksurface_WidthA,
	 * Worksurface_DepthA] with width 60 give "<type id> P0:Worksurface_WidthA=60". Surfaces of one
	 * type that agree on those higher priorities share cached depth lists.
	 */
	protected String compileAttributeMapKey()
	{
		String key = getCurrentType().getId();
		Priority[] priList = currentType.getPriorityList();
		if (priList != null)
		{
			for (int i = 0; i < priList.length; i++)
			{
				String attribute = priList[i].getAttributeID();
				if ("Worksurface_DepthA".equals(attribute) || "Worksurface_DepthB".equals(attribute))
				{
					return key;
				}
				
				key += " P" + i + ":" + attribute + "=" + (getAttributeValueAsString(attribute));
			}
		}
		return key;		
	}

	/**
	 * Fraction of the width at which the DepthA grip sits from the left end and the DepthB grip
	 * from the right end. It is public, static and shared by all instances.
	 */
	public static float DEPTH_GRIP_OFFSET_FACTOR = .2F;
	protected float getOffsetFactorForSuppressedDepthGrip()
	{
		// The default of 0.5 centres the grip. The segment's start intersection decides when
		// present, and otherwise its end intersection.
		float offsetFactor = 0.5f;
		WorksurfaceSegment segment = getSegment();
		if (segment != null)
		{
			WorksurfaceIntersection wss = segment.getWorksurfaceIntersectionAtStart();
			if (wss != null)
			{
				offsetFactor = wss.getDepthGripOffsetFactor(segment);
			}
			else
			{
				wss = segment.getWorksurfaceIntersectionAtEnd();
				if (wss != null)
				{
					offsetFactor = wss.getDepthGripOffsetFactor(segment);
				}
			}
		}
		return offsetFactor;
	}
	
	public SortedSet<AttributeGripPoint> getAttributeMap(BasicAttributeGrip grip)
	{
		// Each allowed depth becomes one candidate point at y = -depth, weighted by that depth.
		// Values must parse as integers, so "29.5" throws. The set is empty when there is no world
		// centre or the grip is none of the three.
		SortedSet<AttributeGripPoint> attributeMap = new TreeSet<AttributeGripPoint>();
		if (getGeometricCenterPointWorld() != null)
		{
			if(this.isSuppressed())
			{
				if(grip.equals(depthGrip))
				{
					float xOffset = getXDimension() * getOffsetFactorForSuppressedDepthGrip(); 
					Iterator<String> depthValueIter = getDepthValues().iterator();
					while (depthValueIter.hasNext())
					{
						String depthValue = depthValueIter.next();
						int value = Integer.parseInt(depthValue);
						StringAttribute depthA = new StringAttribute("Worksurface_DepthA", depthValue);
						StringAttribute depthB = new StringAttribute("Worksurface_DepthB", depthValue);
						AttributeGripPoint point = new AttributeGripPoint(depthA, depthB);
						point.setWeight(value);
						point.setPoint(new Point3f(xOffset, -value, getGeometricCenterPointWorld().z));
						attributeMap.add(point);						
					}
				}
			}
			else
			{
				if(grip.equals(depthGrip))
				{
					float xOffset = getXDimension() / 2; 
					Iterator<String> depthValueIter = getDepthValues().iterator();
					while (depthValueIter.hasNext())
					{
						String depthValue = depthValueIter.next();
						int value = Integer.parseInt(depthValue);
						StringAttribute depthA = new StringAttribute("Worksurface_DepthA", depthValue);
						StringAttribute depthB = new StringAttribute("Worksurface_DepthB", depthValue);
						AttributeGripPoint point = new AttributeGripPoint(depthA, depthB);
						point.setWeight(value);
						point.setPoint(new Point3f(xOffset, -value, getGeometricCenterPointWorld().z));
						attributeMap.add(point);						
					}
				}
				else if(grip.equals(depthAGrip))
				{
					float xOffset = getXDimension() * DEPTH_GRIP_OFFSET_FACTOR; 
					Iterator<String> depthValueIter = getDepthAValues().iterator();
					while (depthValueIter.hasNext())
					{
						String depthValue = depthValueIter.next();
						int value = Integer.parseInt(depthValue);
						StringAttribute depthA = new StringAttribute("Worksurface_DepthA", depthValue);
						AttributeGripPoint point = new AttributeGripPoint(depthA);
						point.setWeight(value);
						point.setPoint(new Point3f(xOffset, -value, getGeometricCenterPointWorld().z));
						attributeMap.add(point);
					}
				}
				else if(grip.equals(depthBGrip))
				{
					float xOffset = getXDimension() * (1 - DEPTH_GRIP_OFFSET_FACTOR); 
					Iterator<String> depthValueIter = getDepthBValues().iterator();
					while (depthValueIter.hasNext())
					{
						String depthValue = depthValueIter.next();
						int value = Integer.parseInt(depthValue);
						StringAttribute depthB = new StringAttribute("Worksurface_DepthB", depthValue);
						AttributeGripPoint point = new AttributeGripPoint(depthB);
						point.setWeight(value);
						point.setPoint(new Point3f(xOffset, -value, getGeometricCenterPointWorld().z));
						attributeMap.add(point);
					}
				}
			}
		}
		return attributeMap;
	}
	
	/**
	 * Base assets go first, then the three grips and the invalid-size box if one exists.
	 */
	public void destroy2DAsset()
	{
		super.destroy2DAsset();
		depthGrip.destroy2DAsset();
		depthAGrip.destroy2DAsset();
		depthBGrip.destroy2DAsset();
		
		if (invalidSizeWorksufaceNode != null)
		{
			invalidSizeWorksufaceNode.destroy2DAsset();
		}
	}
	
	/**
	 * Both step methods return null, so grips here offer only the candidate map from
	 * getAttributeMap.
	 */
	public Object[] getNextAttribute(BasicAttributeGrip grip)
	{
		return null;
	}
	public Object[] getPreveousAttribute(BasicAttributeGrip grip)
	{
		return null;
	}

	/**
	 * Compares the two depths as strings, so "30" and "30.0" count as different. Without both
	 * attributes the surface is never a wave.
	 */
	public boolean isWave()
	{
		Attribute depthA = this.getAttributeObject("Worksurface_DepthA");
		Attribute depthB = this.getAttributeObject("Worksurface_DepthB");
		
		if (depthA != null && depthB != null)
		{
			String a = depthA.getValueAsString();
			String b = depthB.getValueAsString();
			if (!a.equals(b))
			{
				return true;
			}
		}
		
		return false;
	}
	
	public void cutFromTree2D()
	{
		super.cutFromTree2D();
		depthGrip.cutFromTree2D();
		depthAGrip.cutFromTree2D();
		depthBGrip.cutFromTree2D();
		
		if (invalidSizeWorksufaceNode != null)
		{
			invalidSizeWorksufaceNode.cutFromTree2D();
		}
	}
	
	public void setSelected(boolean selected, Solution solution)
	{
		super.setSelected(selected, solution);
		
		// When the segment is the only segment under the paintable line ancestor, that line is
		// selected or deselected along with the surface.
		if (isOnlySegmentInILine(getSegment(), getParentILinePaintable()))
		{
			getParentILinePaintable().setSelected(selected);
		}
		
		setDepthGripsSelected(selected);
	}
		
	protected void setDepthGripsSelected(boolean selected)
	{
		// The combined grip is selectable only for non-wave surfaces, since equal depths are what
		// it edits. The A and B grips follow the selection in all cases.
		if(selected)
		{
			depthGrip.setSelected(!isWave());
			depthAGrip.setSelected(selected);
			depthBGrip.setSelected(selected);
		}
		else
		{
			depthGrip.setSelected(selected);
			depthAGrip.setSelected(selected);
			depthBGrip.setSelected(selected);
		}
	}
		
	
	public void setDepthGripSelected(boolean selected)
	{
		depthGrip.setSelected(selected);
	}
	
	public void draw3DForProxyEntity(Group parentGroup, int dirtyIndex)
	{
		if (!isSuppressedOrInvalid())
		{
			super.draw3DForProxyEntity(parentGroup, dirtyIndex);
		}
	}
	
	public void draw3D(Group parentGroup, int dirtyIndex)
	{
		// The dirty state is read before super.draw3D runs, so the grip and culling step below
		// uses the state from before drawing.
		boolean isDirty = isDirty(dirtyIndex);

		if (isSuppressedOrInvalid())
		{
			// A dirty suppressed or invalid surface clears its dirty flag and destroys its own 3D
			// and every descendant's. It then draws only the combined grip.
			if (isDirty(dirtyIndex))
			{	
				setNotDirty(dirtyIndex);
				destroy3D();
				
				// go through all of my children and if I have anyone that can be drawn 3d, destroy it
				Iterator iterator = new EnumerationIterator(breadthFirstEnumeration());
				while (iterator.hasNext())
				{
					Object currChild = iterator.next();
					
					if (currChild instanceof TransformableEntity)
					{	
						((TransformableEntity)currChild).destroy3D();
					}
				}
				
				depthGrip.draw3D(parentGroup, dirtyIndex);
			}

		}
		else
		{
			super.draw3D(parentGroup, dirtyIndex);
			if (isDirty)
			{
				// A negative scale reverses face winding, so culling is turned off on a flipped
				// model to keep its faces visible.
				if(this.model3D != null)
				{
					if(this.isFlipped())
					{
						Utility3D.traverseSetCulling(model3D, PolygonAttributes.CULL_NONE);
					}
				}
				
				depthGrip.draw3D(parentGroup, dirtyIndex);
				depthAGrip.draw3D(parentGroup, dirtyIndex);
				depthBGrip.draw3D(parentGroup, dirtyIndex);
			}
		}
	}
	
	private boolean isFlipped()
	{
		boolean isFlipped = false;
		// Flipped means any negative scale component in a TransformAttribute stored under
		// ASE_Transform.
		Attribute xformAtt = this.getAttributeObject("ASE_Transform");
		if(xformAtt != null && xformAtt instanceof TransformAttribute)
		{
			Vector3f vec = ((TransformAttribute)xformAtt).getScale();
			isFlipped = vec.x < 0 || vec.y < 0 || vec.z < 0;
		}
		return isFlipped;
	}
	
	public void destroy3D()
	{
		super.destroy3D();
		depthGrip.destroy3D();
		depthAGrip.destroy3D();
		depthBGrip.destroy3D();
	}
	
	public void drawCad(ICadTreeNode cadNode, int dirtyIndex)
	{
		if (isSuppressedOrInvalid())
		{
			// Only a dirty surface tears down its CAD and redraws the invalid-size box, which is
			// created on first use. The warning is drawn on every call.
			if (isDirty(dirtyIndex))
			{
				destroyCad();
				if(this.isInvalid())
				{
					if (invalidSizeWorksufaceNode == null)
					{
						invalidSizeWorksufaceNode = new BoxPainter(this, Color.lightGray, Color.RED);
					}
					invalidSizeWorksufaceNode.drawCad(cadNode);
				}
			}
			drawCadWarning(cadNode);
		}
		else
		{
			super.drawCad(cadNode, dirtyIndex);
		}
	}
	
	public void drawIceCadDotNet(int dirtyIndex, IceCadNodeContainer cadTree, IceCadIceApp app)
	{
		if (isSuppressedOrInvalid())
		{
			// Unlike drawCad, this path does not destroy the surface's own CAD. A suppressed
			// surface that is not invalid removes its leftover box.
			if (isDirty(dirtyIndex))
			{
				if(this.isInvalid())
				{
					if (invalidSizeWorksufaceNode == null)
					{
						invalidSizeWorksufaceNode = new BoxPainter(this, Color.lightGray, Color.RED);
					}
					invalidSizeWorksufaceNode.drawIceCadDotNet(dirtyIndex, cadTree, app);
				}
				else
				{
					if (invalidSizeWorksufaceNode != null)
					{
						invalidSizeWorksufaceNode.destroyCad();
					}
				}
			}
			drawIceCadWarningDotNet(cadTree);
		}
		else
		{
			super.drawIceCadDotNet(dirtyIndex, cadTree, app);
		}
	}

	public void destroyCad()
	{
		// The box is torn down before the base CAD, and finalDestroyCad keeps the same order.
		if (invalidSizeWorksufaceNode != null)
		{
			invalidSizeWorksufaceNode.destroyCad();
		}
		super.destroyCad();
	}
	
	public void finalDestroyCad()
	{
		if (invalidSizeWorksufaceNode != null)
		{
			invalidSizeWorksufaceNode.finalDestroyCad();
		}
		super.finalDestroyCad();
	}
	
	public void drawCadForProxyEntity(EntityProxy entityProxy, ICadBlockNode root, int dirtyIndex, SolutionSetting solSettings)
	{
		if (!isSuppressedOrInvalid())
		{
			super.drawCadForProxyEntity(entityProxy, root, dirtyIndex, solSettings);
		}
	}
	
	public void drawIceCadForProxyEntityDotNet(IceCadNodeContainer cadTree, EntityProxy proxy, IceCadCompositeBlock parentNode, int dirtyIndex, SolutionSetting solSettings)
	{
		if (!isSuppressedOrInvalid())
		{
			super.drawIceCadForProxyEntityDotNet(cadTree, proxy, parentNode, dirtyIndex, solSettings);
		}
	}
	
	protected boolean shouldDrawCadElevation(ElevationEntity elevEntity)
	{
		return !isSuppressedOrInvalid();
	}
	
	public boolean is3DInteractive()
	{
		return false;
	}
	
	/**
	 * Returns the nearest ILinePaintable ancestor, cast to TransformableEntity. setSelected and
	 * addDimension depend on it.
	 */
	public TransformableEntity getParentILinePaintable()
	{
		EntityObject parent  = getParentEntity();
		while (parent != null)
		{
			if (parent instanceof ILinePaintable)
			{
				return (TransformableEntity)parent;
			}
			
			parent = parent.getParentEntity();
		}
		
		return null;		
	}
	
	public boolean stripTheChildren()
	{
		return false;
	}
	
	/**
	 * Builds a new list on each call, so callers may change it without affecting the grip fields.
	 */
	public List<BasicAttributeGrip> getGrips()
	{
		List<BasicAttributeGrip> grips = new LinkedList<BasicAttributeGrip>();
		grips.add(depthGrip);
		grips.add(depthAGrip);
		grips.add(depthBGrip);
		return grips;
	}
	
	public boolean isQuoteable(String status)
	{
		if(this.isSuppressedOrInvalid()) return false;
		else return super.isQuoteable(status);
	}
		
	public boolean shouldAddChildrenToReport(Report report) 
	{
		if (isSuppressedOrInvalid())
		{
			return false;
		}
		
		return super.shouldAddChildrenToReport(report);
	}
	
	
	/**
	 * Suppression is decided entirely by the segment. Without a segment the surface is never
	 * suppressed.
	 */
	public boolean isSuppressed()
	{
		boolean suppressed = false;

		WorksurfaceSegment segment = this.getSegment();
		if (segment != null)
		{
			suppressed = segment.hasSuppressedWorksurface();
		}

		return suppressed;
	}
	
	public boolean isInvalid()
	{
		return !isSizeValid();
	}

	public boolean isSuppressedOrInvalid()
	{
		return isSuppressed() || isInvalid();
	}

	/**
	 * Allowed WidthA values become unique floats sorted ascending. For example, "72", "48", "60",
	 * "48" give [48, 60, 72].
	 */
	public float[] getPossibleLengths()
	{
		TreeSet<Float> values = new TreeSet<Float>();
		Vector valuesVec = IndicatorUtilities.getPossibleAttributeValuesConsideringHigherPriorities("Worksurface_WidthA", this, null, getCurrentType().getPossibleOptionVector());
		Iterator<String> iter = valuesVec.iterator();
		while (iter.hasNext())
		{
			String value = iter.next();
			values.add(Float.parseFloat(value));
		}
		
		float[] returnVal = new float[values.size()];
		Iterator<Float> iter2 = values.iterator();
		int i = 0;
		while (iter2.hasNext())
		{
			float value = iter2.next();
			returnVal[i] = value;
			i += 1;
		}
		
		return returnVal;
	}
	
	public boolean isSnappedFreestandingWorksurface()
	{
		if (containsAttributeKey("Snapped_Freestanding_Worksurface"))
		{
			Attribute attribute = getAttributeObject("Snapped_Freestanding_Worksurface");
			if (attribute != null)
			{
				if (attribute.getValueAsString().equalsIgnoreCase("true"))
				{
					return true;
				}
			}
		}
		return false;
	}
	
	public void toggleFreestandingSnappedAttribute()
	{
		// Any value other than "true", in any case, is switched to "true". Nothing happens without
		// the attribute.
		if (containsAttributeKey("Snapped_Freestanding_Worksurface"))
		{
			Attribute attribute = getAttributeObject("Snapped_Freestanding_Worksurface");
			if (attribute != null)
			{
				if (attribute.getValueAsString().equalsIgnoreCase("true"))
				{
					modifyAttributeValue("Snapped_Freestanding_Worksurface", "false");
				}
				else
				{
					modifyAttributeValue("Snapped_Freestanding_Worksurface", "true");
				}
			}
		}
	}
	
	public boolean canHaveNeighborAtStart()
	{
		// A neighbour is allowed unless the attribute exists and reads "false" in any case.
		// canHaveNeighborAtEnd follows the same rule.
		Attribute attribute = getAttributeObject("CanWorksurfaceHaveNeighborAtStart");
		if(attribute != null) 
		{
			String value = attribute.getValueAsString();
			return !value.equalsIgnoreCase("false");
		}
		
		return true;
	}
	
	public boolean canHaveNeighborAtEnd()
	{
		Attribute attribute = getAttributeObject("CanWorksurfaceHaveNeighborAtEnd"); 
		if(attribute != null) 
		{
			String value = attribute.getValueAsString();
			return !value.equalsIgnoreCase("false");	
		}
		
		return true;
	}

	//Add required worksurface specific warnings
	public void handleWarnings()
	{
		// Registers three required worksurface warnings after the base class's own warnings.
		super.handleWarnings();		
		WarningReason0171.addRequiredWarning(this);
		WarningReason0140.addRequiredWarning(this);
		WarningReason0196.addRequiredWarning(this);
	}
	
	public void populateDimensionForElevation(TransformableEntity topLevel, IceDimensionUpdater dimensionUpdater, int sideInt, BitSet BitSet, float xInsetOffset, float yInsetOffset)
    {
		//Only add the height dimension when drawing the elevation of this worksurface's side
		if (ILineSide.getIntSide(this.getSide()) == sideInt)
		{	
			float worksufaceHeight = this.getWorksurfaceHeight();

			Point3f localXOrigin = new Point3f();
			Point3f localXEnd = new Point3f(worksufaceHeight, 0, 0);
			Point3f localYEnd = new Point3f(0, 0, 0);
			
			dimensionUpdater.addDimension(this, this, localXOrigin, localXEnd, localYEnd, worksufaceHeight).calculateDimensionShapes();
		}
		
		super.populateDimensionForElevation(topLevel, dimensionUpdater, sideInt, BitSet, xInsetOffset, yInsetOffset);		
    }
	
	public void printDebugInfo()
	{
		super.printDebugInfo();
		
		logger.debug("--- Named Points ---");
		// Lists every named point in world space after the base debug output.
		Iterator<String> pointIter = getNamedPointsHashMap().keySet().iterator();
		while (pointIter.hasNext())
		{
			String name = pointIter.next();
			logger.debug(name + " = " + this.getNamedPointWorld(name));
		}
	}

	public WorksurfaceInterface getNeighborWorksurfaceForCornerWorksurface(Rotation rot)
	{
		WorksurfaceSegment segment = getSegment();
		if (segment != null)
		{
			SubILineBaseInterface subILine = segment.getMyParentSubILine();
			if (subILine != null)
			{
				WorksurfaceSegment neighborSegment = null;
				
				// A given rotation equal to the segment's world rotation selects the next segment,
				// and any other rotation selects the previous one. Null is returned without a
				// segment, a sub-line or a neighbour.
				Rotation myRot = new Rotation(segment.getRotationWorldSpace());
				if (rot.equals(myRot))
				{
					neighborSegment = (WorksurfaceSegment)subILine.getSegmentAfter(segment);
				}
				else
				{
					neighborSegment = (WorksurfaceSegment)subILine.getSegmentBefore(segment);
				}
				
				if (neighborSegment != null)
				{
					return neighborSegment.getMyWorksurface();
				}
				
			}
		}
		
		return null;
	}

	@Override
	public ICadLayerTreeNode getMyCadLayerNode(ICadTreeNode rootNode)
	{
		// CAD output always goes to the first layer of the root node.
		return rootNode.getRootNode().getLayers().get(0);
	}
	
	protected IceCadLayer getCadLayer(IceCadNodeContainer container)
    {
        return CadLayer.LAYER_0.getLayer();
    }
    
	private void drawInvalidSizeWS(int dirtyIndex, Ice2DContainer cadTree, SolutionSetting solSettings)
	{
		// The box is created lazily, and its shape node's fill is set light grey after every draw.
		if (invalidSizeWorksufaceNode == null)
		{
			invalidSizeWorksufaceNode = new BoxPainter(this, Color.lightGray, Color.RED);
		}
		
		invalidSizeWorksufaceNode.draw2D(dirtyIndex, cadTree, solSettings);
		Ice2DShapeNode icbNode = (Ice2DShapeNode)invalidSizeWorksufaceNode.getIce2DNode();
		icbNode.setFillColor(Color.lightGray);
		
	}
	
	public void calculateLeftMPNamedPoint()
	{
		// MP_L is reset to the origin first, so a missing or unparsable value leaves it there. A
		// pointed-to attribute holding 12 gives (0, -12, 0).
		getNamedPointLocal("MP_L").set(0, 0, 0);
		Attribute att = this.getAttributeObject(getCurrentModestyPanelLocation());
		if (att != null)
		{
			float y = 0f;
			try
			{	
				y = Float.parseFloat(att.getValueAsString());
				getNamedPointLocal("MP_L").set(0, -y, 0);		
			}
			catch(Exception ex)
			{
				logger.error("Automatically Generated Exception Log(BasicWorksurface.java,4185)[" + ex.getClass() + "]: " + ex.getMessage());
				ex.printStackTrace();
			}
		}
	}

	public void calculateRightMPNamedPoint()
	{
		// MP_R is set only when a middle support is needed, and otherwise keeps its old value.
		// Width 60 with a middle support width of 4 gives x = 32, and y is minus the pointed-to
		// value when that value parses.
		if (this.isMiddleSupportNeeded())
		{
			getNamedPointLocal("MP_R").set(this.getWidth()/2f + this.getMiddleSupportWidth()/2f, 0, 0);		
			Attribute att = this.getAttributeObject(getCurrentModestyPanelLocation());
			if (att != null)
			{
				float y = 0f;
				try
				{	
					y = Float.parseFloat(att.getValueAsString());
					getNamedPointLocal("MP_R").set(this.getWidth()/2f + this.getMiddleSupportWidth()/2f, -y, 0);
				}
				catch(Exception ex)
				{
					logger.error("Automatically Generated Exception Log(BasicWorksurface.java,4208)[" + ex.getClass() + "]: " + ex.getMessage());
					ex.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Returns the name of the attribute that holds the modesty panel's offset from the back edge,
	 * not the offset itself.
	 */
	public String getCurrentModestyPanelLocation()
	{
		Attribute att = this.getAttributeObject("Current_Modesty_Panel_Location");	
		if (att != null)
		{
			return att.getValueAsString();
		}
		
		return "";
	}
	
	public float getCurrentModestyPanelLocationFromBackOfWorksurface()
	{
		// Reads the attribute named by the pointer and returns 0 when it is missing. A non-numeric
		// value throws.
		String loc = getAttributeValueAsString(getCurrentModestyPanelLocation());
		if (loc != null)
		{
			return Float.parseFloat(loc);
		}
		return 0;
	}

	protected void validateSupportOrder()
	{
		EntityObject supportA = (EntityObject)this.getLeftNonPedSupport();
		EntityObject supportB = (EntityObject)this.getRightNonPedSupport();
		
		try
		{
			if (supportA == null || supportB == null)
			{
				//happens when someone has manually destroyed that entity
				return;
			}
			
			// Each support is climbed to the ancestor that is a direct child of this surface. A
			// support outside this subtree ends in an exception, which the handler below logs.
			while (supportA.getParentEntity() != this)
			{
				supportA = supportA.getParentEntity();
			}

			while (supportB.getParentEntity() != this)
			{
				supportB = supportB.getParentEntity();
			}
			
			Vector children = this.getChildrenVector();
			int indexA = children.indexOf(supportA);
			int indexB = children.indexOf(supportB);
			
			// Side A needs the left support before the right in the child order, and side B needs
			// the reverse. A pair in the wrong order is swapped: on side A, indexA 3 and indexB 1
			// swap.
			boolean incorrect = indexA > indexB; //start is higher than end
			
			if (this.getSide() == ILineSide.B)
			{
				if (!incorrect)
				{
					Collections.swap(children, indexA, indexB);
				}
			}
			else
			{
				if (incorrect)
				{
					Collections.swap(children, indexA, indexB);
				}
			}
		}
		catch (Exception ex)
		{
			logger.error("Automatically Generated Exception Log(BasicWorksurface.java,4282)[" + ex.getClass() + "]: " + ex.getMessage());
			ex.printStackTrace();
		}
	}
	
	public boolean isWidthPossibleConsideringCurrentDepths(String width)
	{
		// First keeps the options whose WidthA string equals the given width, then accepts one
		// whose depths equal the current ones. A missing current depth matches only an option that
		// also lacks it.
		Vector optionsVec = getCurrentType().getPossibleOptionVector();
		if (optionsVec != null)
		{
			Vector filterOptionsVec = new Vector();
			Iterator iter = optionsVec.iterator();
			while (iter.hasNext())
			{
				OptionObject option = (OptionObject)iter.next();
				String optWidth = option.getAttributeValueAsString("Worksurface_WidthA");
				if (optWidth != null && optWidth.equals(width))
				{
					filterOptionsVec.add(option);
				}
			}
			
			String depthA = getAttributeValueAsString("Worksurface_DepthA");
			String depthB = getAttributeValueAsString("Worksurface_DepthB");
			iter = filterOptionsVec.iterator();
			while (iter.hasNext())
			{
				OptionObject option = (OptionObject)iter.next();
				String oDepthA = option.getAttributeValueAsString("Worksurface_DepthA");
				String oDepthB = option.getAttributeValueAsString("Worksurface_DepthB");
			
				boolean depthAPossible = (depthA == null && oDepthA == null) || (depthA != null && depthA.equals(oDepthA));
				boolean depthBPossible = (depthB == null && oDepthB == null) || (depthB != null && depthB.equals(oDepthB));
				
				if (depthAPossible && depthBPossible)
				{
					return true;
				}
			}
		}
		return false;
	}

	public boolean isLeftPositionedDModestyPanel()
	{
		return "Left".equals(getAttributeValueAsString("ModestyPanelSide"));
	}

	public boolean needCollisionCheck()
	{
		return !isSuppressedOrInvalid();
	}
	
	public boolean isFreeStanding()
	{			
		// True when the option has no such attribute, and otherwise its boolean value. The cast
		// assumes the attribute is a BooleanAttribute.
		Attribute att = getCurrentOption().getAttributeObject("Freestanding_Worksurface");
		
		if(att == null)
		{
			return true;
		}
		
		else
		{
			return (((BooleanAttribute)att).getCurrentValue());
		}
	}
	
	public boolean isAllowedSelectAll()
	{
		return true;
	}
	
	public void cutFromTree()
	{
		// Line and side are read before detaching, because both lookups walk the parent chain. The
		// flag is cleared afterwards in every case, so it affects only this one cut.
		ILineInterface prevParent = getMyParentILine();	
		ILineSide wsSide = getSide();
		
		super.cutFromTree();
		if(deletedByUser && prevParent instanceof BasicILine)
		{
			((BasicILine)prevParent).checkWorksurfaceIndicator(wsSide);			
		}
		
		setDeletedByUser(false);
	}

	public void setDeletedByUser(boolean permadelete)
	{
		deletedByUser = permadelete;
	}
	
	/**
	 * Set through setDeletedByUser before a cut so that cutFromTree refreshes the line's
	 * worksurface indicator.
	 */
	private boolean deletedByUser;
	
	/**
	 * Static caches shared by every instance and keyed through compileAttributeMapKey, with the A
	 * and B caches adding the opposite depth. Nothing in this class removes entries.
	 */
	private static HashMap<String, Vector<String>> possibleDepths = new HashMap<String, Vector<String>>();
	private static HashMap<String, Vector<String>> possibleADepths = new HashMap<String, Vector<String>>();
	private static HashMap<String, Vector<String>> possibleBDepths = new HashMap<String, Vector<String>>();
	
	public Vector<String> getDepthValues()
	{
		// Allowed DepthA and DepthB values are intersected: A [24, 30] and B [30, 36] give [30].
		// The later removals change only the side lists, not the cached result.
		String key = compileAttributeMapKey();
		Vector<String> vec = possibleDepths.get(key);
		if (vec == null)
		{
			Vector<String> attributes = new Vector<String>();
			attributes.add("Worksurface_DepthA");
			attributes.add("Worksurface_DepthB");
			
			Vector options = getPossibleOptions();
			Vector<String> leftDepths = IndicatorUtilities.getPossibleAttributeValuesConsideringHigherPriorities("Worksurface_DepthA", this, attributes, options);
			Vector<String> rightDepths = IndicatorUtilities.getPossibleAttributeValuesConsideringHigherPriorities("Worksurface_DepthB", this, attributes, options);
			
			Vector<String> common = (Vector<String>)leftDepths.clone();
			common.retainAll(rightDepths);
			leftDepths.removeAll(common);
			rightDepths.removeAll(common);
			
			vec = common;
			possibleDepths.put(key, vec);
		}
		return vec;
	}
	
	public List<String> getCommonDepthValues()
	{
		// Keeps the order of the DepthA list, with each value included only if the DepthB list
		// also has it.
		List<String> valuesA = getDepthAValues();
		List<String> valuesB = getDepthBValues();
		
		List<String> rt = new LinkedList<String>();
		
		Iterator<String> iterA = valuesA.iterator();
		while (iterA.hasNext())
		{
			String a = iterA.next();
			if(valuesB.contains(a))
			{
				rt.add(a);
			}
		}
		
		return rt;
	}
	
	public Vector<String> getDepthAValues()
	{
		String depthB = this.getAttributeValueAsString("Worksurface_DepthB");
		// The key includes the current DepthB, because the DepthA values allowed depend on it.
		// getDepthBValues mirrors this with DepthA.
		String key = compileAttributeMapKey() + " DepthBValue: " + depthB;
		
		Vector<String> vec = possibleADepths.get(key);
		if(vec == null)
		{
			vec = IndicatorUtilities.getPossibleAttributeValuesConsideringHigherPriorities("Worksurface_DepthA", this, null, this.getPossibleOptions());
			possibleADepths.put(key, vec);
		}
		
		return vec;
	}
	
	public Vector<String> getDepthBValues()
	{
		String depthA = this.getAttributeValueAsString("Worksurface_DepthA");
		String key = compileAttributeMapKey() + " DepthAValue: " + depthA;
		
		Vector<String> vec = possibleBDepths.get(key);
		if(vec == null)
		{
			vec = IndicatorUtilities.getPossibleAttributeValuesConsideringHigherPriorities("Worksurface_DepthB", this, null, this.getPossibleOptions());
			possibleBDepths.put(key, vec);
		}
		
		return vec;
	}
	
	
	public void addOnTheFlyAttribute()
	{
		super.addOnTheFlyAttribute();
		OptionAttributeProxy attProxy = null;

		// A non-wave surface gets one combined attribute listing the common depths and starting at
		// DepthA. A wave surface gets separate A and B attributes. The proxies are shared
		// world-wide, so each call clears their possible values and refills them for this surface.
		if(!isWave())
		{
			attProxy = (OptionAttributeProxy)Solution.getWorldAttributeProxy().get("OnTheFly_WorksurfaceDepth");
			if(attProxy != null)
			{
				attProxy.getPossibleValues().clear();
				Iterator<String> valueIter = getDepthValues().iterator();
				while (valueIter.hasNext())
				{
					attProxy.addPossibleValue(valueIter.next());
				}
				createNewAttribute("OnTheFly_WorksurfaceDepth",	this.getAttributeValueAsString("Worksurface_DepthA"), false, false);
			}
		}
		else
		{
			attProxy = (OptionAttributeProxy)Solution.getWorldAttributeProxy().get("OnTheFly_WorksurfaceDepthA");
			if(attProxy != null)
			{
				attProxy.getPossibleValues().clear();
				Iterator<String> valueIter = getDepthAValues().iterator();
				while (valueIter.hasNext())
				{
					attProxy.addPossibleValue(valueIter.next());
				}
				createNewAttribute("OnTheFly_WorksurfaceDepthA", this.getAttributeValueAsString("Worksurface_DepthA"), false, false);
			}			
			
			attProxy = (OptionAttributeProxy)Solution.getWorldAttributeProxy().get("OnTheFly_WorksurfaceDepthB");
			if(attProxy != null)
			{
				attProxy.getPossibleValues().clear();
				Iterator<String> valueIter = getDepthBValues().iterator();
				while (valueIter.hasNext())
				{
					attProxy.addPossibleValue(valueIter.next());
				}
				createNewAttribute("OnTheFly_WorksurfaceDepthB", this.getAttributeValueAsString("Worksurface_DepthB"), false, false);
			}
		}
	}
	
	public void removeOnTheFlyAttribute()
	{
		super.removeOnTheFlyAttribute();
		removeAttribute("OnTheFly_WorksurfaceDepth");
		removeAttribute("OnTheFly_WorksurfaceDepthA");
		removeAttribute("OnTheFly_WorksurfaceDepthB");
	}
	
	public void getOnTheFlyAttributes(Collection<Attribute> vec)
	{
		super.getOnTheFlyAttributes(vec);
		vec.add(getAttributeObject("OnTheFly_WorksurfaceDepth"));
		vec.add(getAttributeObject("OnTheFly_WorksurfaceDepthA"));
		vec.add(getAttributeObject("OnTheFly_WorksurfaceDepthB"));		
	}
	
	public void setLocalVariables(String AttName)
	{
		super.setLocalVariables(AttName);
		Attribute att ;
		
		// The combined attribute applies the same value to both depths, and each change is passed
		// to handleAttributeChange first so neighbours are updated. The A and B attributes each
		// change only their own depth.
		if (AttName.equals("OnTheFly_WorksurfaceDepth"))
		{
			att = this.getAttributeObject("OnTheFly_WorksurfaceDepth");
			if (att != null)
			{
				this.handleAttributeChange("Worksurface_DepthA",  att.getValueAsString());
				this.modifyAttributeValue("Worksurface_DepthA", att.getValueAsString());
	
				this.handleAttributeChange("Worksurface_DepthB", att.getValueAsString());
				this.modifyAttributeValue("Worksurface_DepthB", att.getValueAsString());
			}
		}
		else
		{
			if (AttName.equals("OnTheFly_WorksurfaceDepthA"))
			{
				att = this.getAttributeObject("OnTheFly_WorksurfaceDepthA");
				if (att != null)
				{
					this.handleAttributeChange("Worksurface_DepthA",  att.getValueAsString());
					this.modifyAttributeValue("Worksurface_DepthA", att.getValueAsString());
				}
			}
			
			if (AttName.equals("OnTheFly_WorksurfaceDepthB"))
			{
				att = this.getAttributeObject("OnTheFly_WorksurfaceDepthB");
				if (att != null)
				{
					this.handleAttributeChange("Worksurface_DepthB",  att.getValueAsString());
					this.modifyAttributeValue("Worksurface_DepthB", att.getValueAsString());
				}
			}
		}
	}

	public boolean addDimension()
	{
		// Requires an ILinePaintable ancestor, and returns whether that line is flipped.
		return ((ILinePaintable)getParentILinePaintable()).getILine().isFlipped();
	}

	public boolean showDimensions()
	{
		return !isSuppressedOrInvalid();
	}

	public boolean isPrintable()
	{
		return !isSuppressed();
	}
	
	public boolean isUserDeletable()
	{
		return false;
	}

	public void deletedByUser()
	{
		// Sets the flag that cutFromTree reads, then destroys the surface.
		setDeletedByUser(true);
		deleteAndCheckILineSplit();
	}

	public void deleteAndCheckILineSplit()
	{
		getMyParentILine();
		
		destroy();
	}
	
    public int getRealSide()
    {
    	// Without a sub-line ancestor the base class decides the side.
    	ILineSide side = getSide();
    	if (side == null)
    	{
    		return super.getRealSide();
    	}
    		
    	return side.getIntSide();
    }
    
    protected Vector<String> getCadElevationScript(ElevationEntity elevEntity)
	{
    	// In reference line mode the script is a closed polyline through CADELP1 to CADELP4 plus a
    	// text line showing the option id. Otherwise the base script is used when there is one,
    	// and the plain closed polyline when there is not.
    	Solution sol = this.getSolution();
    	if (sol != null)
    	{
    		if (Menus.getInstance().referenceLineMode.isChecked(sol))
    		{
    			Vector<String> rt = new Vector<String>();
	    		rt.add("PL:SS(5:CADELP1:CADELP2:CADELP3:CADELP4:CADELP1)");
	    		
	    		//Show Description
    		    String desc = this.getCurrentOption().getId();
    		    rt.add("TX:SS(" + desc + ":" + 5 + ":" + 0.0F + ":" + 0.25F + ":CADELP5)");
	    		
	    		return rt;
    		}
    	}
    	
		Vector<String> rt = super.getCadElevationScript(elevEntity);
		if (rt != null)
		{
			return rt;
		}
    	
    	rt = new Vector<String>();
		rt.add("PL:SS(CADELP1:CADELP2:CADELP3:CADELP4:CADELP1)");
		
		return rt;
	}
    
    /**
     * Tolerances equal the full X and Y dimensions.
     */
    public float getXTolerance()
    {
    	return this.getXDimension();
    }
    
    public float getYTolerance()
    {
    	return this.getYDimension();
    }
    
    //Give worksurfaces return snap points
    protected void addSimpleSnapTargets(SimpleSnapTargetCollection snapTargets)
    {
    	
    	// Adds snap points at the two front corners and a snap line along the front edge, all
    	// angled at the world rotation plus 270 degrees.
    	super.addSimpleSnapTargets(snapTargets);
    	
    	snapTargets.addWorldSpaceSnapPoint("LR", getNamedPointWorld("WSFL"), (float)(this.getRotationWorldSpace() + Math.toRadians(270)));
    	snapTargets.addWorldSpaceSnapPoint("RR", getNamedPointWorld("WSFR"), (float)(this.getRotationWorldSpace() + Math.toRadians(270)));
    	snapTargets.addWorldSpaceSnapLine("WSFE", getNamedPointWorld("WSFL"), getNamedPointWorld("WSFR"), (float)(this.getRotationWorldSpace() + Math.toRadians(270)), this);
    }
    
	public float getWorksurfaceDepthFor(BasicFreestandingSupport support)
	{
		// The left half of the surface uses DepthA. A support exactly at the middle, or further
		// right, uses DepthB.
		Point3f point = support.getBasePoint3f();
		if(point.x < getXDimension()/2f)
		{
			return this.getDepthA();
		}
		else
		{
			return this.getDepthB();
		}
	}

	public Iterator<BasicFreestandingSupport> getLeftOrientedFreestandingSupports()
	{
		// Keeps only supports strictly left of the middle, keyed by negated x so that the right
		// side's ordering by x is mirrored here. A support exactly at the middle is in neither
		// list.
		SortedCollection<Float, BasicFreestandingSupport> tree = new SortedCollection<Float, BasicFreestandingSupport>();
		float middle = getXDimension()/2f;
		for (BasicFreestandingSupport support : getFreestandingSupports())
		{
			float xPosition = support.getBasePoint3f().x;
			
			if(xPosition < middle)
			{
				tree.add(-xPosition, support);
			}
		}
		return tree.iterator();
	}
	
	public Iterator<BasicFreestandingSupport> getRightOrientedFreestandingSupports()
	{
		SortedCollection<Float, BasicFreestandingSupport> tree = new SortedCollection<Float, BasicFreestandingSupport>();
		float middle = getXDimension()/2f;
		for (BasicFreestandingSupport support : getFreestandingSupports())
		{
			float xPosition = support.getBasePoint3f().x;
			
			if(xPosition > middle)
			{
				tree.add(xPosition, support);
			}
		}
		return tree.iterator();
	}
	
	public WorksurfaceSupport getClosestToCenterLeftSupport(float cushion)
	{
		Iterator<BasicFreestandingSupport> iter = getLeftOrientedFreestandingSupports();
		while (iter.hasNext())
		{
			BasicFreestandingSupport freestandingSupport = iter.next();
			// The first support in order whose free depth is below the cushion plus 0.01 wins.
			// Depth 30 with a 24-deep support leaves 6, which qualifies for a cushion of 6 but not
			// 5. The non-ped support is the fallback.
			float space = this.getWorksurfaceDepthFor(freestandingSupport) - freestandingSupport.getSupportDepth();
			
			if(space < cushion + .01f)
			{
				return freestandingSupport;
			}
		}
		
		return getLeftNonPedSupport();
	}

	public WorksurfaceSupport getClosestToCenterRightSupport(float cushion)
	{
		Iterator<BasicFreestandingSupport> iter = getRightOrientedFreestandingSupports();
		while (iter.hasNext())
		{
			BasicFreestandingSupport freestandingSupport = iter.next();
			float space = this.getWorksurfaceDepthFor(freestandingSupport) - freestandingSupport.getSupportDepth();
			
			if(space < cushion + .01f)
			{
				return freestandingSupport;
			}
		}
		return getRightNonPedSupport();
	}
	
	protected void handleDepthAChange(float oldDepth, float newDepth)
	{
		// Sets each left freestanding support's local base point to the depth difference along x.
		float diff = newDepth - oldDepth;
		
		Iterator<BasicFreestandingSupport> iter = getLeftOrientedFreestandingSupports();
		while (iter.hasNext())
		{
			BasicFreestandingSupport freestandingSupport = iter.next();
			freestandingSupport.setBasePointLocal(new Point3f(diff, 0, 0));
		}		
	}

	protected void handleDepthBChange(float oldDepth, float newDepth)
	{
		float diff = newDepth - oldDepth;
		
		Iterator<BasicFreestandingSupport> iter = getRightOrientedFreestandingSupports();
		while (iter.hasNext())
		{
			BasicFreestandingSupport freestandingSupport = iter.next();
			freestandingSupport.setBasePointLocal(new Point3f(diff, 0, 0));
		}
	}
	
	protected void handleWidthAChange(float oldWidth, float newWidth)
	{
		// Sets each right freestanding support's local base point to the width difference along y,
		// then recalculates it.
		float diff = newWidth - oldWidth;
		
		Iterator<BasicFreestandingSupport> iter = getRightOrientedFreestandingSupports();
		while (iter.hasNext())
		{
			BasicFreestandingSupport freestandingSupport = iter.next();
			freestandingSupport.setBasePointLocal(new Point3f(0, diff, 0));	
			freestandingSupport.calculate();
		}	
	}

	protected void shiftFreestandingSupportsForMirror()
	{
		// Mirrors each support across the width and moves it to the front edge of the half it
		// lands in. With X=60, a support at x=10 moves to 50, on the right half, at y = -DepthB,
		// with z kept.
		float finalX = getXDimension();
		for (BasicFreestandingSupport support : getFreestandingSupports())
		{
			Point3f loc = support.getBasePoint3f();
			float xOffset = finalX - loc.x;
			
			float depth = getDepthA();
			if(xOffset >= getXDimension()/2)
			{
				depth = this.getDepthB();
			}
			
			support.setBasePoint(xOffset, -depth, loc.z);
			
			support.calculate();
		}
	}
	
	//if worksurface is on a module return the max worksurface depth given the freestanding support
	public float getMaximumWorksurfaceDepthFor(BasicFreestandingSupport support)
	{
		// Panel-mounted surfaces allow the side's depth. Others add the supports' y offset from
		// the modesty panel group.
		if (isPanelMounted())
		{
			return getWorksurfaceDepthFor(support);
		}
		
		return getWorksurfaceDepthFor(support) + this.getSupportsYOffset();
	}
	
	public float getMinimumWorksurfaceDepthFor(BasicFreestandingSupport support)
	{
		if (isPanelMounted())
		{
			return 0;
		}
		
		// The support touches the left end when its centre x equals half its Y dimension, and the
		// right end when x plus that half equals the width. A support 2 deep at x=1 touches the
		// left end. Only supports touching an end get a non-zero minimum.
		boolean panelMounted = MathUtilities.isSameFloat(support.getBasePoint3f().x, support.getYDimension()/2, .001f);
		boolean backMounted = MathUtilities.isSameFloat(support.getBasePoint3f().x + support.getYDimension()/2, this.getXDimension(), .001f);
		
		if (!panelMounted && !backMounted)
		{
			return 0;
		}
		
		return getWorksurfaceDepthFor(support) + this.getSupportsYOffset();
	}
	
	//Set the support type of every entity to system controlled and remove the freestanding supports
	public void resetSupportType()
	{
		// Descendants, including this surface, are collected before any attribute changes, so the
		// changes do not disturb the enumeration. Every one is set to "<System Controlled>", then
		// the freestanding supports are destroyed.
		Vector allEntities = new Vector();		 
		Iterator iter = new EnumerationIterator(breadthFirstEnumeration());
		while (iter.hasNext())
		{
			allEntities.add(iter.next());
		}
		
		iter = allEntities.iterator();
		while (iter.hasNext())
		{
			EntityObject entity = (EntityObject)iter.next();
			entity.modifyAttributeValue("Support_Type", "<System Controlled>");
		}
		
		iter = getFreestandingSupports().iterator();
		while (iter.hasNext())
		{
			BasicFreestandingSupport support = (BasicFreestandingSupport)iter.next();
			support.destroy();
		}
	}

	public WorksurfaceSupport getLeftSupport(BasicModestyPanelGroup mpg, float cushion)
	{
		// The cushion is negated before use, so a support needs free depth below 0.01 minus the
		// cushion to be chosen.
		return getClosestToCenterLeftSupport(-cushion);
	}

	public WorksurfaceSupport getRightSupport(BasicModestyPanelGroup mpg, float cushion)
	{
		return getClosestToCenterRightSupport(-cushion);
	}
	
	public float getFlushLength(BasicModestyPanelGroup mpg)
	{
		//Return the length of the worksurface regardless if worksurface is assoc with mp or not
		return getLength();
	}
	
	public float getWorksurfaceASEHeight()
	{
		// The segment's ASE height takes precedence, and the base value is used when detached.
		// getWorksurfaceDefaultHeight follows the same rule.
		WorksurfaceSegment segment = getSegment();
		if (segment != null)
		{
			return segment.getWorksurfaceASEHeight();
		}
		
		return super.getWorksurfaceASEHeight();
	}
	
	public float getWorksurfaceDefaultHeight()
	{
		WorksurfaceSegment segment = getSegment();
		if (segment != null)
		{
			return segment.getWorksurfaceDefaultHeight();
		}
		
		return super.getWorksurfaceDefaultHeight();
	}
	
	public boolean isOnlySegmentInILine(WorksurfaceSegment segment, TransformableEntity paintableILine)
	{
		// False as soon as any other BasicSegmentBase appears anywhere under the paintable line.
		// Null arguments also give false.
		if(paintableILine != null && segment != null)
		{
			Iterator iterator = paintableILine.getBreadthFirstEnumerationIterator();
			while (iterator.hasNext())
			{
				EntityObject object = (EntityObject)iterator.next();
				
				if (object instanceof BasicSegmentBase && (object != segment))
				{
					return false;
				}
			}
			return true;
		}
		
		return false;
	}
	
	public Solution getInventoryTypicalSolution()
	{
		// Wraps a typical line built from this surface and its segment in a new solution, carrying
		// this surface's description.
		Solution typicalSolution = new Solution();
		TransformableEntity iLineTypical = ILineTypicalGenerator.getILineTypical(this, true, "true", "false", this.getSegment());
		typicalSolution.addEntity(iLineTypical);
		typicalSolution.setDescription(this.getDescription());
		
		return typicalSolution;
	}
	
}
