/*
 * Models a plan detail: a padded, scaled and clipped view of a host entity and the entities it
 * chooses to show, with dimensions, annotations, a numbered marker and a description label.
 * solve() does the model work in a fixed order: it refreshes the entities to detail, rebuilds
 * dimensions, rebuilds annotations and then updates the marker. The three draw paths read that
 * state and turn it into output: draw2D for the 2D canvas, drawCad for the ICad tree and
 * drawIceCadDotNet for an IceCad container. The host comes from getParentForDetail, and an
 * IcePlanDetailAspect on the host, when present, overrides the fallback logic in each step. While
 * hasPlanDetailConflicts is set, every draw path skips the detailed entities and annotations and
 * shows CONFLICT_MESSAGE instead. markerNumber, markerOffset and findAdditionalEntities are
 * persisted through the XML read and write overrides.
 */
package net.lanmerex.icelib.main;

import com.dalmedex.icebox.icecore.aspects.IceAutoDimensionPersistenceAspect;
import com.dalmedex.icebox.icecore.aspects.IceNodeAspect;
import com.dalmedex.icebox.icecore.aspects.IceSizeProvisoryAspect;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.plandetails.IcePlanDetailAspect;

import java.awt.Font;
import java.io.IOException;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.media.j3d.Transform3D;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point2f;
import javax.vecmath.Point3f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DEntityProxyNode;
import net.lanmerex.icebox.canvas2d.Ice2DMultipleTextNode;
import net.lanmerex.icebox.canvas2d.Ice2DNode;
import net.lanmerex.icebox.canvas2d.Ice2DPlanDetailNode;
import net.lanmerex.icebox.canvas2d.Ice2DTextNode;
import net.lanmerex.icecad.cadtree.ICadBlockNode;
import net.lanmerex.icecad.cadtree.ICadBlockRefNode;
import net.lanmerex.icecad.cadtree.ICadLayerTreeNode;
import net.lanmerex.icecad.cadtree.ICadLineNode;
import net.lanmerex.icecad.cadtree.ICadMTextNode;
import net.lanmerex.icecad.cadtree.ICadRootNode;
import net.lanmerex.icecad.cadtree.ICadTextNode;
import net.lanmerex.icecad.cadtree.ICadTreeNode;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.utilities.SortedCollection;
import net.lanmerex.xmlFiles.XMLWriter;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icecore.basemodule.interfaces.PlanDetailPaintable;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.tree.CadTextAlignment;
import net.dalmedex.icecore.icecad.ice.tree.IceCadBlockRefNode;
import net.dalmedex.icecore.icecad.ice.tree.IceCadCompositeBlock;
import net.dalmedex.icecore.icecad.ice.tree.IceCadMTextNode;
import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;
import net.dalmedex.icecore.icecad.ice.tree.listener.BlockRefCadListener;
import net.dalmedex.industry.walls.AbstractIntersection;
import net.dalmedex.industry.walls.extrusions.GenericConnector;

/**
 * The padding returned by getBoundExtension is added around the host geometry on every side, and
 * the scale factor is applied to it. The drawing code then divides by scale to get back to block
 * space.
 */
public class PlanDetailEntity extends DetailEntity
{
	private static final long	serialVersionUID	= 1L;
	private Ice2DPlanDetailNode planDetailNode;
	/**
	 * Stays null until refreshEntitiesToDetail first runs from solve. After that it is replaced
	 * wholesale on each refresh, never edited in place.
	 */
	private Collection<IceEntity> entitiesToDraw = null;
	/**
	 * Only stored and returned here. It stays -1 until setCadBlockIndex is called.
	 */
	private int cadBlockIndex = -1;
		
	//used for autotag numbering
	protected Integer markerNumber = null;
	
	//not a 2d node can't be in the tree
	protected IceAnnotation marker;
	/**
	 * Added to the marker's label location in updateMarker before that point is converted into
	 * plan detail space. It is persisted, so a user offset survives save and load.
	 */
	private Point3f markerOffset = new Point3f();
	
	/**
	 * Keyed map filled by the host aspect in updateAnnotations. It is set to null rather than left
	 * empty when no annotations remain, so every reader checks for null first.
	 */
	protected Map<Object, IceAnnotation> annotations;
	
	//ice detail node
	private IceCadMTextNode iceDetailDescriptionNode = null;
	//text node for marker tag i.e 001
	private IceCadMTextNode iceMarkerTextNode = null;
	/**
	 * IceCad text shown only while hasPlanDetailConflicts is set; drawIcePlanDetailConflictNode
	 * erases and drops it once the flag clears.
	 */
	private IceCadMTextNode icePlanDetailsConflictNode = null;
	//set to true when duplicate intersections are created
	private boolean hasPlanDetailConflicts = false;
	/**
	 * The same text is placed by all three draw paths: 2D, ICad and IceCad.
	 */
	private final String CONFLICT_MESSAGE = "Duplicate Detail Markers!\n\nTo correct:\n 1)Select Detail \n 2)Click menu \"Insert\"\n 3)Sub menu \"Intersection Details\"\n 4)Re-Create Duplicate Intersection Details";

	
	/**
	 * The three 2D text nodes are created lazily in draw2D and reused on later draws.
	 * destroy2DAsset drops the references so the next draw creates new ones.
	 */
	private Ice2DTextNode markerTextNode2D;
	private Ice2DTextNode detailDescriptionNode2D;
	private Ice2DMultipleTextNode planDetailsConflictNode2D;
	
	//cad entities
	protected ICadBlockNode blockNode = null;
	/**
	 * Created in drawIceCadDotNet and released only by finalDestroyCad. destroyCad merely erases
	 * it and keeps the reference.
	 */
	private  IceCadBlockRefNode iceBlockRef = null;
	private IceCadCompositeBlock iceBlockNode = null;
	/**
	 * The four frame edges are built into blockNode by calculateCadPlanDetailCoords and removed
	 * together in destroyCad.
	 */
	protected ICadLineNode startLineNode = null;
	protected ICadLineNode bottomLineNode = null;
	protected ICadLineNode endLineNode = null;
	protected ICadLineNode topLineNode = null;
	protected ICadTextNode detailDescriptionNode = null;
	protected ICadTextNode markerTextNode = null;
	protected ICadMTextNode planDetailsConflictNode = null;


	/**
	 * Direction codes returned by whichSide and read by snapHACK to choose which axis to push
	 * along.
	 */
	private static final int NORTH = 0;
	private static final int SOUTH = 1;
	private static final int EAST = 2;
	private static final int WEST = 3;
	
	/**
	 * Fallback value for both the PlanDetail_Dimension_Offset and OffsetFromPlanDetailToDimension
	 * attributes.
	 */
	public static final float DEFAULT_DIMENSION_LINE_OFFSET = 15.0f;

	
	/**
	 * Uses the type's default option, then records the given parent as the safe harbor parent.
	 * getParentForDetail falls back to it when the node parent is not PlanDetailPaintable.
	 */
	public PlanDetailEntity(String id, TypeObject type, IceEntity parent)
	{
		this(id, type, type.getDefaultOption());
		setSafeHarborParentEntity(parent);
	}

	public PlanDetailEntity(String id, TypeObject type, OptionObject option)
	{
		super(id, type, option);
	}

	/**
	 * Goes through setScale so the clone's DetailScale attribute is updated along with its field.
	 * Returns the same object it was given.
	 */
	public PlanDetailEntity buildClone(PlanDetailEntity clone)
	{
		super.buildClone(clone); 
		clone.setScale(scale);
		clone.setFindAdditionalEntities(isFindAdditionalEntities());
		return clone;
	}

	@Override
	public Object clone()
	{
		// The copy keeps this detail's id, type and option; buildClone then copies the remaining
		// state.
		PlanDetailEntity clone = new PlanDetailEntity(getId(), currentType, currentOption);
		buildClone(clone);
		return clone;
	}	

	@Override
	public void draw2D(int paneNumber, Ice2DContainer parent, SolutionSetting settings)
	{
		// A fresh copy of the world matrix is taken on each call and shared by every node placed
		// below, including the marker drawn on the hidden path.
		detailPaintMatrix = new Matrix4f(getEntWorldSpaceMatrix());
		// When hidden, all 2D output is torn down but the marker is still drawn, so the tag stays
		// visible without the detail.
		if (isHidden())
		{
			destroy2D();
			if(marker != null)
				marker.draw2D(paneNumber, "Annotations", parent, settings, detailPaintMatrix, this);		
			return;
		}
		// Nothing is drawn when the parent container is a proxy node.
		if(parent instanceof Ice2DEntityProxyNode)
			return;

		calculate();

		super.drawChildren2D(paneNumber, parent, settings);
		
		// When the pane is dirty, the old output is destroyed. If no plan detail node exists, a
		// new one is added at the current scale and each detailed entity draws its plan detail
		// view into it. The pane is then marked clean, so later calls skip this rebuild and only
		// refresh the labels below.
		if (isDirty(paneNumber))
		{
			destroy2D();
			if (planDetailNode == null)
			{
				planDetailNode = new Ice2DPlanDetailNode(getLayerName(), this, detailPaintMatrix);
				parent.add(planDetailNode);				
				planDetailNode.setScale(scale);		
				//duplicate intersections are not drawn until they are fixed
				if(!hasPlanDetailConflicts)
				{
					//get entities to detail
					Collection<IceEntity> entitiesToDetail = getEntitiesToDetail();
					// The collection is null until refreshEntitiesToDetail has run, which happens
					// during solve.
					if(entitiesToDetail != null)
						for (IceEntity entity : entitiesToDetail)  
							//call parent entity to draw their planDetail children
							((EntityObject)entity).drawPlanDetail(paneNumber, planDetailNode, settings);
				}
			}
			setNotDirty(paneNumber);
		}
		// Dimensions are redrawn on every call, but only once a plan detail node exists.
		if ( planDetailNode != null)
			drawDimensions(paneNumber, parent, settings, planDetailNode.getPlanDetailMatrix());
		// While conflicts are flagged, annotations are removed from the canvas instead of drawn,
		// matching the skipped entity drawing above.
		if (annotations != null)
			for (IceAnnotation annotation : annotations.values())
				if(hasPlanDetailConflicts)
					annotation.destroy2D();
				else
					annotation.draw2D(paneNumber, "Annotations", parent, settings, detailPaintMatrix, this);

		// The description comes from the host aspect or, failing that, from the host as an
		// EntityObject. A null description removes any existing label.
		String planDetailDescription = getPlanDetailDescriptionFor(getParentForDetail());
		
		if(planDetailDescription != null)
		{
			// Places the label below the lower-left corner. With a bound extension of 8, the
			// insert point is (-8, -12, 0) in detail paint space.
			Point3f insertPoint = new Point3f(-getBoundExtension(), -getBoundExtension() - 4, 0f);
			if(detailDescriptionNode2D == null)
			{
				detailDescriptionNode2D = new Ice2DTextNode("Annotations", this, detailPaintMatrix, planDetailDescription, 2);
				parent.add(detailDescriptionNode2D);
			}
			else
			{
				detailDescriptionNode2D.setText(planDetailDescription);
				detailDescriptionNode2D.setMatrix(detailPaintMatrix);
				// A node kept after cutFromTree2D is no longer in the container, so it is re-added
				// here instead of being created again.
				if(!parent.containsNode(detailDescriptionNode2D))
					parent.add(detailDescriptionNode2D);
			}
			detailDescriptionNode2D.setInsertPoint(insertPoint);
		}
		else
		{
			if(detailDescriptionNode2D != null)
			{
				detailDescriptionNode2D.removeFromParent();
				detailDescriptionNode2D = null;
			}
		}
		if(marker != null)
		{
			// Places the marker tag above the top-left corner: (-8, 12, 0) with a bound extension
			// of 8. The text height is 5, compared with 2 for the description.
			Point3f insertPoint = new Point3f(-getBoundExtension(), getBoundExtension() + 4, 0f);
			String labelText = marker.getLabelText();
			if(markerTextNode2D == null)
			{
				markerTextNode2D = new Ice2DTextNode("Annotations", this, detailPaintMatrix, labelText, 5);
				parent.add(markerTextNode2D);
			}
			else
			{
				markerTextNode2D.setText(labelText);
				markerTextNode2D.setMatrix(detailPaintMatrix);
				if(!parent.containsNode(markerTextNode2D))
					parent.add(markerTextNode2D);
			}
			markerTextNode2D.setInsertPoint(insertPoint);
			marker.draw2D(paneNumber, "Annotations", parent, settings, detailPaintMatrix, this);
		}
		else
		{
			if(markerTextNode2D != null)
			{
				markerTextNode2D.removeFromParent();
				markerTextNode2D = null;
			}
		}
		if(hasPlanDetailConflicts)
		{
			// The conflict message uses a fixed local insert point of (-7, 5) and 2-unit Tahoma
			// text, independent of the detail's size.
			Point3f insertPoint = new Point3f(-7, 5, 0f);
			int textHeight =2;
			if(planDetailsConflictNode2D == null)
			{
				planDetailsConflictNode2D = new Ice2DMultipleTextNode(getLayerName(), this, detailPaintMatrix, CONFLICT_MESSAGE);
				parent.add(planDetailsConflictNode2D);
			}
			else
			{
				planDetailsConflictNode2D.setText(CONFLICT_MESSAGE);
				planDetailsConflictNode2D.setMatrix(detailPaintMatrix);
				if(!parent.containsNode(planDetailsConflictNode2D))
					parent.add(planDetailsConflictNode2D);
			}
			planDetailsConflictNode2D.setInsertPoint(insertPoint);
			Font fontToUse = new Font("Tahoma", Font.PLAIN , textHeight);
			planDetailsConflictNode2D.setFont(fontToUse);
			planDetailsConflictNode2D.setAlignment(13);
		}
		else
		if(planDetailsConflictNode2D != null)
		{
			planDetailsConflictNode2D.removeFromParent();
			planDetailsConflictNode2D = null;
		}
	}

	@Override
	public Matrix4f getElevationOwnerMatrix()
	{
		// The host is expected to be non-null here. Without a host aspect the inherited matrix is
		// returned unchanged.
		Matrix4f parentElevationOwnerMatrix = super.getElevationOwnerMatrix(); 
		//the owner matrix is what gets adjusted since the clip bounds are drawn into it;
		//markers drawn as children are then placed relative to the detail.
		IcePlanDetailAspect planDetailsAspect = getParentForDetail().findAspect(IcePlanDetailAspect.class);
		return (planDetailsAspect != null ? planDetailsAspect.calculate2DPaintMatrix(this, parentElevationOwnerMatrix) : parentElevationOwnerMatrix);
	}	
	
	public void drawDimensions(int paneNumber, Ice2DContainer parent, SolutionSetting settings, Matrix4f planDetailMatrix)
	{
		// Only IceDimension and IceAngularDimension entries are drawn; any other kind is skipped.
		// Each one is made unselectable after drawing, and angular ones also take this detail's
		// layer.
		for (IceDimensionInterface dimension : getDimensions())
		{			
			if (dimension instanceof IceDimension)
			{
				IceDimension standardDimension = (IceDimension) dimension;
				standardDimension.draw2D(paneNumber, parent, settings, getEntWorldSpaceMatrix());
				standardDimension.setNodeSelectable(false);
			}
			else
				if(dimension instanceof IceAngularDimension)
				{
					IceAngularDimension angularDimension = (IceAngularDimension) dimension;
					angularDimension.setLayerName(getLayerName());
					angularDimension.draw2D(paneNumber, parent, settings, getEntWorldSpaceMatrix());
					angularDimension.setNodeSelectable(false);
				}
		}
	}
	

	private void updateAnnotations()
	{
		// A fresh map is built on every call. The host aspect receives the previous map, or an
		// empty one, so it can carry over entries into the new map.
		Map<Object, IceAnnotation> newAnnotationMap = new HashMap<Object, IceAnnotation>();
		IceEntity planDetailHost = getParentForDetail();
		
		// A hidden detail gets no new annotations, so the map ends up null.
		if(!isHidden())
		{
			IcePlanDetailAspect planDetailAspect = planDetailHost.findAspect(IcePlanDetailAspect.class);
			if(planDetailAspect != null)
				planDetailAspect.populateAnnotations(annotations == null ? new HashMap<Object, IceAnnotation>() : annotations, newAnnotationMap);
		}
			
		// when the annotations need to be destroyed from other places the destruction of the actual
		// annotation entity is left up to the detail entity
		if (annotations != null)
		{
			// Every annotation in the previous map has destroy called on it after the new map has
			// been populated.
			for (IceAnnotation annotation : annotations.values())
				annotation.destroy();
		}

		// An empty result is stored as null. A non-empty result is laid out around the detail at
		// once.
		if (newAnnotationMap.size() > 0)
		{
			annotations = newAnnotationMap;
			positionAnnotations(annotations);
		}
		else
		{
			annotations = null;
		}
		
	}
	
	/**
	 * Asks the host aspect, or failing that the host as an EntityObject, for a marker, passing the
	 * current one so it can be reused. If a different object comes back, the old marker is
	 * destroyed. The marker's arrow and label locations are then moved into this detail's space.
	 */
	private void updateMarker()
	{
		IceEntity planDetailHost = getParentForDetail();
		IceAnnotation newMarker = null;
		IcePlanDetailAspect planDetailAspect = null;
		if(planDetailHost != null)
		{
			planDetailAspect = planDetailHost.findAspect(IcePlanDetailAspect.class);
			if(planDetailAspect != null)
				newMarker = planDetailAspect.populateMarkerForPlanDetail(marker);
			else
				if(planDetailHost instanceof EntityObject)
					newMarker = ((EntityObject) planDetailHost).populateMarkerForPlanDetail(marker);
		}
		//only destroy the old marker if the new one totally replaced it
		if(marker != null && newMarker != marker)
		{
			marker.destroy();
			marker = null;
		}
		marker = newMarker;
		if(marker != null)
		{
			// A number is assigned only once and then kept and persisted. For example, if other
			// details hold 1 and 4, this one gets 5.
			if (markerNumber == null)
				markerNumber = getNextMarkerNumber(getSolution());
			String markerString = ElevationEntity.calcMarkerText(markerNumber);
			marker.setLabelText(markerString);
			marker.setTextSize(5f);
			Point3f lineStart;
			Point3f markerLocation;
			if(planDetailAspect != null)
			{
				//allow the aspect to calculate the arrow position to use cached alignment logic
				lineStart = planDetailAspect.calculateMarkerArrowPosition(marker.getArrowLocation(), this);
				marker.setArrowLocation(lineStart);
			}
			else
			{
				//use no alignment logic
				lineStart = MathUtilities.convertSpacesGeneral(marker.getArrowLocation(), planDetailHost, this);
				marker.setArrowLocation(lineStart );
			}
			//work in planDetailSpace regardless of aspect
			markerLocation = new Point3f();
			// The location starts at the origin and has the label location and markerOffset added
			// to it. For example, (10, 2, 0) plus (0, 3, 0) gives (10, 5, 0), which is then placed
			// by the aspect or converted from host space.
			MathUtilities.point3fAdd(markerLocation, marker.getLabelLocation());
			MathUtilities.point3fAdd(markerLocation, this.markerOffset);			
			if(planDetailAspect != null)
				markerLocation = planDetailAspect.calculateMarkerLabelPosition(markerLocation, this);
			else
				//convert if the additional planDetailAspect not present
				markerLocation = MathUtilities.convertSpacesGeneral(markerLocation, planDetailHost, this);
			marker.setLabelLocation(markerLocation);
		}
	}	
	
	@Override
	protected void setFieldInfoFromXML(Node node, DefaultMutableTreeNode treeNode, PersistentFileManager.FileReader save)
	{
		super.setFieldInfoFromXML(node, treeNode, save);
		// -1 is the "absent" sentinel and leaves markerNumber null, so the next updateMarker
		// assigns a fresh number.
		int value = getIntValueFromXML("markerNumber", node , -1);
		if(value != -1)
			markerNumber = value;
		// The current offset serves as the default, so a file without this element keeps the
		// origin offset.
		markerOffset = getPoint3fValueFromXML("markerOffset", node, markerOffset);
		setFindAdditionalEntities(getBooleanValueFromXML("findAdditionalEntities", node, false));
	}	
		
	@Override
	protected void writeXMLFields(XMLWriter writer, PersistentFileManager.FileWriter save) throws IOException
	{
		super.writeXMLFields(writer, save);
		// markerNumber is written only when set. markerOffset is written as Point3f text, and the
		// flag as true or false.
		if(markerNumber != null)
			writer.writeTextElement("markerNumber", markerNumber + "");
		writer.writeTextElement("markerOffset", markerOffset + "");
		writer.writeTextElement("findAdditionalEntities", Boolean.toString(isFindAdditionalEntities()));
	}
	
	public static int getNextMarkerNumber(Solution solution)
	{
		// Scans every plan detail in the solution, including this one, and returns the highest
		// marker number plus 1. A null solution, or one with no numbered details, yields 1.
		int currentMax = 0;			
		if(solution != null)
		{
			Collection<PlanDetailEntity> planDetails = solution.getChildrenByClass(PlanDetailEntity.class, true, true);
			for(PlanDetailEntity planDetail : planDetails)
				if(planDetail.markerNumber != null && planDetail.markerNumber > currentMax)
					currentMax = planDetail.markerNumber;
		}
		return currentMax + 1;
	}
	
	private void positionAnnotations(Map<Object, IceAnnotation> annotations)
	{
		// Sorts annotations into four side columns by their current label location. A label with y
		// < 0 goes to the bottom and any other to the top. An x within 0.1 of zero counts as
		// middle; otherwise x < 0 picks the first column and x > 0 the second. Keys are y negated
		// for the top columns, so both halves order by the same sense of distance from centre.
		SortedCollection<Float, IceAnnotation> tr1 = new SortedCollection<Float, IceAnnotation>();
		SortedCollection<Float, IceAnnotation> tr2 = new SortedCollection<Float, IceAnnotation>();		
		SortedCollection<Float, IceAnnotation> br1 = new SortedCollection<Float, IceAnnotation>();
		SortedCollection<Float, IceAnnotation> br2 = new SortedCollection<Float, IceAnnotation>();		
		Collection<IceAnnotation> middleTop = new ArrayList<IceAnnotation>();
		Collection<IceAnnotation> middleBottom = new ArrayList<IceAnnotation>();
		
		for(IceAnnotation current : annotations.values())
		{
			Point3f loc = current.getLabelLocation();
			float xmod = 1;
			SortedCollection<Float, IceAnnotation> across = null;
			SortedCollection<Float, IceAnnotation> down = null;
			Collection<IceAnnotation> middle = null;
			
			if(loc.y < 0)
			{
				middle = middleBottom;
				across = br1;
				down = br2;
			}
			else
			{
				middle = middleTop;
				across = tr1;
				down = tr2;
				xmod = -1;
			}
			
			if(MathUtilities.isSameFloat(loc.x, 0, .1f))
			{
				middle.add(current);
			}
			else
			{
				if(loc.x < 0)
					across.add(loc.y * xmod, current);
				else
					down.add(loc.y * xmod, current);
			}
		}
		
		// Middle annotations are spread into the side columns before the columns are stacked, so
		// they are laid out with the rest.
		positionCenterAnnotations(-1, middleTop, tr1, tr2);
		positionCenterAnnotations(1, middleBottom, br1, br2);
		
		final float xpos = 15;
		final float yoffset = 9;
		final float ypadding = 3;

		// Columns sit at x = -15 or +15. Top columns start at y = 9 and step 9, 6, 3 as each label
		// is placed. Bottom columns start at -9 and step -9, -6, -3.
		positionAnnotations(tr1.iterator(), -xpos, yoffset, ypadding, 14, CadTextAlignment.BOTTOM_RIGHT);
		positionAnnotations(tr2.iterator(), xpos, yoffset, ypadding, 12, CadTextAlignment.BOTTOM_LEFT);
		positionAnnotations(br1.iterator(), -xpos , -yoffset, -ypadding, 8, CadTextAlignment.TOP_RIGHT);	
		positionAnnotations(br2.iterator(), xpos, -yoffset, -ypadding, 6, CadTextAlignment.TOP_LEFT);
	}

	
	/**
	 * Each centre annotation joins smallPanel1 only if it is strictly shorter than smallPanel2, so
	 * ties go to smallPanel2. From empty columns, the first goes to panel 2 and the second to
	 * panel 1. The ymod sign matches the key sign used for that half.
	 */
	private void positionCenterAnnotations(float ymod, Collection<IceAnnotation> center, SortedCollection<Float, IceAnnotation> smallPanel1, SortedCollection<Float, IceAnnotation> smallPanel2)
	{
		for(IceAnnotation current : center)
		{
			Point3f loc = current.getLabelLocation();
			if(smallPanel1.size() < smallPanel2.size())
				smallPanel1.add(loc.y * ymod, current);
			else
				smallPanel2.add(loc.y * ymod, current);
		}
	}
	
	/**
	 * Places each annotation in iterator order at (xpos, ypos), sets both alignments, then shifts
	 * ypos by ypadding for the next one.
	 */
	private void positionAnnotations(Iterator<IceAnnotation> annotationIterator, float xpos, float ypos, float ypadding, int align, CadTextAlignment cadAlign)
	{
		while(annotationIterator.hasNext())
		{
			IceAnnotation current = annotationIterator.next();
			current.setLabelLocation(new Point3f(xpos, ypos, 0f));
			current.setAlignment(align);
			current.setCadTextAlignment(cadAlign);
			ypos -= ypadding;
		}
	}

	public void updateDimensions()
	{
		// With auto dimensions off, all existing dimensions are destroyed rather than left stale.
		if (autoDimensionsOn())
		{
			Collection<IceDimensionInterface> requested = getEntityRequestedDimensions();
			List<IceDimensionInterface> existingDims = getDimensions();
			refreshDimensions(requested, existingDims);
		}
		else
		{
			destroyDimensions();
		}
	}

	@Override
	public boolean dimensionIsDisabled(Point3f extLine1Point, Point3f extLine2Point)
	{
		// A throwaway IceDimension is built from the two points only so the persistence aspect can
		// look it up. Without the aspect, no dimension is ever disabled.
		IceAutoDimensionPersistenceAspect aspect = findAspect(IceAutoDimensionPersistenceAspect.class);
		if (aspect != null)
		{
			IceDimension dimension = new IceDimension(null, extLine1Point, extLine2Point, null, extLine1Point.distance(extLine2Point));
			return aspect.isDimensionDisabled(dimension);
		}
		else
		{
			return false;
		}
	}

	/**
	 * Each requested IceDimension is transformed by the host and scale, then filtered into neu.
	 * The host must be a TransformableEntity for the cast to succeed. getDimensionToAdd removes
	 * each reused dimension from existing, so whatever remains in existing after the merge is
	 * reset and destroyed.
	 */
	private void refreshDimensions(Collection<IceDimensionInterface> requested, List<IceDimensionInterface> existing)
	{
		IceEntity parent = getParentForDetail();
		List<IceDimension> neu = new ArrayList<IceDimension>();
		for (IceDimensionInterface idi : requested)
		{
			if (idi instanceof IceDimension)
			{
				IceDimension dimension = (IceDimension) idi;
				dimension.transformPoints((TransformableEntity) parent, scale);
		
				filterDimsToAdd(neu, dimension, dimension.getExtLine1Point(), dimension.getExtLine2Point());
			}
		}
		setDimensions(addDimensions(neu, existing));
		// Text flipping is applied after the new list is set, so reused and new dimensions both
		// get it.
		updateDimensionTextForRotation();
		resetDimensions(existing);
		destroyDimensions(existing);
	}
	

	@Override
	protected void adjustDimensionOffsets(List<IceDimensionInterface> dims)
	{
		// Rows are ordered by clicked-point y. The first row is placed at
		// OffsetFromPlanDetailToDimension and each later row adds PlanDetail_Dimension_Offset.
		// With both attributes at 15, rows sit at 15, 30 and 45.
		List<DimensionRow> rows = sortDimensionsIntoRows(dims);
		float linePositionOffset = getDimLabelDistance();
		float currOffset = getAttributeValueAsFloat("OffsetFromPlanDetailToDimension", DEFAULT_DIMENSION_LINE_OFFSET);
		Iterator<DimensionRow> itor = rows.iterator();
		DimensionRow row;
		while (itor.hasNext())
		{
			row = itor.next();
			for (IceDimensionInterface idi : row.getDims())
			{
				if (idi instanceof IceDimension)
				{
					IceDimension dim = (IceDimension) idi;
					// Only dimensions that allow modified points are moved. Their extension points
					// are flattened to y = 0 and their clicked point is set to the row offset.
					if (dim.isModifyDimPoints())
					{
						Point3f cap = dim.getClickedPoint();
						Point3f e1p = dim.getExtLine1Point();
						Point3f e2p = dim.getExtLine2Point();
						dim.setClickedPoint(new Point3f(cap.x, currOffset, 0f));
						dim.setExtLine1Point(new Point3f(e1p.x, 0f, e1p.z));
						dim.setExtLine2Point(new Point3f(e2p.x, 0f, e2p.z));
					}
				}
			}
			// The offset advances for every row, even one where no dimension was moved.
			currOffset += linePositionOffset;
		}
	}

	
	private List<DimensionRow> sortDimensionsIntoRows(List<IceDimensionInterface> dims)
	{
		Map<Float, DimensionRow> dimensionRowMap = new HashMap<Float, DimensionRow>();
		for (IceDimensionInterface idi : dims)
		{
			if (idi instanceof IceDimension)
			{
				IceDimension dim = (IceDimension) idi;
				// Grouping uses the clicked y rounded by MathUtilities.round with 2. Dimensions
				// that share that value land in one row; non-IceDimension entries are left out.
				float offset = MathUtilities.round(dim.getClickedPoint().y, 2);
				DimensionRow row = dimensionRowMap.get(offset);
				if (row == null)
				{
					row = new DimensionRow(offset);
					dimensionRowMap.put(offset, row);
				}
				row.addDimension(dim);
			}
		}

		List<DimensionRow> rows = new ArrayList<DimensionRow>();
		for (DimensionRow row : dimensionRowMap.values())
		{
			rows.add(row);
		}

		// Order comes from DimensionRow.compareTo. The sort keeps the HashMap order for rows that
		// compare equal.
		Collections.sort(rows);
		return rows;
	}

	@Override
	public Collection<IceDimensionInterface> getEntityRequestedDimensions()
	{
		// The helper writes into the raw map, which is flattened into the returned collection at
		// the end. getEntitiesToDetail must already have been refreshed, because it is iterated
		// without a null check.
		Map map = new HashMap();
		IceDimensionUpdater helper = new IceDimensionUpdater(map, this);
		Collection<IceEntity> entities = getEntitiesToDetail();
		for (IceEntity entity : entities)
		{
			//spandrel intersections supply dimensions from their connectors
			if (entity instanceof AbstractIntersection)
			{
				AbstractIntersection intersection = (AbstractIntersection) entity;
				// Only spandrel intersections add dimensions here, one call per connector.
				if (intersection.isSpandrelIntersection())
					for (GenericConnector connector : intersection.getGenericConnectors())
						connector.populateDimensionForPlanDetail(this, helper);
			}			
		}
		
		IceEntity planDetailHost = getParentForDetail();
		IcePlanDetailAspect planDetailHostAspect = planDetailHost.findAspect(IcePlanDetailAspect.class);
		//allow the host to gather the dimensions if it supports the planDetailAspect
		if(planDetailHostAspect != null)
			planDetailHostAspect.gatherDimensions(this, helper, map, entities, getAdditionalEntitiesToDetail());
		else
			if (planDetailHost instanceof AutoDimensionable)
			{
				((AutoDimensionable) planDetailHost).populateDimensionForPlanDetail(this, helper);
			}
		
		return flattenDimensionMap(map);
	}
	
	
	public void updateDimensionTextForRotation()
	{
		// Text is flagged for flipping when the normalized rotation is strictly between 90 and 270
		// degrees. For example, 180 is flipped, while exactly 90 or 270 is not.
		double rotation = Math.toDegrees(MathUtilities.normalizeRotation(getRotation()));
		boolean fixRotation = rotation > 90 && rotation < 270;
		for (IceDimensionInterface idi : getDimensions())
		{
			if (idi instanceof IceDimension)
			{
				((IceDimension) idi).setFixTextRotation(fixRotation);
			}
		}
	}

	/**
	 * Calculates which entities will be drawn by this entity.
	 * <br><i>Do not use this method directly. Always use the plan detail entity's .getEntitiesToDetail() method</i>
	 */
	protected Collection<IceEntity> collectEntitiesToDetail(Collection<IceEntity> additionalEntitiesContainer)
	{
		// A HashSet removes duplicates. A null host yields an empty set, never null, and
		// refreshEntitiesToDetail relies on that when it calls addAll.
		HashSet<IceEntity> tr = new HashSet<IceEntity>();
		IceEntity planDetailHost = getParentForDetail();
		if(planDetailHost != null)
		{
			IcePlanDetailAspect planDetailHostAspect = planDetailHost.findAspect(IcePlanDetailAspect.class);
			//allow the host to supply the entities to draw if it supports the planDetailAspect
			if(planDetailHostAspect != null)
			{
					// The aspect picks entities within the bound extension and may also fill the
					// container it is given with additional entities.
					Collection<IceEntity> hostEntitiesCollection = planDetailHostAspect.getEntitiesToDraw(getBoundExtension(), additionalEntitiesContainer);
					if(hostEntitiesCollection != null)
						tr.addAll(hostEntitiesCollection);				
			}
			else
				if (planDetailHost instanceof TransformableEntity)
					tr.add(planDetailHost);
		}
		return tr;
	}
	
	@Override
	public void solve()
	{
		// A pending change first syncs the scale field from the DetailScale attribute. For
		// example, an attribute of "0.5" with a field of 1 leads to setScale(0.5). An invalid
		// parent then stops the pass before anything is refreshed.
		if (isModified())
		{
			final float entityScale = getScale();
			if (scale != entityScale)
			{
				setScale(entityScale);
			}

			if (!validateParent())
			{	
				return;
			}
		}

		// The order matters. Dimensions, annotations and the marker all read the entity set
		// refreshed here, and the marker is placed last.
		refreshEntitiesToDetail();
		
		updateDimensions();
		
		updateAnnotations();
		updateMarker();

		// refreshEntitiesToDetail may have set the modified flag, so it is sampled here. If set,
		// it is cleared after super.solve and the entity is marked dirty so every draw path
		// rebuilds.
		boolean modified = isModified();
		super.solve();

		if (modified)
		{
			setModified(false);
			setDirty();
		}
	}

	/**
	 * Moves this plan detail away from other plan details of intersections with the same scale
	 * until it no longer overlaps one of them.
	 */
	public void snapHACK()
	{
		// List of the entity children
		Vector<EntityObject> v = new Vector<EntityObject>();
		// Collects the other plan details whose parent entity is an AbstractIntersection with
		// exactly equal scale. This uses getParentEntity, not getParentForDetail.
		if (getSolution() != null)
		{
			Iterator iter = getSolution().getBreadthFirstEnumerationIterator();

			while (iter.hasNext())
			{
				EntityObject ent = (EntityObject) iter.next();

				if (ent instanceof PlanDetailEntity)
				{
					PlanDetailEntity pde = (PlanDetailEntity) ent;
					if(pde.getParentEntity() instanceof AbstractIntersection &&  ent != this && pde.getScale() == getScale())
						v.add(ent);
				}
			}
			// Each round moves this detail next to the first one it overlaps, then rescans from
			// the start. The loop ends once no detail overlaps or after 500 moves.
			boolean check = true;
			int rounds = 0;
			while (check == true && rounds < 500)
			{
				check = false;
				for (int index = 0; index < v.size(); index++)
				{
					EntityObject cableToCheck = v.get(index);
					if (withinRange(this, cableToCheck) == true)
					{
						// The new base point is the other detail's base point pushed by this
						// detail's own X or Y dimension toward the side whichSide reports.
						Point3f posLoc = new Point3f(cableToCheck.getBasePoint3f());
						int s = whichSide(this, cableToCheck);
						if (s == EAST)
							posLoc.x = posLoc.x + this.getXDimension();
						else if (s == WEST)
							posLoc.x = posLoc.x - this.getXDimension();
						else if (s == NORTH)
							posLoc.y = posLoc.y + this.getYDimension();
						else if (s == SOUTH)
							posLoc.y = posLoc.y - this.getYDimension();

						this.setBasePoint(posLoc);

						rounds++;
						check = true;
						break;
					}
				}
			}
		}
	}

	public boolean withinRange(EntityObject pde1, EntityObject cable)
	{
		// Compares world-space base points against this entity's X dimension, not that of either
		// argument. For example, with an X dimension of 40, a distance of 30 is within range.
		float distance = MathUtilities.calculateLength(pde1.getBasePointWorldSpace(),cable.getBasePointWorldSpace());
		if (distance < this.getXDimension())
			return true;
		return false;
	}

	public int whichSide(EntityObject pde1, EntityObject cable)
	{
		// Returns the direction whose difference is largest, and on ties the one tested earlier.
		// For example, pde1 at (10, 0) and cable at (0, 0) give left = 10, right = -10 and top =
		// bottom = 0, so the result is EAST, and snapHACK then places this detail at cable.x plus
		// its X dimension.
		float left = pde1.getBasePointWorldSpace().x - cable.getBasePointWorldSpace().x;
		float right = cable.getBasePointWorldSpace().x - pde1.getBasePointWorldSpace().x;
		float top = pde1.getBasePointWorldSpace().y - cable.getBasePointWorldSpace().y;
		float bottom = cable.getBasePointWorldSpace().y - pde1.getBasePointWorldSpace().y;

		float testval = right;
		int longest = WEST;
		if (left > right)
		{
			testval = left;
			longest = EAST;
		}
		if (top > testval)
		{
			testval = top;
			longest = NORTH;
		}
		if (bottom > testval)
		{
			testval = bottom;
			longest = SOUTH;
		}

		return longest;
	}
	
	@Override
	public void calculateBoundingCube()
	{
		Point3f center = getGeometricCenterPointLocal(); 	
		if(center == null)
			center = new Point3f();
		
		float offset = getBoundExtension();
		float scale = getScale();

		// The bound extension shifts the cube rather than growing it: it is subtracted on both
		// sides. With X = 100, offset 8, scale 1 and centre x 0, the lower x is -58 and the upper
		// x is 42. A null centre is treated as the origin.
		boundingCube.setLower(center.x - (getXDimension() * .5f + (offset * scale)),
				center.y - (getYDimension() * .5f + (offset * scale)),
				center.z - getZDimension() * .5f);
	
		boundingCube.setUpper(center.x + (getXDimension() * .5f - (offset * scale)),
				center.y + (getYDimension() * .5f - (offset * scale)),
				center.z + getZDimension() * .5f);
	}

	public float getBoundExtension()
	{
		// Padding in unscaled detail units. Callers multiply it by scale where they work in scaled
		// units.
		return 8;		
	}
	
	public Point3f getClipBoundsStart()
	{
		IceEntity planDetailHost = getParentForDetail();
		if(planDetailHost != null)
		{
			// Without a host aspect, the clip starts at (-8, -8, 0).
			IcePlanDetailAspect planDetailHostAspect = planDetailHost.findAspect(IcePlanDetailAspect.class);
			//allow the host to position the clip bounds if it supports the planDetailAspect
			if(planDetailHostAspect != null)
				return planDetailHostAspect.getClipBoundsStart(this, getEntitiesToDetail(), getAdditionalEntitiesToDetail());
		}
		//use the boundExtension
		return new Point3f(-getBoundExtension(), -getBoundExtension(), 0f);
	}
	
	@Override
	public void calculateDimensionsCenterPoint()
	{
		// Host size plus the padding on both sides, times scale. For example, 100 x 50 x 10 at
		// scale 0.5 gives X = 58, Y = 33 and Z = 5. A null result leaves the previous sizes
		// unchanged.
		Float[] dimensions = calculateDetailDimension();

		if (dimensions != null)
		{
			setXDimension((dimensions[0] + (getBoundExtension() * 2)) * scale);
			setYDimension((dimensions[1] + (getBoundExtension() * 2)) * scale);
			setZDimension(dimensions[2] * scale);
		}

		Point3f offset = getClipBoundsStart();
		
		// Only x uses the clip start. With the default start of -8 and the sizes above, the centre
		// is (21, 16.5, 2.5).
		setGeometricCenterPointLocal(new Point3f(offset.x + getXDimension() / 2, getYDimension() / 2, getZDimension() / 2));
	}

	protected Float[] calculateDetailDimension()
	{
		// The host aspect is tried first, then a size-provisory aspect on the host. The result is
		// null when neither applies or the host is null.
		Float[] dimensions = null;
		IceEntity parent = getParentForDetail();
		if(parent != null)
		{
			IcePlanDetailAspect parentDetailAspect = parent.findAspect(IcePlanDetailAspect.class);
			if(parentDetailAspect != null)
			{
				dimensions = parentDetailAspect.calculateDetailDimensions(getEntitiesToDetail(), getAdditionalEntitiesToDetail());
			}
			//if not overridden and the parent is one of the provisory entities(panels) use the aspect dimensions
			if(dimensions == null)
			{
				IceSizeProvisoryAspect provisoryAspect = parent.findAspect(IceSizeProvisoryAspect.class);
				if(provisoryAspect != null)
				{
					dimensions = new Float[3];
					dimensions[0] = provisoryAspect.getXDimension();
					dimensions[1] = provisoryAspect.getYDimension();
					dimensions[2] = provisoryAspect.getZDimension();
				}
			}
		}
		
		return dimensions;
	}

	/**
	 * Empty override, so the inherited local-space calculation never runs for plan details.
	 */
	@Override
	public void calculateLocalSpace()
	{
	}

	@Override
	public Object[] getXDataValues()
	{
		// The second value embeds hashCode(), giving each plan detail instance its own tag.
		Object[] data = new Object[2];
		data[0] = "Ice_Application";
		data[1] = "Ice_PlanDetail_" + hashCode();
		return data;
	}

	@Override
	public void destroy2DAsset()
	{
		// Only drops references; removing nodes from the canvas is cutFromTree2D's job. The next
		// draw2D creates new nodes.
		super.destroy2DAsset();

		planDetailNode = null;
		
		markerTextNode2D = null;
		detailDescriptionNode2D = null;
		planDetailsConflictNode2D = null;
	}

	@Override
	public void cutFromTree2D()
	{
		// Nodes are detached but references are kept, so draw2D can re-add them through its
		// containsNode checks.
		super.cutFromTree2D();

		if (planDetailNode != null)
			planDetailNode.removeFromParent();
		if (markerTextNode2D != null)
			markerTextNode2D.removeFromParent();
		if (detailDescriptionNode2D != null)
			detailDescriptionNode2D.removeFromParent();
		if (planDetailsConflictNode2D != null)
			planDetailsConflictNode2D.removeFromParent();
	}

	@Override
	public Ice2DNode getIce2DNode()
	{
		return planDetailNode;
	}


	@Override
	public float getScale()
	{
		// The DetailScale attribute takes precedence over the field. A non-numeric value makes
		// Float.valueOf throw NumberFormatException.
		if(getAttributeValueAsString("DetailScale") !=null)
			return Float.valueOf(getAttributeValueAsString("DetailScale"));
		else
			return scale;
	}

	/**
	 * The attribute is updated when present so that getScale, which prefers it, returns the same
	 * value as the field.
	 */
	public void setScale(float scale)
	{
		//keep attributes updated to persist and reflect.
		Attribute currScaleAttribute = getAttributeObject("DetailScale");
		if(currScaleAttribute != null)
			currScaleAttribute.setCurrentValueAsString(String.valueOf(scale));
		this.scale = scale;		
	}
	

	@Override
	public IceEntity getParentForDetail()
	{
		// The node aspect's parent is used when it is PlanDetailPaintable. Otherwise the safe
		// harbor parent is used if one is set, else the node parent is returned as is, which may
		// be null.
		IceEntity parentForPlanDetail = getAspect(IceNodeAspect.class).getParent();
		//only use the safeharbor parent if the node parent is not plan detail paintable
		if(getSafeHarborParentEntity() != null && !(parentForPlanDetail instanceof PlanDetailPaintable))
			parentForPlanDetail = getSafeHarborParentEntity();
		return parentForPlanDetail;
	}

	@Override
	public float getDimLabelDistance()
	{
		// The spacing between dimension rows in adjustDimensionOffsets.
		return getAttributeValueAsFloat("PlanDetail_Dimension_Offset", DEFAULT_DIMENSION_LINE_OFFSET);
	}

	@Override
	public String getDefaultLayerName()
	{
		return "Detail";
	}

	@Override
	public void setChildrenPainted(boolean painted)
	{
		// Only dimensions are toggled; the detail's own nodes and annotations are not.
		for (IceDimensionInterface dimension : getDimensions())
		{
			if (dimension instanceof IceDimension)
				((IceDimension) dimension).set2DVisible(painted);
			else
				if (dimension instanceof IceAngularDimension)
					((IceAngularDimension) dimension).set2DVisible(painted);
		}
	}

	public void setCadBlockIndex(int cadBlockIndex)
	{
		this.cadBlockIndex = cadBlockIndex;
	}

	public int getCadBlockIndex()
	{
		return cadBlockIndex;
	}

	@Override
	public void addToCutSolution(Vector entityList, Vector secondaryList, Solution solution, boolean useFosterParent)
	{
		// The real parent is recorded on a foster parent before both are added to the cut. Without
		// a foster parent, each child of this entity is removed from entityList, and super is not
		// called.
		if (useFosterParent)
		{
			//keep a reference to the real parent while this detail is cut
			FosterParentEntity fosterParent = new FosterParentEntity("FosterParent for (" + getId() + " )");
			fosterParent.setRealParentEntity(getParentEntity());
			fosterParent.addToTree(this);
			fosterParent.addToCutSolution(entityList, secondaryList, solution, useFosterParent);
			super.addToCutSolution(entityList, secondaryList, solution, useFosterParent);
		}
		else
		{
			Iterator children = getChildren();
			while (children.hasNext())
			{
				EntityObject child = (EntityObject) children.next();
				if (entityList.contains(child))
					entityList.remove(child);
			}
		}
	}

	@Override
	public void drawCad(ICadTreeNode rootNode, int paneNumber)
	{
		// The pane is marked clean before drawing, so a repeat call in the same state does
		// nothing.
		if (!isDirty(paneNumber))
			return;
		setNotDirty(paneNumber);
		// A hidden detail removes its CAD output but still draws the marker on the "ICE Tags"
		// layer.
		if (isHidden())
		{
			destroyCad();
			if (marker != null)
			{
				ICadLayerTreeNode tagLayer = ((ICadRootNode) rootNode).getLayerNodeByLayerName("ICE Tags");
				marker.drawCad(tagLayer, paneNumber, this);
			}
			return;
		}
		// With conflicts, existing CAD output is destroyed, then the frame block is rebuilt below
		// without the detailed entities.
		if (hasPlanDetailConflicts)
			destroyCad();
		// Scheduled actions follow one pattern in this method: 0 when a node is created, 2 when it
		// is updated and 1 when it is dropped.
		ICadLayerTreeNode detailLayer = ((ICadRootNode) rootNode).getLayers().get(2);
		if (blockNode == null)
		{
			blockNode = new ICadBlockNode(this);
			detailLayer.addChild(blockNode);
			blockNode.setScheduledAction(0);
		}
		//clip corners of the block reference, padded slightly
		Point3f clipLowerLeft = new Point3f((float) (getBasePoint3f().x - getBoundExtension() * scale - 0.0001),
				(float) (getBasePoint3f().y - getYDimension() / 2 - 0.0001), 0f);
		Point3f clipUpperRight = new Point3f((float) (getBasePoint3f().x + getXDimension() - getBoundExtension() * scale + 0.0001),
				(float) (getBasePoint3f().y + getYDimension() / 2 + 0.0001), 0f);
		if (blockRefNode == null)
		{
			blockRefNode = new ICadBlockRefNode(this, blockNode.getBlockName(), blockNode.getBlockName(),
					getBasePoint3f(), 0f, 1f, 1f, 1f, true, clipLowerLeft, clipUpperRight);
			blockNode.addChild(blockRefNode);
			blockRefNode.setScheduledAction(0);
		}
		else
		{
			blockRefNode.setInsertionPoint(getBasePoint3f());
			blockRefNode.setXClipLowerLeft(clipLowerLeft);
			blockRefNode.setXClipUpperRight(clipUpperRight);
			blockRefNode.setScheduledAction(2);
		}
		// The frame edges need blockNode, which exists by this point.
		calculateCadPlanDetailCoords();
		blockRefNode.setUpdateBRef(true);
		// getSolution must be non-null here, because its setting is passed to each detailed
		// entity.
		if (!hasPlanDetailConflicts)
			for (IceEntity entity : getEntitiesToDetail())
				((EntityObject) entity).drawCadPlanDetail(this, blockNode, paneNumber, getSolution().getSolutionSetting());

		ICadLayerTreeNode dimensionLayer = ((ICadRootNode) rootNode).getLayerNodeByLayerName("ICE Dimensions");
		for (IceDimensionInterface idi : getDimensions())
		{
			if (idi instanceof IceDimension)
			{
				IceDimension dimension = (IceDimension) idi;
				dimension.drawCad(dimensionLayer, paneNumber, this);
				// Dimensions are drawn on the "ICE Dimensions" layer and made unselectable after
				// drawing.
				dimension.getCadNode().setSelectable(false);
			}
		}

		ICadLayerTreeNode annotationLayer = ((ICadRootNode) rootNode).getLayerNodeByLayerName("ICE Detail Annotations");
		if (annotations != null)
			for (IceAnnotation annotation : annotations.values())
				if (hasPlanDetailConflicts)
					annotation.destroyCad();
				else
					annotation.drawCad(annotationLayer, paneNumber, this);

		String planDetailDescription = getPlanDetailDescriptionFor(getParentForDetail());
		if (planDetailDescription != null)
		{
			// The same local point as the 2D label, converted to world space for CAD.
			Point3f insertPoint = convertPointToWorldSpace(new Point3f(-getBoundExtension(), -getBoundExtension() - 4, 0f));
			if (detailDescriptionNode == null)
			{
				detailDescriptionNode = new ICadTextNode(this, planDetailDescription, insertPoint, 0f, 0f, 0);
				annotationLayer.addChild(detailDescriptionNode);
				detailDescriptionNode.setScheduledAction(0);
			}
			else
			{
				detailDescriptionNode.setInsertionPoint(insertPoint);
				detailDescriptionNode.setText(planDetailDescription);
				detailDescriptionNode.setScheduledAction(2);
			}
		}
		else
		if (detailDescriptionNode != null)
		{
			detailDescriptionNode.setScheduledAction(1);
			detailDescriptionNode = null;
		}

		if (marker != null)
		{
			Point3f insertPoint = convertPointToWorldSpace(new Point3f(-getBoundExtension(), getBoundExtension() + 4, 0f));
			String labelText = marker.getLabelText();
			if (markerTextNode == null)
			{
				markerTextNode = new ICadTextNode(this, labelText, insertPoint, 5f, 0f, 0);
				annotationLayer.addChild(markerTextNode);
				markerTextNode.setScheduledAction(0);
			}
			else
			{
				markerTextNode.setInsertionPoint(insertPoint);
				markerTextNode.setText(labelText);
				markerTextNode.setScheduledAction(2);
			}
			ICadLayerTreeNode tagLayer = ((ICadRootNode) rootNode).getLayerNodeByLayerName("ICE Tags");
			marker.drawCad(tagLayer, paneNumber, this);
		}
		else
		if (markerTextNode != null)
		{
			markerTextNode.setScheduledAction(1);
			markerTextNode = null;
		}

		if (hasPlanDetailConflicts)
		{
			Point3f insertPoint = convertPointToWorldSpace(new Point3f(-7, 5, 0f));
			if (planDetailsConflictNode == null)
			{
				// The conflict text goes on the detail layer, not the annotation layer.
				planDetailsConflictNode = new ICadMTextNode(this, CONFLICT_MESSAGE, insertPoint, 1f, 1, 1f, 50f, 0f);
				detailLayer.addChild(planDetailsConflictNode);
				planDetailsConflictNode.setScheduledAction(0);
			}
			else
			{
				planDetailsConflictNode.setIP(insertPoint);
				planDetailsConflictNode.setText(CONFLICT_MESSAGE);
				planDetailsConflictNode.setScheduledAction(2);
			}
		}
		else
		if (planDetailsConflictNode != null)
		{
			planDetailsConflictNode.setScheduledAction(1);
			planDetailsConflictNode = null;
		}
	}

	private String getPlanDetailDescriptionFor(IceEntity planDetailHost)
	{
		// The host aspect is tried first, then the host as an EntityObject. Any other host yields
		// null.
		String description = null;
		IcePlanDetailAspect planDetailAspect = planDetailHost.findAspect(IcePlanDetailAspect.class);
		if (planDetailAspect != null)
			description = planDetailAspect.getPlanDetailDescription();
		else
			if (planDetailHost instanceof EntityObject)
				description = ((EntityObject) planDetailHost).getPlanDetailDescription();
		return description;
	}

	@Override
	public void drawIceCadDotNet(int paneNumber, IceCadNodeContainer container, IceCadIceApp app)
	{
		if (!isDirty(paneNumber))
			return;
		setNotDirty(paneNumber);
		// A hidden detail releases its IceCad objects but keeps the marker and its text.
		if (isHidden())
		{
			finalDestroyCad();
			drawMarkerText(container);
			return;
		}
		if (hasPlanDetailConflicts)
			finalDestroyCad();
		// The composite block is reused across draws but cleared each time, so the detailed
		// entities redraw into it from empty.
		if (iceBlockNode == null)
			iceBlockNode = new IceCadCompositeBlock(container);
		else
			iceBlockNode.clearBlock();

		//clip corners in local space, then transformed to world space
		Point3f clipStart = getClipBoundsStart();
		// Local clip corners are turned into world-space points. With a clip start of -8, scale
		// 0.5, X = 58 and Y = 33, the local corners are (-4, -16.5) and (54, 16.5) before
		// transformation.
		Point2f localLowerLeft = new Point2f(clipStart.x * scale, -getYDimension() / 2);
		Point2f localUpperRight = new Point2f(getXDimension() + clipStart.x * scale, getYDimension() / 2);
		Point3f lowerLeft = new Point3f(localLowerLeft.x, localLowerLeft.y, 0f);
		Point3f upperRight = new Point3f(localUpperRight.x, localUpperRight.y, 0f);
		Matrix4f worldMatrix = new Matrix4f(getEntWorldSpaceMatrix());
		worldMatrix.transform(lowerLeft);
		worldMatrix.transform(upperRight);
		Point2f clipLowerLeft = new Point2f(lowerLeft.x, lowerLeft.y);
		Point2f clipUpperRight = new Point2f(upperRight.x, upperRight.y);
		float rotation = getRotation();
		if (iceBlockRef == null)
		{
			// The listener is attached only when the reference is first created. Later draws only
			// move, rotate and re-clip the reference.
			iceBlockRef = new IceCadBlockRefNode(container, container.getLayer("ICE Plan Details"), iceBlockNode,
					getBasePoint3f(), rotation, 1f, 1f, 1f, true, clipLowerLeft, clipUpperRight);
			iceBlockRef.setCadListener(new BlockRefCadListener(app.getCommandWrapperContainer(), this, iceBlockRef));
		}
		else
		{
			iceBlockRef.setXClipLowerLeft(clipLowerLeft);
			iceBlockRef.setXClipUpperRight(clipUpperRight);
			iceBlockRef.setPosition(getBasePoint3f());
			iceBlockRef.setRotation(rotation);
		}
		// The marker text is drawn before the block contents. The remaining helpers each handle
		// their own null and conflict cases.
		drawMarkerText(container);
		if (!hasPlanDetailConflicts)
			for (IceEntity entity : getEntitiesToDetail())
				((EntityObject) entity).drawIceCadPlanDetail(container, this, iceBlockNode, paneNumber, getSolution().getSolutionSetting());
		drawIceDimensions(container, app);
		drawIceAnnotations(container);
		drawIceDescriptionNode(container);
		drawIcePlanDetailConflictNode(container);
	}

	private void drawIcePlanDetailConflictNode(IceCadNodeContainer container)
	{
		// Shown only while conflicts are flagged; otherwise the node is erased and dropped.
		if (hasPlanDetailConflicts)
		{
			Point3f insertPoint = convertPointToWorldSpace(new Point3f(-7, 5, 0f));
			if (icePlanDetailsConflictNode == null)
			{
				icePlanDetailsConflictNode = new IceCadMTextNode(container, container.getLayer("ICE Plan Details"),
						CONFLICT_MESSAGE, 1f, 0f, insertPoint, 0f, CadTextAlignment.TOP_LEFT);
			}
			else
			{
				icePlanDetailsConflictNode.setPosition(insertPoint);
				icePlanDetailsConflictNode.setText(CONFLICT_MESSAGE);
			}
		}
		else
		if (icePlanDetailsConflictNode != null)
		{
			icePlanDetailsConflictNode.erase();
			icePlanDetailsConflictNode = null;
		}
	}

	private void drawMarkerText(IceCadNodeContainer container)
	{
		if (marker != null)
		{
			// Same placement as the 2D marker tag: (-8, 12, 0) in local space with text height 5.
			Point3f insertPoint = convertPointToWorldSpace(new Point3f(-getBoundExtension(), getBoundExtension() + 4, 0f));
			String labelText = marker.getLabelText();
			if (iceMarkerTextNode == null)
			{
				iceMarkerTextNode = new IceCadMTextNode(container, container.getLayer("ICE Detail Annotations"),
						labelText, 5f, 0f, insertPoint, 0f);
			}
			else
			{
				iceMarkerTextNode.setPosition(insertPoint);
				iceMarkerTextNode.setText(labelText);
			}
			marker.drawIceCadDotNet(container, container.getLayer("ICE Detail Annotations"), 2f, this);
		}
		else
		if (iceMarkerTextNode != null)
		{
			iceMarkerTextNode.erase();
			iceMarkerTextNode = null;
		}
	}

	private void drawIceAnnotations(IceCadNodeContainer container)
	{
		// With conflicts, each annotation's IceCad output is fully destroyed rather than just
		// hidden.
		if (annotations != null)
			for (IceAnnotation annotation : annotations.values())
				if (hasPlanDetailConflicts)
					annotation.finalDestroyCad();
				else
					annotation.drawIceCadDotNet(container, container.getLayer("ICE Detail Annotations"), 1f, this);
	}

	private void drawIceDimensions(IceCadNodeContainer container, IceCadIceApp app)
	{
		for (IceDimensionInterface idi : getDimensions())
		{
			if (idi instanceof IceDimension)
			{
				IceDimension dimension = (IceDimension) idi;
				// A dimension's own desired CAD layer wins; otherwise "ICE Plan Detail Dimensions"
				// is used.
				String desiredLayer = dimension.getDesiredCADLayer();
				if (desiredLayer != null)
					dimension.setCadLayer(container.getLayer(desiredLayer));
				else
					dimension.setCadLayer(container.getLayer("ICE Plan Detail Dimensions"));
				dimension.drawIceCadDotNet(app, container, getEntWorldSpaceMatrix());
			}
		}
	}

	private void drawIceDescriptionNode(IceCadNodeContainer container)
	{
		// Mirrors the 2D description: placed at (-8, -12, 0) in local space, converted to world
		// space, 2 units high.
		String planDetailDescription = getPlanDetailDescriptionFor(getParentForDetail());
		if (planDetailDescription != null)
		{
			Point3f insertPoint = convertPointToWorldSpace(new Point3f(-getBoundExtension(), -getBoundExtension() - 4, 0f));
			if (iceDetailDescriptionNode == null)
			{
				iceDetailDescriptionNode = new IceCadMTextNode(container, container.getLayer("ICE Detail Annotations"),
						planDetailDescription, 2f, 0f, insertPoint, 0f, CadTextAlignment.TOP_LEFT);
			}
			else
			{
				iceDetailDescriptionNode.setPosition(insertPoint);
				iceDetailDescriptionNode.setText(planDetailDescription);
			}
		}
		else
		if (iceDetailDescriptionNode != null)
		{
			iceDetailDescriptionNode.erase();
			iceDetailDescriptionNode = null;
		}
	}

	@Override
	public void destroyCad()
	{
		// Removes this detail from the host's block child list before its own nodes are cleared.
		IceEntity planDetailHost = getParentForDetail();
		if (planDetailHost != null && planDetailHost instanceof EntityObject)
			((EntityObject) planDetailHost).removeFromBlockChildList(this);
		if (annotations != null)
			for (IceAnnotation annotation : annotations.values())
				annotation.destroyCad();
		// blockRefNode and the four frame lines are created together with blockNode, so they are
		// cleared together here.
		if (blockNode != null)
		{
			blockRefNode.setScheduledAction(1);
			blockRefNode = null;
			blockNode.setScheduledAction(1);
			blockNode = null;
			startLineNode.setScheduledAction(1);
			startLineNode = null;
			bottomLineNode.setScheduledAction(1);
			bottomLineNode = null;
			endLineNode.setScheduledAction(1);
			endLineNode = null;
			topLineNode.setScheduledAction(1);
			topLineNode = null;
		}
		if (detailDescriptionNode != null)
		{
			detailDescriptionNode.setScheduledAction(1);
			detailDescriptionNode = null;
		}
		if (markerTextNode != null)
		{
			markerTextNode.setScheduledAction(1);
			markerTextNode = null;
		}
		if (planDetailsConflictNode != null)
		{
			planDetailsConflictNode.setScheduledAction(1);
			planDetailsConflictNode = null;
		}
		// IceCad objects are only erased here and keep their references. finalDestroyCad destroys
		// and nulls them.
		if (iceBlockRef != null)
			iceBlockRef.erase();
		if (iceDetailDescriptionNode != null)
			iceDetailDescriptionNode.erase();
		if (iceMarkerTextNode != null)
			iceMarkerTextNode.erase();
		if (icePlanDetailsConflictNode != null)
			icePlanDetailsConflictNode.erase();
		super.destroyCad();
	}

	@Override
	public void finalDestroyCad()
	{
		// Destroys and nulls each IceCad object, so the next drawIceCadDotNet builds a new block,
		// reference and text nodes.
		if (iceBlockNode != null)
		{
			iceBlockNode.destroy();
			iceBlockNode = null;
		}
		if (iceBlockRef != null)
		{
			iceBlockRef.destroy();
			iceBlockRef = null;
		}
		if (iceDetailDescriptionNode != null)
		{
			iceDetailDescriptionNode.destroy();
			iceDetailDescriptionNode = null;
		}
		if (iceMarkerTextNode != null)
		{
			iceMarkerTextNode.destroy();
			iceMarkerTextNode = null;
		}
		if (annotations != null)
			for (IceAnnotation annotation : annotations.values())
				annotation.finalDestroyCad();
		if (icePlanDetailsConflictNode != null)
		{
			icePlanDetailsConflictNode.destroy();
			icePlanDetailsConflictNode = null;
		}
		super.finalDestroyCad();
	}

	public void calculateCadPlanDetailCoords()
	{
		//corners of the detail frame in block space
		Point3f bottomLeft = new Point3f(-getBoundExtension(), -getYDimension() / 2 / scale, 0f);
		Point3f bottomRight = new Point3f(getXDimension() / scale - getBoundExtension(), -getYDimension() / 2 / scale, 0f);
		Point3f topRight = new Point3f(getXDimension() / scale - getBoundExtension(), getYDimension() / 2 / scale, 0f);
		Point3f topLeft = new Point3f(-getBoundExtension(), getYDimension() / 2 / scale, 0f);
		// The four edges form a closed loop: left side, bottom, right side, top. Each edge is
		// created once and updated on later calls.
		if (startLineNode == null)
		{
			startLineNode = new ICadLineNode(this, topLeft, bottomLeft);
			blockNode.addChild(startLineNode);
			startLineNode.setScheduledAction(0);
		}
		else
		{
			startLineNode.setStartPoint(topLeft);
			startLineNode.setEndPoint(bottomLeft);
			startLineNode.setScheduledAction(2);
		}
		if (bottomLineNode == null)
		{
			bottomLineNode = new ICadLineNode(this, bottomLeft, bottomRight);
			blockNode.addChild(bottomLineNode);
			bottomLineNode.setScheduledAction(0);
		}
		else
		{
			bottomLineNode.setStartPoint(bottomLeft);
			bottomLineNode.setEndPoint(bottomRight);
			bottomLineNode.setScheduledAction(2);
		}
		if (endLineNode == null)
		{
			endLineNode = new ICadLineNode(this, bottomRight, topRight);
			blockNode.addChild(endLineNode);
			endLineNode.setScheduledAction(0);
		}
		else
		{
			endLineNode.setStartPoint(bottomRight);
			endLineNode.setEndPoint(topRight);
			endLineNode.setScheduledAction(2);
		}
		if (topLineNode == null)
		{
			topLineNode = new ICadLineNode(this, topRight, topLeft);
			blockNode.addChild(topLineNode);
			topLineNode.setScheduledAction(0);
		}
		else
		{
			topLineNode.setStartPoint(topRight);
			topLineNode.setEndPoint(topLeft);
			topLineNode.setScheduledAction(2);
		}
	}
	
	@Override
	protected String getDetailDescription()
	{
		return "Plan Detail";
	}

	@Override
	protected boolean isAValidParent(IceEntity parent)
	{
		// Only PlanDetailPaintable entities are accepted as parents.
		return parent instanceof PlanDetailPaintable;
	}
	
	@Override
	public void destroy(BitSet recursedTo)
	{
		super.destroy(recursedTo);
	}
	
	@Override
	public void destroy()
	{
		// Annotations and the marker are destroyed before super.destroy, because this detail owns
		// their lifetime.
		if(annotations != null)
			for(IceAnnotation annotation : annotations.values())
				annotation.destroy();
		if(marker != null)
			marker.destroy();		
		super.destroy();
	}

	@Override
	public void destroy2DElevation()
	{
		// Removes the plan detail node and the 2D dimensions; labels and annotations are left
		// alone.
		super.destroy2DElevation();
		
		if(planDetailNode!=null)
		{
			planDetailNode.removeFromParent();
			planDetailNode=null;
		}
		
		destroyDimensions2D();
	}

	
	@Override
	public boolean isTooSmall(Transform3D transform)
	{
		// The drawing usually looks cleaner if you stop drawing details that are too small.
		double unadjScale = transform.getScale();
		if ((getXDimension() * unadjScale < 10) || (getYDimension() * unadjScale < 10))
			return true;
		else
			return false;
	}

	public void setMarkerNumber(int markerNumber)
	{
		// The next updateMarker keeps this number instead of computing a new one.
		this.markerNumber = markerNumber;
	}

	public Integer getMarkerNumber()
	{
		return markerNumber;
	}

	public void setHidden(boolean hide)
	{
		// Hidden state is stored only in the HidePlanDetail attribute.
		applyChangesForAttribute("HidePlanDetail", hide + "");
	}

	public boolean isHidden()
	{
		// A missing attribute means visible. Boolean.parseBoolean treats anything other than a
		// case-insensitive "true" as false.
		boolean hidden = false;
		String value = getAttributeValueAsString("HidePlanDetail");
		if (value != null)
		{
			hidden = Boolean.parseBoolean(value);
		}
		return hidden;
	}

	@Override
	public boolean stripTheChildren()
	{
		return false;
	}
	
	public boolean getHasPlanDetailConflicts()
	{
		return hasPlanDetailConflicts;
	}

	public void setHasPlanDetailConflicts(boolean hasPlanDetailConflicts)
	{
		// Every draw path reads this flag. The shown code only sets it through this setter.
		this.hasPlanDetailConflicts = hasPlanDetailConflicts;
	}
	
	public float getDimensionLineOffset()
	{
		// Same attribute and default as getDimLabelDistance.
		return getAttributeValueAsFloat("PlanDetail_Dimension_Offset", DEFAULT_DIMENSION_LINE_OFFSET);
	}

	public float getFirstDimensionLineOffset()
	{
		// Same attribute and default used for the first row in adjustDimensionOffsets.
		return getAttributeValueAsFloat("OffsetFromPlanDetailToDimension", DEFAULT_DIMENSION_LINE_OFFSET);
	}
	
	@Override
	protected void createAspects()
	{
		super.createAspects();
		// Adds the aspect that dimensionIsDisabled consults.
		putAspect(IceAutoDimensionPersistenceAspect.class, createAutoDimensionPersistenceAspect());
	}
	
	@Override
	protected IceDimension getDimensionToAdd(IceDimension neuDimension, List<IceDimensionInterface> existerList)
	{
		// Looks for the first existing IceDimension whose two extension points match within 0.01
		// and whose rotation offset matches within 0.01. A match is reused with the new clicked
		// point and removed from existerList, which refreshDimensions relies on to know what to
		// destroy. Otherwise the new dimension is attached to this entity.
		IceDimension dimToAdd = null;
		IceDimension newDim = null;
		
		Iterator<IceDimensionInterface> dimIter = existerList.iterator();

		while (dimIter.hasNext())
		{
			IceDimensionInterface dIntf = dimIter.next(); 
			if (dIntf instanceof IceDimension)
			{
				newDim = (IceDimension) dIntf; 
				Point3f n1 = newDim.getExtLine1Point();
				Point3f n2 = newDim.getExtLine2Point();
				float offset = newDim.getRotationOffset();
				
				if (MathUtilities.isSamePoint(neuDimension.getExtLine1Point(), n1, .01f) &&
						MathUtilities.isSamePoint(neuDimension.getExtLine2Point(), n2, .01f) && 
						MathUtilities.isSameFloat(offset, neuDimension.getRotationOffset(), .01f))
				{
					dimToAdd = newDim;
					dimToAdd.setClickedPoint ( new Point3f( neuDimension.getClickedPoint()) );
					break;
				}
			}
			
		}
		
		if(dimToAdd != null)
		{
			existerList.remove(dimToAdd);
			return dimToAdd;
		}
		
		(neuDimension).setEntity(this);
		return neuDimension;	
	}
	
	
	public boolean isFindAdditionalEntities()
	{
		return findAdditionalEntities;
	}
	public void setFindAdditionalEntities(boolean findAdditionalEntities)
	{
		this.findAdditionalEntities = findAdditionalEntities;
	}

	private final static String FIND_ADDITIONAL_ENTITIES_XML_ID = "findAdditionalEntities";
	/**
	 * Decides whether getAdditionalEntitiesContainer creates a container. It is persisted in XML
	 * and copied by buildClone.
	 */
	private boolean findAdditionalEntities = false;
	
	//A collection of entities to be detailed that represents the next level down in the hierarchy from *this* plan detail entity.
	private Collection<IceEntity> additionalEntitiesToDraw = null;
	protected void resetAdditionalEntities()
	{
		// Replaces the container on each call with either a new empty HashSet or null, so
		// additional entities from the previous refresh never carry over.
		setAdditionalEntitiesContainer(getAdditionalEntitiesContainer());
	}
	protected Collection<IceEntity> getAdditionalEntitiesToDetail()
	{
		return additionalEntitiesToDraw;
	}
	
	/**provides all the detailed entities*/
	protected Collection<IceEntity> getEntitiesToDetail()
	{
		return entitiesToDraw;
	}	
	
	protected void setEntitiesToDraw(Collection<IceEntity> entitiesToDraw)
	{
		this.entitiesToDraw = entitiesToDraw;
	}
	
	private final Collection<IceEntity> getAdditionalEntitiesContainer()
	{
		// A null result tells the host aspect not to collect additional entities.
		Collection<IceEntity> result = null;
		//only instantiate if the check for custom should return entities is true
		if(isFindAdditionalEntities())
			result = new HashSet<IceEntity>();
		return result;
	}
	private final void setAdditionalEntitiesContainer(Collection<IceEntity> additionalEntities)
	{
		additionalEntitiesToDraw = additionalEntities;
	}
		
	public void refreshEntitiesToDetail()
	{
		// The new container is handed to collectEntitiesToDetail so the host aspect can fill it,
		// and then merged into the used set.
		resetAdditionalEntities();
		//reset this pointer ready to be passed in.
		Collection<IceEntity> additionalEntities = getAdditionalEntitiesToDetail();
		Collection<IceEntity> usedEntities = null;
		usedEntities = collectEntitiesToDetail(additionalEntities);		
		//if addl entities were requested add them in
		if(additionalEntities != null)
			usedEntities.addAll(additionalEntities);
				
		// Containment is checked both ways, so the sets are compared as sets. For example, {A, B}
		// becoming {A} marks the entity modified. On the first refresh the previous set is null,
		// so nothing is marked.
		if(usedEntities != null && getEntitiesToDetail() != null && 
				(!usedEntities.containsAll(getEntitiesToDetail()) ||
				 !getEntitiesToDetail().containsAll(usedEntities)) )
					setModified(true);	
				
		setEntitiesToDraw(usedEntities);
	}
	
	public final Matrix4f getPlanDetailHostWorldSpaceForCad(TransformableEntity parent)
	{
		Matrix4f tr = null;
		// A host aspect supplies the CAD matrix; otherwise the host's world matrix is used.
		IcePlanDetailAspect planDetailAspect = parent.findAspect(IcePlanDetailAspect.class);
		//if aspect is on the host use its matrix, otherwise back up to the entityMatrix
		if(planDetailAspect != null)
				tr = planDetailAspect.getHostWorldSpaceForCad();
		//back up to
		else
			tr = parent.getEntWorldSpaceMatrix();
		
		return tr;
	}
	
	public final float getPlanDetailHostRotationForCad(TransformableEntity parent)
	{
		float tr = 0;
		// A host aspect supplies the CAD rotation; otherwise the host's world-space rotation is
		// used.
		IcePlanDetailAspect planDetailAspect = parent.findAspect(IcePlanDetailAspect.class);
		//if aspect is on the host use its rotation, otherwise back up to the entityMatrix
		if(planDetailAspect != null)
				tr = planDetailAspect.getHostRotationWorldSpaceForCad();
		//back up to
		else
			tr = parent.getRotationWorldSpace();
		
		return tr;
	}
	
	/**
	 *Class responsible for holding a series of dimensions and offset value, as well as sorting them via the offset.
	 private to PlanDetailEntity
	 */
	private class DimensionRow implements Comparable<DimensionRow>
	{
		/**
		 * The rounded clicked-point y that every dimension in the row shares.
		 */
		private float offsetDistance = 0.0f;
		private List<IceDimensionInterface> dims = new ArrayList<IceDimensionInterface>();
		
		public DimensionRow(float offset)
		{
			this.offsetDistance = offset;
		}

		public void addDimension(IceDimensionInterface dim)
		{
			dims.add(dim);
		}

		public List<IceDimensionInterface> getDims()
		{
			return dims;
		}

		@Override
		public int compareTo(DimensionRow row)
		{
			// Offsets within 0.01 compare equal; otherwise Float.compare orders them ascending.
			if (MathUtilities.isSameFloat(offsetDistance, row.offsetDistance, 0.01f))
				return 0;
			else
				return Float.compare(offsetDistance, row.offsetDistance);
		}
	}
}
