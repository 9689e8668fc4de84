/*
 * Models an overhead unit that hangs from an ILine's panels, walls or worksurface side, and keeps
 * its size, mount height, grips and drawings in step with that parent structure. During solve it
 * records the parent ILine's type and rotation, then settles currentMountHeight from user or
 * default attributes and clamps it against panel, wall and worksurface limits. Dimensions, named
 * points and the base point are then derived from that height and from the side of the parent
 * sub-ILine. Every 2D, 3D, CAD, quoting and report path first asks isSuppressedOrInvalid. When the
 * width attribute or segment length disagree, it draws only a grey box and hides the real
 * geometry. Cut solutions rebuild the overhead inside a freshly built ILine and solution through
 * buildValidStructure.
 */
package net.dalmedex.icecore.basemodule.baseclasses;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DRootNode;
import net.lanmerex.icebox.canvas2d.Ice2DShapeNode;
import net.lanmerex.icebox.canvas2d.Render2D;
import net.lanmerex.icebox.ice3dviewer.IceMaterial;
import net.lanmerex.icecad.cadtree.ICadBlockNode;
import net.lanmerex.icecad.cadtree.ICadLayerTreeNode;
import net.lanmerex.icecad.cadtree.ICadTreeNode;
import net.lanmerex.icelib.main.ChildSolver;
import net.lanmerex.icelib.main.ElevationEntity;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.MaterialEntity;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.BooleanAttribute;
import net.lanmerex.icelib.main.attributes.FloatAttribute;
import net.lanmerex.icelib.main.questions.BasicQuestion;
import net.lanmerex.icelib.report.Report;
import net.lanmerex.icelib.warnings.WarningReason;
import net.lanmerex.icelib.warnings.WarningReason0151;
import net.lanmerex.menus.Menus;
import net.lanmerex.utilities.EnumerationIterator;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.NoDuplicateVector;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.utilities.Ray;
import net.lanmerex.utilities.SelectionUtilities;
import net.lanmerex.utilities.VectorUtilities;
import net.lanmerex.xmlFiles.XMLWriter;
import net.dalmedex.icebox.dataimport.util.UV3Parser;
import net.dalmedex.icebox.utilities.ImagePool;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icecore.basemodule.baseclasses.architecture.interfaces.FixedArchWallInterface;
import net.dalmedex.icecore.basemodule.baseclasses.grips.AttributeGripPoint;
import net.dalmedex.icecore.basemodule.baseclasses.grips.BasicAttributeGrip;
import net.dalmedex.icecore.basemodule.baseclasses.grips.BasicAttributeGrippable;
import net.dalmedex.icecore.basemodule.baseclasses.grips.RelativeAttributeGrip;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.BoxPainter;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.IndicatorUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.OverheadSelectionHandler;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.SelectionGroup;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;
import net.dalmedex.icecore.basemodule.interfaces.GeneralIntersectionInterface;
import net.dalmedex.icecore.basemodule.interfaces.ILineInterface;
import net.dalmedex.icecore.basemodule.interfaces.ILineOverheadInterface;
import net.dalmedex.icecore.basemodule.interfaces.ILineSide;
import net.dalmedex.icecore.basemodule.interfaces.ILineWorksurfaceInterface;
import net.dalmedex.icecore.basemodule.interfaces.OverheadSegment;
import net.dalmedex.icecore.basemodule.interfaces.Segment;
import net.dalmedex.icecore.basemodule.interfaces.SubILineBaseInterface;
import net.dalmedex.icecore.basemodule.interfaces.SubILineOverheadInterface;
import net.dalmedex.icecore.basemodule.interfaces.WorksurfaceSegment;
import net.dalmedex.icecore.basemodule.util.HardCodeMode;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.tree.CadLayer;
import net.dalmedex.icecore.icecad.ice.tree.IceCadCompositeBlock;
import net.dalmedex.icecore.icecad.ice.tree.IceCadLayer;
import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;

import org.apache.log4j.Logger;

public class BasicOverhead extends AbstractBaseOverhead implements ILineOverheadInterface, BasicAttributeGrippable
{
	private static Logger logger = Logger.getLogger(BasicOverhead.class);

	/**
	 * Type of the nearest ancestor ILine, copied in setVariables on each solve;
	 * buildValidStructure later creates the new ILine from it.
	 */
	private TypeObject iLineType = null;
	private float iLineRotation = 0;

	/**
	 * Top edge of the overhead above the floor, written only by validateMountHeight and read
	 * through getOverheadMountHeight; the local body extends downward (negative z) from it.
	 */
	private float currentMountHeight = 0;

	private BasicAttributeGrip heightGrip;
	private BasicAttributeGrip depthGrip;

	/**
	 * Lazily created grey box with a red outline, drawn instead of the real geometry while the
	 * overhead is invalid; the 2D and both CAD paths share this one painter.
	 */
	private OverheadSelectionHandler selectionHandler = new OverheadSelectionHandler(this);

	// 2D
	private BoxPainter invalidSizeOverheadNode = null;
	/**
	 * Set before a user-driven removal and consumed by cutFromTree, which then asks the old ILine
	 * to recheck its overhead indicator and clears the flag again.
	 */
	private boolean deletedByUser;
	/**
	 * True once a solve ran inside the main solution; it is persisted to XML and makes
	 * modifyCurrentOption take the reduced path in cut solutions.
	 */
	private boolean wasSolvedInMainSolution;

	/**
	 * Amount subtracted when an up-mountable overhead rises above the panel top; see
	 * getMaxMountablePanelHeight.
	 */
	private static float upMountOffsetFromPanel = 1.0f;

	/**
	 * The named points, rotations and scales are registered here with zero values so the
	 * calculate* overrides can later fill them by name. The grips are also created here, and every
	 * draw, select and destroy method assumes they exist.
	 */
	public BasicOverhead(String passedId, TypeObject type, OptionObject option)
	{
		super(passedId, type, option);
		setupNamedPoints();
		setupNamedRotations();
		setupNamedScales();
		setupGripPainters();
	}

	/**
	 * Copies the ILine bookkeeping and the main-solution flag onto the given instance after the
	 * superclass copy; the instance passed in is returned so clone can chain it.
	 */
	public BasicOverhead buildClone(BasicOverhead inWorksurface)
	{
		super.buildClone(inWorksurface);
		inWorksurface.iLineType = iLineType;
		inWorksurface.iLineRotation = iLineRotation;
		inWorksurface.wasSolvedInMainSolution = wasSolvedInMainSolution;
		return inWorksurface;
	}

	/**
	 * Always answers the first layer of the root's layer list, whatever layer tree is passed.
	 */
	public ICadLayerTreeNode getMyCadLayerNode(ICadTreeNode layersNode)
	{
		return layersNode.getRootNode().getLayers().get(0);
	}

	@Override
	protected IceCadLayer getCadLayer(IceCadNodeContainer cadRoot)
	{
		return CadLayer.LAYER_0.getLayer();
	}

	public BasicOverhead buildClone2(BasicOverhead inType)
	{
		super.buildClone2(inType);
		return inType;
	}

	public Object clone()
	{
		return buildClone(new BasicOverhead(getId(), currentType, currentOption));
	}

	public EntityObject buildFrameClone(BasicOverhead subiline, EntityObject cloneContainer)
	{
		super.buildFrameClone(subiline, cloneContainer);
		return subiline;
	}

	/**
	 * The X and Y dimensions come from the width and depth attributes. Z comes from the option's
	 * ZDimension when present and nonzero, otherwise from Overhead_Height. For example, a missing
	 * ZDimension with Overhead_Height "16" gives Z = 16. calculateSpace runs last because it reads
	 * the X dimension just set.
	 */
	protected void calculateDimensions()
	{
		super.calculateDimensions();

		setXDimension(getOverheadWidth());
		setYDimension(getOverheadDepth());

		float zDim = 0;
		if (getCurrentOption().containsAttributeKey("ZDimension"))
		{
			zDim = Float.parseFloat(getCurrentOption().getAttributeValueAsString("ZDimension"));
		}
		if (zDim == 0)
		{
			zDim = getOverheadHeight();
		}

		setZDimension(zDim);

		calculateSpace();
	}

	/**
	 * Reads the entity's attribute rather than the option's. A null value yields 48, and an
	 * unparsable one is logged and also yields 48, so callers always get a number.
	 */
	public float getOverheadWidth()
	{
		String sAttValue = getAttributeValueAsString("Overhead_Width");
		try
		{
			if (sAttValue == null)
			{
				return 48;
			}

			return Float.parseFloat(sAttValue);
		}
		catch (Exception e)
		{
			logger.error("Automatically Generated Exception Log(BasicOverhead.java,199)[" + e.getClass() + "]: " + e.getMessage());
			logger.error("Problem with overhead width for: " + getOptionId() + " returning: " + sAttValue);
			e.printStackTrace();
			return 48;
		}
	}

	/**
	 * Unlike width and depth, this reads the current option's attribute; a null or unparsable
	 * value falls back to 16.
	 */
	public float getOverheadHeight()
	{
		String sAttValue = getCurrentOption().getAttributeValueAsString("Overhead_Height");
		try
		{
			if (sAttValue == null)
			{
				return 16;
			}

			return Float.parseFloat(sAttValue);
		}
		catch (Exception e)
		{
			logger.error("Automatically Generated Exception Log(BasicOverhead.java,218)[" + e.getClass() + "]: " + e.getMessage());
			logger.error("Problem with overhead Height for: " + getOptionId() + " returning: " + sAttValue);
			e.printStackTrace();
			return 16;
		}
	}

	/**
	 * Null or unparsable depth falls back to 14.25, logging the value that failed.
	 */
	public float getOverheadDepth()
	{
		String sAttValue = getAttributeValueAsString("Overhead_Depth");

		try
		{
			if (sAttValue == null)
			{
				return 14.25f;
			}

			return Float.parseFloat(sAttValue);
		}
		catch (Exception e)
		{
			logger.error("Automatically Generated Exception Log(BasicOverhead.java,236)[" + e.getClass() + "]: " + e.getMessage());
			logger.error("Problem with overhead depth for: " + getOptionId() + " returning: " + sAttValue);
			e.printStackTrace();

			return 14.25f;
		}
	}

	/**
	 * Side B turns the body by pi and moves the base point to the far X end, so the rotated box
	 * covers the same span as on side A. Both sides raise the base point to the settled mount
	 * height. With no parent sub-ILine the side is null and the current placement is left
	 * unchanged.
	 */
	private void calculateSpace()
	{
		if (getSide() == ILineSide.B)
		{
			setRotation((float) Math.PI);
			setBasePoint(getXDimension(), 0, getOverheadMountHeight());
		}
		else if (getSide() == ILineSide.A)
		{
			setRotation(0);
			setBasePoint(new Point3f(0, 0, getOverheadMountHeight()));
		}
	}

	/**
	 * The segment is only the direct parent; an OverheadSegment further up the tree is not found.
	 */
	public OverheadSegment getSegment()
	{
		EntityObject parent = getParentEntity();
		if (parent instanceof OverheadSegment)
		{
			return (OverheadSegment) parent;
		}
		return null;
	}

	/**
	 * Centre is half of each dimension along +x, -y and -z, matching a body that grows away from
	 * the base point toward negative y and downward from the mount height.
	 */
	@Override
	protected void calculateGeometricCenter()
	{
		super.calculateGeometricCenter();
		setGeometricCenterPointLocal(new Point3f(getXDimension() * 0.5f, -getYDimension() * .5f, -getZDimension() * .5f));
	}

	protected void setupNamedScales()
	{
		addNamedScale("SVG_Scale", new Vector3f());
		addNamedScale("ASE_Scale", new Vector3f());
	}

	@Override
	protected void calculateNamedScales()
	{
		super.calculateNamedScales();

		// Asset scales assume a 48 by 24 unit source model. A 72 by 12 overhead gives (1.5, 0.5,
		// 1), and Z is left at 1.
		Vector3f scale = getNamedScaleLocal("SVG_Scale");
		scale.set((1 / 48f) * getXDimension(), (1 / 24f) * getYDimension(), 1);

		scale = getNamedScaleLocal("ASE_Scale");
		scale.set((1 / 48f) * getXDimension(), (1 / 24f) * getYDimension(), 1);
	}

	/**
	 * Selection spreads to both grips, the key-alike hook and a direct TaskLight child, if one
	 * exists.
	 */
	public void setSelected(boolean inSelected, Solution inSolution)
	{
		super.setSelected(inSelected, inSolution);

		heightGrip.setSelected(inSelected);
		depthGrip.setSelected(inSelected);
		doKeyAlikeSelect(inSelected, inSolution);

		EntityObject lightEntity = getChildByClass(TaskLight.class);
		if (lightEntity instanceof TaskLight)
		{
			((TaskLight) lightEntity).setSelected(inSelected, inSolution);
		}
	}

	protected void doKeyAlikeSelect(boolean inSelected, Solution inSolution)
	{
		// allows for the key alike select method to be override.
	}

	public void calculateLocalSpace()
	{
	}

	/**
	 * Picks the user height when the attribute was edited by the user, otherwise the default, then
	 * clamps it. For panels at 50, overhead height 16 and an up-mountable max of 65, the gap limit
	 * is 58. A request of 55 drops to the panel top, 50. A request of 60 jumps up to 65, and 70 is
	 * capped at 65. Only a change of more than 0.01 marks this entity and its TaskLight modified,
	 * so repeated solves with the same height do not trigger redraws.
	 */
	private void validateMountHeight()
	{
		float height = 0;
		if (isMountHeightEditedByUser())
		{
			height = getUserOverheadMountHeight();
		}
		else
		{
			height = getDefaultOverheadMountHeight();
		}

		float maxHeight = getMaxMountHeight();
		if (height >= maxHeight)
		{
			height = maxHeight;
		}
		else if (isMountHeightAdjustable() && hasPanels())
		{
			float panelHeight = getPanelHeight();
			float maxPanelHeight = panelHeight + getHeight() / 2;
			// Heights past half the overhead's height above the panel top go up to the maximum;
			// heights between the panel top and that point go down to the panel top.
			if (height > maxPanelHeight)
			{
				height = maxHeight;
			}
			else if (panelHeight < height && panelHeight < maxPanelHeight)
			{
				height = panelHeight;
			}
		}

		if (!MathUtilities.isSameFloat(currentMountHeight, height, .01f))
		{
			setModified(true);
			EntityObject lightEntity = getChildByClass(TaskLight.class);
			if (lightEntity instanceof TaskLight)
			{
				((TaskLight) lightEntity).setModified(true);
			}
		}

		currentMountHeight = height;
	}

	/**
	 * The parent ILine data and the mount height are settled before super.solve, because
	 * calculateSpace places the base point from getOverheadMountHeight. The segment's selection is
	 * mirrored afterwards.
	 */
	public void solve()
	{
		Solution solution = getSolution();
		if (solution != null && solution.isMainSolution())
		{
			wasSolvedInMainSolution = true;
		}
		setVariables();
		validateMountHeight();

		super.solve();

		OverheadSegment overheadSegment = getSegment();
		if (overheadSegment != null)
		{
			overheadSegment.setSelected(isSelected(), getSolution());
		}
	}

	/**
	 * Grips are refreshed with null, meaning both, before the superclass post-solve work so they
	 * reflect the newly solved height and depth.
	 */
	public void afterSolve(Collection<EntityObject> targetSolved)
	{
		updateGrips(null);
		super.afterSolve(targetSolved);
	}

	/**
	 * Warning 2007 is cleared before the superclass validation, which may raise warnings again.
	 */
	protected void validateAfterModifyCurrentOptionAndValidateChildTypes()
	{
		clearWarningNum(2007);
		super.validateAfterModifyCurrentOptionAndValidateChildTypes();
	}

	/**
	 * An overhead first solved in the main solution and now sitting in a cut solution keeps its
	 * option. Only its catalog part is refreshed, and only for eager solutions. In every other
	 * case the width attribute is synced to the segment before the normal option update.
	 */
	@Override
	public void modifyCurrentOption()
	{
		if (isInCutSolution() && wasSolvedInMainSolution)
		{
			// In a cut solution only the catalog part is refreshed
			if (isEagerSolution())
			{
				handleCatalogPart();
			}
		}
		else
		{
			validateIndicators();
			super.modifyCurrentOption();
		}
	}

	protected void validateIndicators()
	{
		modifyAttributeValue("Overhead_Width", getOverheadWidthForIndicator());
	}

	/**
	 * Rounds the owning segment's X dimension to a whole number string, so 47.6 becomes "48". With
	 * no segment it answers "0", and validateIndicators then writes that into Overhead_Width.
	 */
	protected String getOverheadWidthForIndicator()
	{
		OverheadSegment myOwner = getSegment();
		if (myOwner != null)
		{
			return Math.round(myOwner.getXDimension()) + "";
		}

		return "0";
	}

	@SuppressWarnings("unused")
	protected String getOverheadDepthForIndicator()
	{
		OverheadSegment myOwner = getSegment();
		if (myOwner != null)
		{
			return Math.round(myOwner.getYDimension()) + "";
		}

		return "0";
	}

	/**
	 * Side comes from the nearest SubILineOverheadInterface ancestor found by getMyParentSubILine;
	 * null when there is none.
	 */
	private ILineSide getSide()
	{
		SubILineBaseInterface subILine = getMyParentSubILine();
		if (subILine != null)
		{
			return subILine.getSide();
		}
		else
		{
			return null;
		}
	}

	/**
	 * Walks up through every ancestor, not just the direct parent, returning the first match.
	 */
	public SubILineOverheadInterface getMyParentSubILine()
	{
		EntityObject parent = getParentEntity();
		while (parent != null)
		{
			if (parent instanceof SubILineOverheadInterface)
			{
				return (SubILineOverheadInterface) parent;
			}

			parent = parent.getParentEntity();
		}
		return null;
	}

	public ILineInterface getMyParentILine()
	{
		EntityObject parent = getParentEntity();
		while (parent != null)
		{
			if (parent instanceof ILineInterface)
			{
				return (ILineInterface) parent;
			}

			parent = parent.getParentEntity();
		}
		return null;
	}

	public boolean isIntersectionSegment()
	{
		OverheadSegment overheadSegment = getSegment();
		if (overheadSegment != null)
		{
			return overheadSegment.isIntersectionSegment();
		}
		else
		{
			return false;
		}
	}

	///////// 2D METHODS ////////

	public void draw2D(int theDrawStamp, Ice2DContainer ice2DRoot, SolutionSetting solutionSetting)
	{
		if (isSuppressedOrInvalid())
		{
			if (isDirty(theDrawStamp))
			{
				destroy2D();
				Iterator iterator = new EnumerationIterator(breadthFirstEnumeration());
				while (iterator.hasNext())
				{
					Object object = iterator.next();
					if (object instanceof TransformableEntity)
					{
						((TransformableEntity) object).destroy2D();
					}
				}

				if (isInvalid())
				{
					drawInvalidSizeOH(theDrawStamp, ice2DRoot, solutionSetting);
				}
				else
				// suppressed
				{
					if (invalidSizeOverheadNode != null)
					{
						invalidSizeOverheadNode.cutFromTree2D();
						invalidSizeOverheadNode.destroy2DAsset();
					}
				}
				drawWarning(ice2DRoot);
			}
		}
		else
		{
			if (invalidSizeOverheadNode != null)
			{
				invalidSizeOverheadNode.cutFromTree2D();
				invalidSizeOverheadNode.destroy2DAsset();
			}
			super.draw2D(theDrawStamp, ice2DRoot, solutionSetting);

			heightGrip.draw2D(theDrawStamp, ice2DRoot, solutionSetting);
			depthGrip.draw2D(theDrawStamp, ice2DRoot, solutionSetting);
		}
	}

	public void draw3DForProxyEntity(org.xith3d.scenegraph.Group passedGroup, int theDrawStamp)
	{
		if (!isSuppressedOrInvalid())
		{
			super.draw3DForProxyEntity(passedGroup, theDrawStamp);
		}
	}

	public void draw3D(org.xith3d.scenegraph.Group passedGroup, int theDrawStamp)
	{
		// Dirty is read before super.draw3D runs, so the grips follow the state at entry even if
		// the superclass draw updates the stamp.
		boolean dirty = isDirty(theDrawStamp);

		if (isSuppressedOrInvalid())
		{
			// Marks the stamp clean before tearing down this entity and every descendant's 3D
			// nodes, so the teardown runs once per stamp.
			if (isDirty(theDrawStamp))
			{
				setNotDirty(theDrawStamp);
				destroy3D();

				Iterator iterator = new EnumerationIterator(breadthFirstEnumeration());
				while (iterator.hasNext())
				{
					Object object = iterator.next();
					if (object instanceof TransformableEntity)
					{
						((TransformableEntity) object).destroy3D();
					}
				}
			}
		}
		else
		{
			super.draw3D(passedGroup, theDrawStamp);

			if (dirty)
			{
				heightGrip.draw3D(passedGroup, theDrawStamp);
				depthGrip.draw3D(passedGroup, theDrawStamp);
			}
		}
	}

	//////// CAD METHODS
	public void drawCad(ICadTreeNode cadModuleTree, int drawStamp)
	{
		if (isSuppressedOrInvalid())
		{
			if (isDirty(drawStamp))
			{
				destroyCad();

				if (isInvalid())
				{
					if (invalidSizeOverheadNode == null)
					{
						invalidSizeOverheadNode = new BoxPainter(this, Color.lightGray, Color.RED);
					}
					invalidSizeOverheadNode.drawCad(cadModuleTree);
				}
			}

			drawCadWarning(cadModuleTree);
		}
		else
		{
			super.drawCad(cadModuleTree, drawStamp);
		}
	}

	/**
	 * Same split as drawCad for the other CAD target, except that the suppressed branch destroys
	 * the box's CAD output instead of leaving it.
	 */
	public void drawIceCadDotNet(int drawStamp, IceCadNodeContainer cadRoot, IceCadIceApp cadIceApp)
	{
		if (isSuppressedOrInvalid())
		{
			if (isDirty(drawStamp))
			{
				if (isInvalid())
				{
					if (invalidSizeOverheadNode == null)
					{
						invalidSizeOverheadNode = new BoxPainter(this, Color.lightGray, Color.RED);
					}
					invalidSizeOverheadNode.drawIceCadDotNet(drawStamp, cadRoot, cadIceApp);
				}
				else
				// suppressed
				{
					if (invalidSizeOverheadNode != null)
					{
						invalidSizeOverheadNode.destroyCad();
					}
				}
			}

			drawIceCadWarningDotNet(cadRoot);
		}
		else
		{
			super.drawIceCadDotNet(drawStamp, cadRoot, cadIceApp);
		}
	}

	/**
	 * The invalid box is destroyed alongside the superclass CAD output, since it was drawn
	 * separately from the regular geometry.
	 */
	public void destroyCad()
	{
		if (invalidSizeOverheadNode != null)
		{
			invalidSizeOverheadNode.destroyCad();
		}

		super.destroyCad();
	}

	public void finalDestroyCad()
	{
		if (invalidSizeOverheadNode != null)
		{
			invalidSizeOverheadNode.finalDestroyCad();
		}

		super.finalDestroyCad();
	}

	///////// END CAD METHODS //////////

	public void drawCadForProxyEntity(EntityProxy proxy, ICadBlockNode cadTree, int drawStamp, SolutionSetting solutionSetting)
	{
		if (!isSuppressedOrInvalid())
		{
			super.drawCadForProxyEntity(proxy, cadTree, drawStamp, solutionSetting);
		}
	}

	public void drawIceCadForProxyEntityDotNet(IceCadNodeContainer cadRoot, TransformableEntity proxy, IceCadCompositeBlock block, int drawStamp, SolutionSetting solutionSetting)
	{
		if (!isSuppressedOrInvalid())
		{
			super.drawIceCadForProxyEntityDotNet(cadRoot, proxy, block, drawStamp, solutionSetting);
		}
	}

	protected boolean shouldDrawCadElevation(ElevationEntity elevationEntity)
	{
		return !isSuppressedOrInvalid();
	}

	/**
	 * Creates the box on first use; the fill is set to light grey after draw2D, once the node
	 * exists.
	 */
	private void drawInvalidSizeOH(int theDrawStamp, Ice2DContainer groupNode, SolutionSetting solutionSetting)
	{
		if (invalidSizeOverheadNode == null)
		{
			invalidSizeOverheadNode = new BoxPainter(this, Color.lightGray, Color.RED);
		}

		invalidSizeOverheadNode.draw2D(theDrawStamp, groupNode, solutionSetting);
		((Ice2DShapeNode) invalidSizeOverheadNode.getIce2DNode()).setFillColor(Color.lightGray);
	}

	/**
	 * Detaches the invalid box and both grips along with the entity, since they were added to the
	 * 2D tree on their own.
	 */
	public void cutFromTree2D()
	{
		super.cutFromTree2D();

		if (invalidSizeOverheadNode != null)
		{
			invalidSizeOverheadNode.cutFromTree2D();
		}
		heightGrip.cutFromTree2D();
		depthGrip.cutFromTree2D();
	}

	public void destroy2DAsset()
	{
		super.destroy2DAsset();

		if (invalidSizeOverheadNode != null)
		{
			invalidSizeOverheadNode.destroy2DAsset();
		}
		heightGrip.destroy2DAsset();
		depthGrip.destroy2DAsset();
	}

	/**
	 * Elevation geometry is drawn only into the view whose side matches this overhead's side,
	 * while the depth grip is drawn into every side view. Invalid overheads remove their own
	 * elevation nodes and those of every descendant when dirty.
	 */
	public void draw2DElevation(int drawStamp, Ice2DContainer side, boolean toggleSelected, SolutionSetting solutionSetting)
	{
		if (isSuppressedOrInvalid())
		{
			if (isDirty(drawStamp))
			{
				destroy2DElevation();

				Iterator iterator = new EnumerationIterator(breadthFirstEnumeration());
				while (iterator.hasNext())
				{
					Object object = iterator.next();
					if (object instanceof TransformableEntity)
					{
						((TransformableEntity) object).destroy2DElevation();
					}
				}
			}
		}
		else
		{
			if (ILineSide.getIntSide(getSide()) == side.getSide())
			{
				// The transform lowers by the entity height, applies the world matrix and then
				// turns -90 degrees about X, so the X-Z face lands in the 2D elevation plane. The
				// bounds span the full width and Z dimension.
				Matrix4f trans = new Matrix4f();
				trans.setIdentity();

				Matrix4f rot = new Matrix4f();
				rot.setIdentity();
				rot.rotX((float) -Math.PI / 2);
				Vector3f dy = new Vector3f(0, 0, -getHeight());

				trans.setTranslation(dy);
				trans.mul(getEntWorldSpaceMatrix());
				trans.mul(rot);
				Rectangle2D.Float bounds = new Rectangle2D.Float(0, -getHeight(), getXDimension(), getZDimension());

				Ice2DShapeNode theNode = new Ice2DShapeNode("Overheads", this, trans, bounds);

				// Apply elevation texture
				BufferedImage theImage = getElevationImage(side);

				// With no prepared elevation image, the material list is read from the UV3 file at
				// ASE_Path plus ASE_File. The first material whose texture map file exists on disk
				// is used. Each name is looked up first with findMaterial(name, true) and then
				// with findMaterial(name). A read failure is logged and leaves the plain grey
				// fill.
				if (theImage == null)
				{
					String textureMapName = null;

					try
					{
						File atmtFile = new File(getCurrentOption().getAttributeValueAsString("ASE_Path") + getCurrentOption().getAttributeValueAsString("ASE_File"));

						if (atmtFile.exists())
						{
							Iterator iter = UV3Parser.getUV3(atmtFile).iterator();

							outer: while (iter.hasNext())
							{
								String material = (String) iter.next();

								IceMaterial theMaterial = null;

								if (material != null)
								{
									theMaterial = findMaterial(material, true);
								}

								if (theMaterial == null)
								{
									theMaterial = findMaterial(material);
								}

								if (theMaterial != null && theMaterial.getTextureMapName() != null)
								{
									if (theMaterial.getTextureMapName() != null)
									{
										textureMapName = theMaterial.getTextureMapName();

										File file = new File(textureMapName);
										if (file.exists())
										{
											break outer;
										}
										else
										{
											textureMapName = null;
										}
									}
								}
							}
						}
					}
					catch (IOException e1)
					{
						logger.error("Cannot read file: " + new File(getCurrentOption().getAttributeValueAsString("ASE_Path") + getCurrentOption().getAttributeValueAsString("ASE_File")));
						textureMapName = null;
					}

					if (textureMapName != null)
					{
						// The same file is passed as both layers, giving the texture drawn over
						// itself at 20 percent opacity.
						theImage = createFinishImage(textureMapName, textureMapName);
					}
				}

				if (theImage != null)
				{
					theNode.setFillTexture(theImage);
				}
				else
				{
					theNode.setFillColor(Color.LIGHT_GRAY);
				}

				side.add(theNode);
				drawSelectionCubeNode(side, "Overheads");

				super.draw2DElevation(drawStamp, side, toggleSelected, solutionSetting);

				heightGrip.draw2DElevation(drawStamp, side, solutionSetting);
			}

			depthGrip.draw2DElevation(drawStamp, side, solutionSetting);
		}
	}

	/**
	 * Scales the second image to the first image's size and paints it fully opaque. The first
	 * image is then painted over it at 0.2 alpha into a new ARGB image. A load failure returns
	 * null, which the caller treats as "use grey fill".
	 */
	private BufferedImage createFinishImage(String first, String second)
	{
		BufferedImage firstImage = null;
		Image resizedSecond = null;
		BufferedImage finishImage = null;

		try
		{
			firstImage = ImagePool.getImagePool().getImage(first, true);
			Image theImage = ImagePool.getImagePool().getImage(second, true);
			resizedSecond = theImage.getScaledInstance(firstImage.getWidth(), firstImage.getHeight(), Image.SCALE_SMOOTH);

		}
		catch (IOException e)
		{
			logger.error("Problem loading images for receptacle " + this.getId());
			e.printStackTrace();
			return null;
		}
		finishImage = new BufferedImage(firstImage.getWidth(), firstImage.getHeight(), BufferedImage.TYPE_INT_ARGB);

		Graphics2D g2 = (Graphics2D) finishImage.getGraphics();
		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
		g2.drawImage(resizedSecond, 0, 0, null);
		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.2f));
		g2.drawImage(firstImage, 0, 0, null);
		return finishImage;
	}

	/**
	 * Invalid overheads are excluded from quoting and keep their children out of reports.
	 */
	public boolean isQuoteable(String oktype)
	{
		if (this.isSuppressedOrInvalid())
		{
			return false;
		}
		else
		{
			return super.isQuoteable(oktype);
		}
	}

	@SuppressWarnings("unused")
	public boolean shouldAddChildrenToReport(Report theReport)
	{
		if (isSuppressedOrInvalid())
		{
			return false;
		}
		else
		{
			return super.shouldAddChildrenToReport(theReport);
		}
	}

	/**
	 * Grip elevation nodes are destroyed together with the entity's, since draw2DElevation added
	 * them separately.
	 */
	public void destroy2DElevation()
	{
		super.destroy2DElevation();
		heightGrip.destroy2DElevation();
		depthGrip.destroy2DElevation();
	}
	/////////END 2D METHODS //////////

	public String getMaterialKey()
	{
		String materialKey = null;

		Iterator childIterator = this.getBreadthFirstEnumerationIterator();
		while (childIterator.hasNext())
		{
			EntityObject child = (EntityObject) childIterator.next();
			if (child instanceof MaterialEntity)
			{
				MaterialEntity m = (MaterialEntity) child;
				String key = m.getMaterialKey();
				if (key != null && key.toUpperCase().indexOf("LOCK") == -1)
				{
					if (m.getChildCount() == 0)
					{
						materialKey = key;
						break;
					}
				}
			}
		}
		return materialKey;
	}

	public String getDefaultLayerName()
	{
		return "Overhead";
	}

	/**
	 * Does nothing without a segment. Otherwise it gathers the solution's overlapping entities,
	 * removes this overhead, its segment and every ILine, overhead, segment and worksurface type,
	 * and selects through groups built from what remains.
	 */
	public void handleSelect(boolean toggle, boolean ctrlHeld, boolean zoomTo)
	{
		Solution solution = getSolution();

		OverheadSegment seg = getSegment();
		if (seg != null)
		{
			SelectionGroup autoGroup = createOwnSelectionGroups()[0];
			Vector nodes = solution.getOverLappingEntities();
			Vector autoGroups = new Vector();
			if (nodes != null)
			{
				Iterator it = this.getBreadthFirstEnumerationIterator();
				// In a plain click, selected descendants that are not among the overlaps are
				// deselected first, except this entity and its segment.
				while (it.hasNext() && !toggle)
				{
					Object object = it.next();
					if (object instanceof TransformableEntity)
					{
						TransformableEntity ent = (TransformableEntity) object;
						if (ent.isSelected())
						{
							if (!nodes.contains(ent) && !ent.equals(this) && !ent.equals(seg))
							{
								ent.setSelected(false);
							}
						}
					}
				}

				nodes.remove(this);
				nodes.remove(seg);
				// Iterates a clone because matching framework entities are removed from nodes
				// inside the loop.
				Iterator iterator = ((Collection) nodes.clone()).iterator();
				while (iterator.hasNext())
				{
					Object object = iterator.next();
					if (!(object instanceof BasicILine) && !(object instanceof BasicOverhead) && !(object instanceof BasicOverheadSegment) && !(object instanceof BasicILine) && !(object instanceof AbstractBaseWorksurface) && !(object instanceof BasicWorksurfaceSegment))
					{
						if (((TransformableEntity) object).isSelected())
						{
							autoGroups.add(object);
						}
					}
					else
					{
						nodes.remove(object);
					}
				}
			}
			if (nodes == null)
			{
				nodes = new Vector();
			}

			// Toggle with overlaps: if the overhead's own group or any overlap group is already
			// selected, each overlap group flips; otherwise the own group is selected. Toggle
			// without overlaps simply flips the own group.
			if (toggle)
			{
				if (nodes.size() > 0)
				{
					SelectionGroup[] overlapGroups = SelectionGroup.createGroupForEachEntity("AutoGeneretedGroups", SelectionUtilities.filterForSelectables(nodes));
					boolean anyGroupSel = false;
					for (SelectionGroup g : overlapGroups)
					{
						if (g.isSelected())
						{
							anyGroupSel = true;
							break;
						}
					}
					if (autoGroup.isSelected() || anyGroupSel)
					{
						for (SelectionGroup g : overlapGroups)
						{
							g.setSelected(!g.isSelected());
						}
					}
					else
					{
						autoGroup.setSelected(true);
					}
				}
				else
				{
					autoGroup.setSelected(!autoGroup.isSelected());
				}
			}
			else
			{
				// A plain click hands the own group plus one group per overlapping selectable to
				// scrollSelect, with the own group first; without overlaps only the own group is
				// offered.
				if (nodes.size() > 0)
				{
					SelectionGroup[] overlapGroups = SelectionGroup.createGroupForEachEntity("AutoGeneretedGroups", SelectionUtilities.filterForSelectables(nodes));
					SelectionUtilities.scrollSelect(solution, null, false, SelectionGroup.mergeArrays(new SelectionGroup[] { autoGroup }, overlapGroups));
				}
				else
				{
					SelectionUtilities.scrollSelect(solution, null, false, autoGroup);
				}
			}
		}
	}

	/**
	 * The single group pairs this overhead with its segment so they select together; with no
	 * segment an empty array is returned, and handleSelect never reaches that case.
	 */
	public SelectionGroup[] createOwnSelectionGroups()
	{
		OverheadSegment seg = getSegment();
		if (seg != null)
		{
			SelectionGroup grp = SelectionGroup.createGroup("Overhead", this, (TransformableEntity) seg);
			return new SelectionGroup[] { grp };
		}
		else
		{
			return new SelectionGroup[] {};
		}
	}

	protected void setupNamedPoints()
	{
		addNamedPoint("P5", new Point3f());
		addNamedPoint("P6", new Point3f());
		addNamedPoint("P7", new Point3f());

		addNamedPoint("FP6", new Point3f());
		addNamedPoint("FP7", new Point3f());

		addNamedPoint("MODESTY_PANEL_POINT_A", new Point3f());

		addNamedPoint("CADELP1", new Point3f());
		addNamedPoint("CADELP2", new Point3f());
		addNamedPoint("CADELP3", new Point3f());
		addNamedPoint("CADELP4", new Point3f());
		addNamedPoint("CabBottomLeft", new Point3f());
	}

	/**
	 * P5 to P7 lie along the local X axis. FP6 and FP7 are taken from panel intersections when
	 * setNamedPointFromIntersection succeeds. It returns false for every input, so FP6 stays at
	 * the origin and FP7 at the far X end.
	 */
	@Override
	protected void calculateNamedPoints()
	{
		super.calculateNamedPoints();

		getNamedPointLocal("P5").set(0, -getXDimension(), 0);
		getNamedPointLocal("P6").set(0, 0, 0);
		getNamedPointLocal("P7").set(getXDimension(), 0, 0);

		OverheadSegment seg = getSegment();
		if (seg != null)
		{
			String pid = "FP6";
			boolean found = setNamedPointFromIntersection(getPanelIntersectionAtStart(), pid, seg);
			if (!found)
			{
				getNamedPointLocal(pid).set(0f, 0, 0);
			}

			pid = "FP7";
			found = setNamedPointFromIntersection(getPanelIntersectionAtEnd(), pid, seg);
			if (!found)
			{
				getNamedPointLocal(pid).set(getXDimension(), 0, 0);
			}
		}

		// The CADELP corners outline the front face for CAD elevations, using getWidth along X and
		// getHeight downward in Z, in the order start-bottom, end-bottom, end-top and start-top as
		// seen by the script.
		float width = getHeight();
		float length = getWidth();
		Point3f cadpoint = getNamedPointLocal("CADELP1");
		cadpoint.set(0, 0, 0);

		cadpoint = getNamedPointLocal("CADELP2");
		cadpoint.set(length, 0, 0);

		cadpoint = getNamedPointLocal("CADELP3");
		cadpoint.set(length, 0, -width);

		cadpoint = getNamedPointLocal("CADELP4");
		cadpoint.set(0, 0, -width);

		// With an OHS_Cabinet_HGT float attribute, the cabinet corner sits that far below the base
		// point; otherwise it sits at the full Z dimension.
		Attribute att = getAttributeObject("OHS_Cabinet_HGT");
		if (att instanceof FloatAttribute)
		{
			getNamedPointLocal("CabBottomLeft").set(0, 0, -((FloatAttribute) att).getCurrentValue());
		}
		else
		// Just put the cabinet at the bottom
		{
			getNamedPointLocal("CabBottomLeft").set(0, 0, -getZDimension());
		}
	}

	/**
	 * On side B the body is rotated by pi, so the segment's end intersection becomes this
	 * overhead's start; getPanelIntersectionAtEnd swaps them the same way.
	 */
	private GeneralIntersectionInterface getPanelIntersectionAtStart()
	{
		OverheadSegment seg = getSegment();
		if (seg != null)
		{
			return ILineSide.A == getSide() ? seg.getPanelIntersectionAtStart() : seg.getPanelIntersectionAtEnd();
		}
		return null;
	}

	private GeneralIntersectionInterface getPanelIntersectionAtEnd()
	{
		OverheadSegment seg = getSegment();
		if (seg != null)
		{
			return ILineSide.A == getSide() ? seg.getPanelIntersectionAtEnd() : seg.getPanelIntersectionAtStart();
		}
		return null;
	}

	private boolean setNamedPointFromIntersection(GeneralIntersectionInterface info, String pointName, OverheadSegment segment)
	{
		return false;
	}

	protected void setupNamedRotations()
	{
		addNamedRotation("LEFT_MITER_ANGLE", new Vector3f());
		addNamedRotation("RIGHT_MITER_ANGLE", new Vector3f());
		addNamedRotation("MODESTY_PANEL_A_ANGLE", new Vector3f());
		addNamedRotation("MODESTY_PANEL_B_ANGLE", new Vector3f());
	}

	/**
	 * Miter angles are measured from 270 degrees. A 45 degree attribute gives a left miter of 225
	 * and a right miter of 315 degrees, and a missing attribute gives 270 for either side.
	 */
	@Override
	protected void calculateNamedRotations()
	{
		super.calculateNamedRotations();

		String strLeftHandAngle = getAttributeValueAsString("WS_LeftHand_Miter_Angle");
		if (strLeftHandAngle != null)
		{
			getNamedRotationLocal("LEFT_MITER_ANGLE").set(0, 0, MathUtilities.convertDegreesIntoRadians(270 - Float.parseFloat(strLeftHandAngle)));
		}
		else
		{
			getNamedRotationLocal("LEFT_MITER_ANGLE").set(0, 0, MathUtilities.convertDegreesIntoRadians(270));
		}

		String strRightHandAngle = getAttributeValueAsString("WS_RightHand_Miter_Angle");
		if (strRightHandAngle != null)
		{
			getNamedRotationLocal("RIGHT_MITER_ANGLE").set(0, 0, MathUtilities.convertDegreesIntoRadians(270 + Float.parseFloat(strRightHandAngle)));
		}
		else
		{
			getNamedRotationLocal("RIGHT_MITER_ANGLE").set(0, 0, MathUtilities.convertDegreesIntoRadians(270));
		}

		// Modesty Panel rotation
		getNamedRotationLocal("MODESTY_PANEL_A_ANGLE").set(0, 0, MathUtilities.convertDegreesIntoRadians(0));
		getNamedRotationLocal("MODESTY_PANEL_B_ANGLE").set(0, 0, MathUtilities.convertDegreesIntoRadians(270));
	}

	public String getSharedSupportContainerTypeName()
	{
		return getMyParentILine().getSharedSupportContainerTypeName();
	}

	/**
	 * Clears the segment selection first. When the parent ILine is not itself being removed or
	 * replaced, the overhead is moved, or copied when replace is false, into a new ILine built
	 * along its own footprint in the original solution. Own children are then taken off
	 * toBeRemoved so they travel with the overhead rather than being removed on their own.
	 */
	public void addToCutSolution(Vector toBeRemoved, Vector toReplaceWith, Solution original, boolean replace)
	{
		OverheadSegment OHSegment = getSegment();
		if (OHSegment != null)
		{
			OHSegment.setSelected(false);
		}

		ILineInterface parentILine = getMyParentILine();

		if (parentILine == null || !VectorUtilities.vectorContains(toBeRemoved, parentILine) && !VectorUtilities.vectorContains(toReplaceWith, parentILine))
		{
			// Start and end are the local origin and the far end of the length, converted into the
			// original solution's space. They are flattened to z = 0 so the new ILine lies on the
			// floor.
			Point3f startPoint = MathUtilities.convertSpaces(new Point3f(), this, original);
			Point3f endPoint = MathUtilities.convertSpaces(new Point3f(getLength(), 0, 0), this, original);
			startPoint.set(startPoint.x, startPoint.y, 0);
			endPoint.set(endPoint.x, endPoint.y, 0);
			if (OHSegment != null)
			{
				SubILineBaseInterface psil = OHSegment.getMyParentSubILine();

				if (replace)
				{
					// The deleted-by-user flag makes cutFromTree recheck the old ILine's overhead
					// indicator, and the snap set is marked modified before the overhead leaves
					// the tree.
					setDeletedByUser(true);
					GeneralSnapSet set = getGeneralSnapSet();
					if (set != null)
					{
						set.setModified(true);
					}
					cutFromTree();
					buildValidStructure(original, startPoint, endPoint, (OverheadSegment) OHSegment.clone(), parentILine, psil);
				}
				else
				// clone
				{
					BasicOverhead cloneOH = (BasicOverhead) clone();

					cloneOH.buildValidStructure(original, startPoint, endPoint, (OverheadSegment) OHSegment.clone(), parentILine, psil);
				}
			}
			else
			{
				logger.error("Segment is null!!! This isn't suppose to happen Problems!!!!");
				Thread.dumpStack();
			}
		}

		Iterator childiter = getChildren();
		while (childiter.hasNext())
		{
			EntityObject element = (EntityObject) childiter.next();
			if (toBeRemoved.contains(element))
			{
				toBeRemoved.remove(element);
			}
		}
	}

	/**
	 * Needs both a parent ILine template and a sub-ILine, and uses iLineType recorded by
	 * setVariables during the last solve. The new ILine copies the template's fields and spans
	 * start to end, with every solver flag except HasOverheadSolverA switched off. It holds an
	 * emptied sub-ILine containing the segment. This overhead is added under the segment only when
	 * the segment clone brought no children along.
	 */
	public void buildValidStructure(Solution thisSolution, Point3f startPoint, Point3f endPoint, OverheadSegment seg, ILineInterface filePanel, SubILineBaseInterface subILine)
	{
		if (filePanel == null || subILine == null)
		{
			logger.error("Cannot build structure because iLine type is null");
		}
		else
		{
			EntityObject anEntity = EntityObject.createNewEntity(iLineType.getId(), iLineType, iLineType.getDefaultOption());
			if (anEntity instanceof ILineInterface)
			{
				ILineInterface ile = (ILineInterface) ((EntityObject) filePanel).buildClone2(anEntity);

				ile.setStartPoint(startPoint);
				ile.setEndPoint(endPoint);

				ile.modifyAttributeValue("HasPanelSolver", "false");
				ile.modifyAttributeValue("HasWorksurfaceSolverB", "false");
				ile.modifyAttributeValue("HasWorksurfaceSolverA", "false");
				ile.modifyAttributeValue("HasOverheadSolverA", "true");
				ile.modifyAttributeValue("HasOverheadSolverB", "false");

				EntityObject subEntity = EntityObject.createNewEntity("", subILine.getCurrentType(), subILine.getCurrentOption());
				SubILineBaseInterface sil = (SubILineBaseInterface) ((EntityObject) subILine).buildClone2(subEntity);

				sil.destroyChildren();

				seg.setBasePoint(new Point3f());

				sil.addToTree((EntityObject) seg);

				if (seg.getClonedChildrenVector().size() == 0)
				{
					seg.addToTree(this);
				}

				// Unless the user fixed the segment length, it is hard-coded to the new ILine's
				// length and released from module snapping, so the segment fills the new line.
				if (seg.getLengthHardCodeMode() != HardCodeMode.userHardCode)
				{
					seg.systemHardCodeLength(ile.getLength());
					seg.setWantsToBeOnModule(false);
				}

				ile.addToTree((EntityObject) sil);

				// The new ILine is solved in its own solution first. Snaps are computed both ways
				// with the target solution, and only then is the solution merged into the target.
				Solution iLineSolution = new Solution();

				iLineSolution.addToTree((EntityObject) ile);
				iLineSolution.setChildrenModified(true);
				iLineSolution.solve();
				iLineSolution.calculateSnap(thisSolution);
				thisSolution.calculateSnap(iLineSolution);
				thisSolution.addSolution(iLineSolution, true);
			}
		}
	}

	private void setVariables()
	{
		ILineInterface parentILine = getMyParentILine();
		if (parentILine != null)
		{
			iLineType = parentILine.getCurrentType();
			iLineRotation = parentILine.getRotationWorldSpace();
		}
	}

	/**
	 * Children are not solved while the snap set is running an auto-fix solve; with no snap set
	 * they solve normally.
	 */
	protected ChildSolver createChildSolver()
	{
		return new ChildSolver(this)
		{
			protected void solve()
			{
				GeneralSnapSet snapSet = BasicOverhead.this.getGeneralSnapSet();
				if (snapSet == null || !snapSet.isAutoFixSolve())
				{
					super.solve();
				}
			}
		};
	}

	public boolean is3DInteractive()
	{
		return false;
	}

	public boolean stripTheChildren()
	{
		return false;
	}

	public void handleWarnings()
	{
		super.handleWarnings();
		WarningReason0151.addRequiredWarning(this);
	}

	public boolean isOffModuleValid()
	{
		OverheadSegment os = getSegment();
		if (os != null)
		{
			return os.isOffModuleValid();
		}
		return true;
	}

	public BasicILine getParentILine()
	{
		EntityObject parent = getParentEntity();
		while (parent != null)
		{
			if (parent instanceof BasicILine)
			{
				return (BasicILine) parent;
			}

			parent = parent.getParentEntity();
		}
		return null;
	}

	protected void applyWarningOnParentTransformable(WarningReason warningReason)
	{

	}

	/**
	 * Invalid when the entity's and the option's Overhead_Width strings differ, compared as text,
	 * so "48" and "48.0" differ. Otherwise invalid when the length differs from the segment's by
	 * more than 0.001, or when there is no segment at all.
	 */
	private boolean isSizeValid()
	{
		String baseOverhereWidth = getAttributeValueAsString("Overhead_Width");
		String optionOverheadWidth = getCurrentOption().getAttributeValueAsString("Overhead_Width");

		if (baseOverhereWidth != null && optionOverheadWidth != null && !baseOverhereWidth.equals(optionOverheadWidth))
		{
			return false;
		}

		else
		{
			return lengthMatchesSegmentLength();
		}
	}

	private boolean lengthMatchesSegmentLength()
	{
		OverheadSegment segment = getSegment();
		if (segment != null)
		{
			return MathUtilities.isSameFloat(segment.getLength(), getLength(), .001f);
		}
		else
		{
			return false;
		}
	}

	public boolean isInvalid()
	{
		return !isSizeValid();
	}

	/**
	 * Only invalidity counts here; this is the one switch every draw, quote and report path
	 * consults.
	 */
	public boolean isSuppressedOrInvalid()
	{
		return isInvalid();
	}

	///////// GRIP HANDLERS//////////////

	public void destroy3D()
	{
		super.destroy3D();
		heightGrip.destroy3D();
		depthGrip.destroy3D();
	}

	/**
	 * The height grip gets candidate heights stepping down from the panel or wall top by the
	 * increment until they no longer exceed the minimum mount height. With no panels or walls the
	 * start is 0, so the loop adds nothing. Each point's z is relative to the current mount
	 * height.
	 */
	public SortedSet<AttributeGripPoint> getAttributeMap(BasicAttributeGrip grip)
	{
		SortedSet<AttributeGripPoint> result = new TreeSet<AttributeGripPoint>();

		if (grip.equals(heightGrip))
		{
			Attribute orgAtt = getAttributeObject("Overhead_Mount_Height");
			if (orgAtt == null)
			{
				return result;
			}
			float xLoc = getXDimension() / 2;
			float heightz = getMinMountHeight();
			float currentHeight = getHeight();
			float worksurfaceHeight = getPeerWorksurfaceHeight();
			float worksurfaceHeightPlusThickness = worksurfaceHeight + currentHeight;
			float maxMountHeight = getMaxMountHeight();
			float mountHeight = getOverheadMountHeight();
			float panelHeight = 0;
			if (hasPanels())
			{
				panelHeight = getPanelHeight() > maxMountHeight ? maxMountHeight : getPanelHeight();
			}
			else if (hasWalls())
			{
				panelHeight = getWallHeight();
			}
			float highestHeight = panelHeight;

			float increment = getMountHeightIncreasement();
			while (highestHeight > heightz)
			{
				// Heights inside the band from the worksurface top up to that plus the overhead
				// height jump down by the overhead height plus 3. With the worksurface at 29,
				// height 16 and panel 50, the points are 50, 48.5, 47 and 45.5. Then 44 jumps to
				// 25, and 25, 23.5 and so on are added while they stay above the minimum.
				if (worksurfaceHeight < highestHeight && highestHeight < worksurfaceHeightPlusThickness)
				{
					highestHeight -= (currentHeight + 3);
				}
				else
				{
					int weight = (int) (highestHeight);
					Attribute newAtt = (Attribute) orgAtt.clone();
					newAtt.setCurrentValueAsString(highestHeight + "");
					AttributeGripPoint agp = new AttributeGripPoint(newAtt);

					agp.setWeight(weight);
					agp.setPoint(new Point3f(xLoc, -getYDimension() / 2, highestHeight - mountHeight));
					result.add(agp);

					highestHeight -= increment;
				}
			}

			// When the overhead may rise above the panel top, for example when up-mountable, the
			// maximum is added as one extra point.
			if (maxMountHeight > panelHeight)
			{
				highestHeight = maxMountHeight;
				int weight = (int) (highestHeight);
				Attribute newAtt = (Attribute) orgAtt.clone();
				newAtt.setCurrentValueAsString(highestHeight + "");
				AttributeGripPoint agp = new AttributeGripPoint(newAtt);
				agp.setWeight(weight);
				agp.setPoint(new Point3f(xLoc, -getYDimension() / 2, highestHeight - mountHeight));
				result.add(agp);
			}
		}
		else if (grip.equals(depthGrip))
		{
			// Depth candidates are the allowed Overhead_Depth values. Each is truncated to an
			// integer for the grip's -y offset, so "14.25" places its point at y = -14.
			Attribute orgAtt = getAttributeObject("Overhead_Depth");
			if (orgAtt == null)
			{
				return result;
			}

			float xLoc = getOverheadWidth() / 2;
			float zLoc = this.getGeometricCenterPointWorld().z;

			String[] values = IndicatorUtilities.getPossibleAttributeValuesConsideringHigherPriorities("Overhead_Depth", this, null, null, getPossibleOptions()).toArray(new String[0]);
			for (int i = 0; i < values.length; i++)
			{
				Attribute att = (Attribute) orgAtt.clone();
				att.setCurrentValueAsString(values[i]);

				int yLoc = (int) Float.parseFloat(values[i]);
				AttributeGripPoint agp = new AttributeGripPoint(new Point3f(xLoc, -yLoc, zLoc), yLoc, new Attribute[] { att });
				result.add(agp);
			}
		}
		return result;
	}

	protected float getMountHeightIncreasement()
	{
		return 1.5f;
	}

	protected BasicAttributeGrip getHeightGrip()
	{
		return heightGrip;
	}

	public List<BasicAttributeGrip> getGrips()
	{
		List<BasicAttributeGrip> result = new LinkedList<BasicAttributeGrip>();
		result.add(heightGrip);
		result.add(depthGrip);
		return result;
	}

	/**
	 * The height grip is shown in 3D and elevations but not plan 2D, and the depth grip in 2D but
	 * not 3D; each is tied back to this entity through the grippable interface.
	 */
	public void setupGripPainters()
	{
		heightGrip = new RelativeAttributeGrip(this, 1);
		heightGrip.setCaption(" Height ");
		heightGrip.setShow2D(false);
		heightGrip.setLinkID((byte) 120);

		depthGrip = new RelativeAttributeGrip(this, 2);
		depthGrip.setCaption(" Depth ");
		depthGrip.setShow3D(false);
	}

	/**
	 * A null argument refreshes both grips. The height attribute is overwritten with the settled
	 * mount height before the grip reads it, so the grip shows the clamped value rather than the
	 * requested one.
	 */
	public void updateGrips(BasicAttributeGrip gripIChanged)
	{
		Attribute attribute = null;
		if (gripIChanged == null || gripIChanged.equals(heightGrip))
		{
			if ((attribute = getAttributeObject("Overhead_Mount_Height")) != null)
			{
				attribute.setCurrentValueAsString(String.valueOf(getOverheadMountHeight()));
				AttributeGripPoint agPoint = new AttributeGripPoint(attribute);
				heightGrip.updateGrip(agPoint);
				heightGrip.setAnchorLocation(new Point3f(getXDimension() / 2, -getYDimension() / 2, 0));
				heightGrip.setLocation(new Point3f(getXDimension() / 2, -getYDimension() / 2, 1));
			}
		}

		if (gripIChanged == null || gripIChanged.equals(depthGrip))
		{
			if ((attribute = getAttributeObject("Overhead_Depth")) != null)
			{
				AttributeGripPoint agPoint = new AttributeGripPoint(attribute);
				depthGrip.updateGrip(agPoint);
				float xLoc = getOverheadWidth() / 2;
				float yLoc = -getYDimension();
				float zLoc = this.getGeometricCenterPointWorld().z;
				depthGrip.setLocation(new Point3f(xLoc, yLoc, zLoc));
				depthGrip.setAnchorLocation(new Point3f(xLoc, 0, zLoc));
			}
		}
	}

	/**
	 * When not selected, the tooltip of the first other entity picked under the cursor is shown.
	 * Overheads, overhead segments, worksurfaces and worksurface segments are skipped, and the
	 * overhead's own tooltip is used only when nothing else is found.
	 */
	public String getToolTip(Point3f worldLocationOfCursor)
	{
		Solution theSolution = getSolution();
		if (theSolution != null)
		{
			Ice2DRootNode root2DGraph = theSolution.get2DNode();
			if (root2DGraph != null)
			{
				Ray ray = new Ray(worldLocationOfCursor, Render2D.VIEW_POSITIVE_RAY_DIRECTION);
				NoDuplicateVector overlapped = root2DGraph.pickAll(ray, worldLocationOfCursor);

				OverheadSegment overheadSegment = getSegment();
				if (isSelected())
				{
					return super.getToolTip(worldLocationOfCursor);
				}
				else if (overlapped != null && overlapped.size() > 0 && overheadSegment != null)
				{
					overlapped.remove(this);
					overlapped.remove(overheadSegment);
					Iterator iterator = ((Collection) overlapped.clone()).iterator();
					while (iterator.hasNext())
					{
						Object object = iterator.next();
						if (!(object instanceof BasicOverhead) && !(object instanceof BasicOverheadSegment) && !(object instanceof BasicWorksurface) && !(object instanceof BasicWorksurfaceSegment))
						{
							return ((TransformableEntity) object).getToolTip(worldLocationOfCursor);
						}
					}
				}
			}
		}

		return super.getToolTip(worldLocationOfCursor);
	}

	/////////END GRID HANDLERS///////////

	public float getOverheadMountHeight()
	{
		return currentMountHeight;
	}

	/**
	 * The user value is used only when strictly above the minimum mount height; equal or lower
	 * values give the minimum.
	 */
	public float getUserOverheadMountHeight()
	{
		float minHeight = getMinMountHeight();
		Attribute modeAtt = getAttributeObject("Overhead_Mount_Height");
		if (modeAtt != null)
		{
			float value = ((FloatAttribute) modeAtt).getCurrentValue();
			if (minHeight < value)
			{
				return value;
			}
		}

		return minHeight;
	}

	private boolean isMountHeightEditedByUser()
	{
		Attribute modeAtt = getAttributeObject("Overhead_Mount_Height");
		if (modeAtt != null)
		{
			return modeAtt.isEditedByUser();
		}
		return false;
	}

	/**
	 * Without a Default_Mount_Height attribute the default is the minimum mount height.
	 */
	public float getDefaultOverheadMountHeight()
	{
		Attribute modeAtt = getAttributeObject("Default_Mount_Height");
		if (modeAtt != null)
		{
			return ((FloatAttribute) modeAtt).getCurrentValue();
		}
		return getMinMountHeight();
	}

	public boolean isUpMountable()
	{
		Attribute modeAtt = getAttributeObject("isUpmountable");
		if (modeAtt != null)
		{
			return ((BooleanAttribute) modeAtt).getCurrentValue();
		}
		return false;
	}

	public boolean isOffModuleMountable()
	{
		Attribute modeAtt = getAttributeObject("isOffModuleMountable");
		if (modeAtt != null)
		{
			return ((BooleanAttribute) modeAtt).getCurrentValue();
		}
		return true;
	}

	public boolean isMountHeightAdjustable()
	{
		Attribute modeAtt = getAttributeObject("isMountHeightAdjustable");
		if (modeAtt != null)
		{
			return ((BooleanAttribute) modeAtt).getCurrentValue();
		}
		return true;
	}

	private void setOverheadMountHeight(float value)
	{
		Attribute modeAtt = getAttributeObject("Overhead_Mount_Height");
		if (modeAtt != null)
		{
			((FloatAttribute) modeAtt).setCurrentValue(value);
		}
	}

	/**
	 * An adjustable overhead on panels or a wall may sit as low as its own height, with its bottom
	 * at the floor. Otherwise it must clear the peer worksurface: height 16 over a worksurface top
	 * of 30 gives 46.
	 */
	protected float getMinMountHeight()
	{
		if (isMountHeightAdjustable() && (hasWalls() || hasPanels()))
		{
			return getHeight();
		}
		else
		{
			return getHeight() + getPeerWorksurfaceHeight();
		}
	}

	/**
	 * The maximum comes from the panels, then the wall, in that order. A non-adjustable overhead,
	 * or one with neither, gets max equal to min, so validateMountHeight pins every greater
	 * request to the minimum.
	 */
	protected float getMaxMountHeight()
	{
		float maxHeight = 0;
		if (isMountHeightAdjustable() && hasPanels())
		{
			maxHeight = getMaxMountablePanelHeight();
		}
		else if (isMountHeightAdjustable() && hasWalls())
		{
			maxHeight = getWallHeight();
		}
		else
		{
			maxHeight = getMinMountHeight();
		}
		return maxHeight;
	}

	/**
	 * Up-mountable overheads may rise until their bottom sits the offset below the panel top.
	 * Panel 50 and height 16 give 50 + 16 - 1 = 65; otherwise the maximum is the panel top.
	 */
	protected float getMaxMountablePanelHeight()
	{
		float height = getPanelHeight();

		if (isUpMountable())
		{
			height += getHeight();
			height -= getUpMountOffsetFromPanel();
			return height;
		}
		else
		{
			return height;
		}
	}

	public float getUpMountOffsetFromPanel()
	{
		return upMountOffsetFromPanel;
	}

	@SuppressWarnings("unused")
	private BasicSubILine getPanelSubILine()
	{
		BasicILine parentILine = getParentILine();
		if (parentILine != null)
		{
			List children = parentILine.getChildrenByClass(BasicSubILine.class, false, true);
			if (children.size() > 0)
			{
				return (BasicSubILine) children.get(0);
			}
		}

		return null;
	}

	/**
	 * Panels and walls are judged from the nearest BasicILine ancestor; without one, both answer
	 * false.
	 */
	protected boolean hasPanels()
	{
		BasicILine parentILine = getParentILine();
		if (parentILine != null)
		{
			return parentILine.hasPanels();
		}
		return false;
	}

	protected boolean hasWalls()
	{
		BasicILine ile = getParentILine();
		if (ile != null)
		{
			return ile.isMountedToFixedArchWall();
		}

		return false;
	}

	/**
	 * The ILine and side are captured before super.cutFromTree, because the ancestor walk finds
	 * nothing once the overhead is detached. The flag is reset on every call so it affects only
	 * the cut it was set for.
	 */
	public void cutFromTree()
	{
		ILineInterface ile = getMyParentILine();
		ILineSide side = getSide();

		super.cutFromTree();
		if (deletedByUser && ile instanceof BasicILine)
		{
			((BasicILine) ile).checkOverheadIndicator(side);
		}
		setDeletedByUser(false);
	}

	public void setDeletedByUser(boolean deletedByUser)
	{
		this.deletedByUser = deletedByUser;
	}

	/**
	 * Uses the peer segment found at the overhead segment's midpoint; 0 when the segment is not a
	 * BasicOverheadSegment or no peer is found.
	 */
	protected float getPanelHeight()
	{
		OverheadSegment oh = getSegment();
		if (oh instanceof BasicOverheadSegment)
		{
			Segment seg = ((BasicOverheadSegment) oh).findPeerSegmentAtMiddlePoint();
			if(seg != null)
			{
			return seg.getMountHeightForOverhead();
			}
		}

		return 0;
	}

	protected float getPanelDepthForPanels()
	{
		OverheadSegment oh = getSegment();
		if (oh instanceof BasicOverheadSegment)
		{
			Segment seg = ((BasicOverheadSegment) oh).findPeerSegmentAtMiddlePoint();
			if(seg != null) return seg.getPanelDepthForPanels();
		}

		return 0;
	}

	@SuppressWarnings("unused")
	protected boolean isSideB()
	{
		return getSide() == ILineSide.B ? true : false;
	}

	protected float getWallHeight()
	{
		BasicILine ile = getParentILine();
		if (ile != null)
		{
			FixedArchWallInterface fixedWall = ile.getMountedFixedArchWall();
			if (fixedWall != null)
			{
				return fixedWall.getWallHeight();
			}
		}

		return 0;
	}

	protected float getOverheadHeightWithUpMountOffset()
	{
		return getOverheadHeight() - this.getUpMountOffsetFromPanel();
	}

	/**
	 * Only the main-solution flag is added to the saved fields; loading defaults it to false when
	 * the element is absent.
	 */
	protected void writeXMLFields(XMLWriter theWriter, PersistentFileManager.FileWriter dataFileWriter) throws IOException
	{
		super.writeXMLFields(theWriter, dataFileWriter);
		theWriter.writeTextElement("wasSolvedInMainSolution",wasSolvedInMainSolution + "");
	}

	protected void setFieldInfoFromXML(Node nodeWorking, DefaultMutableTreeNode theXMLNode, PersistentFileManager.FileReader xmlFileReader)
	{
		super.setFieldInfoFromXML(nodeWorking, theXMLNode, xmlFileReader);
		wasSolvedInMainSolution = getBooleanValueFromXML("wasSolvedInMainSolution", nodeWorking, false);
	}

	public boolean isUserDeletable()
	{
		return false;
	}

	public void deletedByUser()
	{
		setDeletedByUser(true);
		deleteAndCheckILineSplit();
	}

	public void deleteAndCheckILineSplit()
	{
		getMyParentILine();
		this.destroy();
	}

	/**
	 * Prefers the parent sub-ILine's side and falls back to the superclass answer when the side is
	 * unknown.
	 */
	public int getRealSide()
	{
		ILineSide side = getSide();
		if (side == null)
		{
			return super.getRealSide();
		}

		return side.getIntSide();
	}

	/**
	 * In reference-line mode a fixed script is returned: a polyline entry through the CADELP
	 * points plus a text entry carrying the option id. Otherwise the superclass script wins when
	 * it exists, and a plain closed polyline through CADELP1 to CADELP4 is the last resort.
	 */
	protected Vector<String> getCadElevationScript(ElevationEntity ent)
	{
		Vector<String> script;
		Solution solution = getSolution();
		boolean referenceMode = solution != null && Menus.getInstance().referenceLineMode.isChecked(solution);
		if (referenceMode)
		{
			script = new Vector<String>();
			String polyline = "PL:SS(5:CADELP1:CADELP2:CADELP3:CADELP4:CADELP1)";
			script.add(polyline);

			String productName = getCurrentOption().getId();
			float start = 0;
			int line = 5;
			float spacing = 0.25f;

			String text = "TX:SS(" + productName + ":" + line + ":" + start + ":" + spacing + ":CADELP5)";
			script.add(text);
			return script;
		}

		script = super.getCadElevationScript(ent);
		if (script != null)
		{
			return script;
		}
		script = new Vector<String>();
		String polyline = "PL:SS(CADELP1:CADELP2:CADELP3:CADELP4:CADELP1)";
		script.add(polyline);

		return script;
	}

	/**
	 * Without a TaskLight_Mount_Height attribute the light sits at the Z dimension.
	 */
	public float getTaskLightMountHeight()
	{
		Attribute att = getAttributeObject("TaskLight_Mount_Height");
		if (att != null)
		{
			return ((FloatAttribute) att).getCurrentValue();
		}
		return getZDimension();
	}

	/**
	 * For adjustable overheads, a mount height attribute above the current maximum queues a
	 * question. It offers the maximum as the replacement value, and the height itself is left
	 * unchanged here.
	 */
	protected void handleConflictingIndicators()
	{
		super.handleConflictingIndicators();
		if (!isMountHeightAdjustable())
		{
			return;
		}

		float maxHeight = getMaxMountHeight();

		Attribute attribute = getAttributeObject("Overhead_Mount_Height");
		if (attribute == null)
		{
			return;
		}

		float curStartValue = ((FloatAttribute) attribute).getCurrentValue();
		if (curStartValue > maxHeight)
		{
			String question = "Invalid overhead height. The max overhead height is " + maxHeight + ". Do you want to use the max overhead height?";
			if (questions == null)
			{
				questions = new Vector<>();
			}
			questions.add(new BasicQuestion(this, question, attribute.getKey(), maxHeight + "", attribute.isMaterial()));
		}
	}

	/**
	 * Returns the top of the worksurface on this side, its height plus thickness. It is found 2
	 * units past the segment's base x rather than exactly at its start, and only when the segment
	 * sits under a BasicOverheadSubILine. Otherwise it returns 0.
	 */
	public float getPeerWorksurfaceHeight()
	{
		BasicILine ile = getParentILine();
		if (ile != null && ile.hasWorksurfaceAtSide(getSide()))
		{
			OverheadSegment ohs = getSegment();
			if (ohs instanceof BasicOverheadSegment)
			{
				SubILineBaseInterface oh = ((BasicOverheadSegment) ohs).getMyParentSubILine();
				if (oh instanceof BasicOverheadSubILine)
				{
					WorksurfaceSegment wssegment = ile.findWorksurfaceSegmentAtPoint(ohs.getBasePoint3f().x + 2f, oh, getSide());
					if (wssegment != null)
					{
						ILineWorksurfaceInterface wsi = wssegment.getMyWorksurface();
						if (wsi instanceof BasicWorksurface)
						{
							BasicWorksurface ws = (BasicWorksurface) wsi;
							return ws.getWorksurfaceHeight() + ws.getWorksurfaceThickness();
						}
					}
				}
			}
		}

		return 0;
	}

	/**
	 * X offset of the peer segment's UPMOUNT_P1 point in this overhead's local space.
	 */
	protected float getUpmountTrigerOffsetX()
	{
		Point3f peerSegUpmount = getMyPeerSegmentUpmountPoint();
		return peerSegUpmount != null ? convertPointToLocal(peerSegUpmount).x : 0;
	}

	protected Point3f getMySegmentBasePoint()
	{
		BasicOverheadSegment segment = this.getParent(BasicOverheadSegment.class);
		return segment != null ? segment.getBasePoint3f() : new Point3f(0, 0, 0);
	}

	/**
	 * With no BasicOverheadSegment ancestor or no peer, the world origin is returned, so callers
	 * always receive a point.
	 */
	protected Point3f getMyPeerSegmentUpmountPoint()
	{
		BasicOverheadSegment segment = this.getParent(BasicOverheadSegment.class);
		if (segment != null)
		{
			Segment peerSegment = segment.findPeerSegmentAtMiddlePoint();
			if(peerSegment != null)
			{
				return peerSegment.getNamedPointWorld("UPMOUNT_P1");
			}
		}

		return new Point3f(0, 0, 0);
	}
}
