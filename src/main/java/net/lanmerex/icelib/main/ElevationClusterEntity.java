/*
 * Models an elevation set: one elevation marker that spans several referenced entities along a
 * plane the user draws. Three user-clicked points (plane start, plane end and cluster point) are
 * persisted to XML. calculateDimensions shifts them by a common offset to give the calculated
 * plane and cluster points. Those calculated points drive the plane world rotation used by the 2D
 * marker, the CAD block references and dimension placement. Membership is not stored on this
 * entity: referenced parents are found by scanning the solution for entities whose elevation list
 * holds this entity's unique id, and solve destroys the set once none remain.
 */
package net.lanmerex.icelib.main;

import com.dalmedex.icebox.icecore.aspects.IceSelectionProvisoryAspect;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.IceBoxConstants;
import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DGVTPlanNode;
import net.lanmerex.icebox.canvas2d.Ice2DTextNode;
import net.lanmerex.icebox.iceoutput.core.PlotPaintable;
import net.lanmerex.icecad.cadtree.ICadTreeNode;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.xmlFiles.XMLWriter;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icecore.basemodule.interfaces.ClusterElevationPaintable;
import net.dalmedex.icecore.basemodule.interfaces.ElevationPaintable;
import net.dalmedex.icecore.basemodule.util.ElevationUtility;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.tree.IceCadBlockRefNode;
import net.dalmedex.icecore.icecad.ice.tree.IceCadCompositeBlock;
import net.dalmedex.icecore.icecad.ice.tree.IceCadLayer;
import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;
import net.dalmedex.icecore.icecad.ice.tree.elevationscript.CadClusterElevationPlanLabelInfo;
import net.dalmedex.icecore.icecad.ice.tree.elevationscript.CadElevationPlanLabelInfo;
import net.dalmedex.icecore.icecad.ice.tree.listener.BlockRefCadListener;

public class ElevationClusterEntity extends ElevationEntity
{
	/**
	 * Marker offsets in the marker's rotated frame: calculateMarkerMidPoint adds half the X
	 * dimension minus MARKER_WIDTH to x and adds MARKER_HEIGHT to y, and both values are also
	 * handed to the CAD plan label info.
	 */
	private static final float MARKER_WIDTH = 7.75f;
	private static final float MARKER_HEIGHT = 20;
	
	/**
	 * Scales the elevation label font size into extra downward offset for the label; a font size
	 * of 6 moves the label 9 units below the bottom edge.
	 */
	private static final float MAGICAL_CAD_TEXT_OFFSET_MULTIPLIER = 1.5f;
	
	//Points as clicked by the user (persisted)
	private Point3f userClickedPlaneStart;
	/**
	 * These points are in solution space, because updatePlaneLocation converts them from the plane
	 * entity's space into getSolution(); calculateLocalSpace may also overwrite the cluster point.
	 */
	private Point3f userClickedPlaneEnd;
	private Point3f userClickedClusterPoint;
	
	//Calculated stuff
	private Point3f clusterPlaneStart;
	/**
	 * Stay null until calculateDimensions runs; getClusterPlaneWorldRotation, getPlaneMidPoint and
	 * getClusterElevationSide read them directly, so they need that call first.
	 */
	private Point3f clusterPlaneEnd;
	private Point3f clusterPoint;
	
	public ElevationClusterEntity(String id, TypeObject type, IceEntity parent, boolean useDefaultOption)
	{
		// Delegates using the type's default option.
		this(id, type, type.getDefaultOption());
	}
	
	public ElevationClusterEntity(String id, TypeObject type, OptionObject option)
	{
		super(id, type, option);
	}
	
	/**
	 * Gives the clone its own Point3f copies of the user-clicked points, so moving one entity's
	 * points cannot move the other's; the calculated points are left for the clone's next
	 * calculateDimensions.
	 */
	public ElevationClusterEntity buildClone(ElevationClusterEntity clone)
	{
		super.buildClone(clone);
		
		clone.userClickedPlaneStart = userClickedPlaneStart == null ? null : new Point3f(userClickedPlaneStart);
		clone.userClickedPlaneEnd = userClickedPlaneEnd == null ? null : new Point3f(userClickedPlaneEnd);
		clone.userClickedClusterPoint = userClickedClusterPoint == null ? null : new Point3f(userClickedClusterPoint);
		
		return clone;
	}
	
	@Override
	public Object clone()
	{
		return buildClone(new ElevationClusterEntity(getId(), currentType, currentOption));
	}

	@Override
	public void draw2D(int clippingDepth, Ice2DContainer dc, SolutionSetting solutionSetting)
	{
		if(shouldDraw2D())
		{
			super.draw2D(clippingDepth, dc, solutionSetting);
		}
	}
	
	public ClusterElevationPlaneEntity getPlaneEntity()
	{
		return (ClusterElevationPlaneEntity)getChildByClass(ClusterElevationPlaneEntity.class);
	}
	
	@Override
	public void setSelected(boolean selected, Solution referringSolution)
	{
		super.setSelected(selected, referringSolution);
	}
	
	@Override
	public void solve()
	{
		// Option and child types are refreshed before the base solve so it works against the
		// updated option.
		if(isModified())
		{
			modifyCurrentOption();
			validateChildTypes();
		}
		
		super.solve();
        
		// Runs after the base solve and may destroy this entity, so a caller can find the set gone
		// once solve returns.
		validateClusterElevation();
	}
	
	protected void validateClusterElevation()
	{
		// With no solution getReferencedParents returns an empty list, so a detached set also
		// destroys itself here.
		if(getReferencedParents().size() == 0)
		{
			destroy();
		}
	}

	@Override
	public void setupNamedPoints()
	{
		super.setupNamedPoints();
		
		// Plane_BP is filled by calculateNamedPoints, and Actual_Left and Actual_Right by
		// calculateDimensions; all start at the origin.
		addNamedPoint("Plane_BP", new Point3f());
		addNamedPoint("Actual_Left", new Point3f());
		addNamedPoint("Actual_Right", new Point3f());
	}
	
	@Override
	public void calculateNamedPoints()
	{
		super.calculateNamedPoints();
		
		// clusterPoint is null until calculateDimensions has run, so until then Plane_BP keeps its
		// origin value; otherwise the plane midpoint is converted from solution space into this
		// entity's local space.
		if(clusterPoint != null)
		{
			Point3f times = MathUtilities.convertSpaces(getPlaneMidPoint(), getSolution(), ElevationClusterEntity.this);
			getNamedPointLocal("Plane_BP").set(times.x, times.y, times.z);
		}
	}
	
	public void updatePlaneLocation(ClusterElevationPlaneEntity planeEntity)
    {
    	if(planeEntity != null)
    	{
	    	// The plane's ViewPoint becomes the cluster point, its Left point becomes the plane
	    	// end and its Right point becomes the plane start, each converted from plane space to
	    	// solution space.
	    	userClickedClusterPoint = MathUtilities.convertSpaces(planeEntity.getNamedPointLocal("ViewPoint"), planeEntity, getSolution());	    
	    	userClickedPlaneEnd = MathUtilities.convertSpaces(planeEntity.getNamedPointLocal("Left"), planeEntity, getSolution());
	    	userClickedPlaneStart = MathUtilities.convertSpaces(planeEntity.getNamedPointLocal("Right"), planeEntity, getSolution());
	   	
			// Marking this entity modified makes the following solve run modifyCurrentOption and
			// validateChildTypes; that solve may also destroy the set.
			setModified(true);
			setChildrenModified(true);
			solve();
    	}
    }
	
	@Override
	protected String getMarkerLabelText()
	{
		return "Elevation Set " + calcMarkerText();
	}
	
	@Override
	protected String getDetailDescription()
	{
		return "Elevation Set '" + calcMarkerText() + "'";
	}
	
	@Override
	public void calculateLocalSpace()
	{
		if(userClickedPlaneEnd != null && userClickedPlaneStart != null && userClickedClusterPoint != null)
		{
			// Only x and y enter the side test: it is the z of the cross product of (end - mid)
			// and (cluster - mid). For start (0,0), end (10,0) and cluster (5,3) it gives 5*3 -
			// 0*0 = 15 > 0, so the first branch runs. A cluster point exactly on the line gives 0
			// and takes the else branch.
			Point3f tempMidPoint = MathUtilities.calculateMidpoint(userClickedPlaneStart, userClickedPlaneEnd);
	
			//Place the cluster point 10 units from the plane midpoint, on the side that was clicked
			if((userClickedPlaneEnd.x - tempMidPoint.x) * (userClickedClusterPoint.y - tempMidPoint.y) - 
			   (userClickedPlaneEnd.y - tempMidPoint.y) * (userClickedClusterPoint.x - tempMidPoint.x) > 0)
			{
				Vector3f drawVector = MathUtilities.calculateNormalFromPoints(tempMidPoint, userClickedPlaneEnd);
				drawVector.normalize();
				userClickedClusterPoint = MathUtilities.calculateNextPoint(drawVector, 10.0f, tempMidPoint);
			}
			else
			{
				// Swapping the arguments reverses the direction from which the normal is taken,
				// which places the point on the other side of the plane.
				Vector3f drawVector = MathUtilities.calculateNormalFromPoints(userClickedPlaneEnd, tempMidPoint);
				drawVector.normalize();
				userClickedClusterPoint = MathUtilities.calculateNextPoint(drawVector, 10.0f, tempMidPoint);
			}
		}
	}
	
	@Override
	protected void calculateDimensions() 
	{
		//Calculate the left plane point and the beginning point
		Point3f tempMidPoint = MathUtilities.calculateMidpoint(getUserClickedPlaneStart(), getUserClickedPlaneEnd());
	
		// pointA and pointB both start at the plane midpoint and are filled by calculateMaxes; the
		// code below treats pointA as the left extent and pointB as the right, and the returned
		// value becomes the Y dimension.
		Point3f pointA = new Point3f(tempMidPoint);
		Point3f pointB = new Point3f(tempMidPoint);
	
	    float shortest = ElevationClusterUtilities.calculateMaxes(pointB, pointA, this);
		
	    //Calculate the cluster point, start point and end point in the local coordinate space
	    
	    //Need to calculate the offset in local space
	    Point3f localOffset = MathUtilities.calculateMidpoint(userClickedPlaneStart, userClickedPlaneEnd);
	    
	    // offset = pointA - midpoint, so all three user points are shifted until the plane
	    // midpoint lands on pointA. With midpoint (5,0) and pointA (2,1) the offset is (-3,1), and
	    // a start of (0,0) becomes (-3,1).
	    Point3f offset = new Point3f(pointA);
	    offset.sub(localOffset);
	    
	    clusterPoint = new Point3f(userClickedClusterPoint);
	    clusterPoint.add(offset);
	    
	    clusterPlaneStart = new Point3f(userClickedPlaneStart);
	    clusterPlaneStart.add(offset);
	    
	    clusterPlaneEnd = new Point3f(userClickedPlaneEnd);
	    clusterPlaneEnd.add(offset);
	    
	    //Update the named points
	    Point3f namedPoint = MathUtilities.convertSpaces(pointA, getSolution(), ElevationClusterEntity.this);
		getNamedPointLocal("Actual_Left").set(namedPoint.x, namedPoint.y, namedPoint.z);
		
		namedPoint = MathUtilities.convertSpaces(pointB, getSolution(), ElevationClusterEntity.this);
		getNamedPointLocal("Actual_Right").set(namedPoint.x, namedPoint.y, namedPoint.z);
	    
	    // The X dimension is the distance between the two extents, and Z is fixed at 1.
	    setXDimension(pointA.distance(pointB));
	    setYDimension(shortest);
	    setZDimension(1.0f);
	}
	
	@Override
	public void destroy(BitSet bs)
	{
		super.destroy(bs);
		
		// Strips this id from every entity's elevation list after the base destroy, so no entity
		// keeps listing the removed set.
		removeElevationClusterReferences();
	}

	@Override
	protected void setSideLabel(int side)
	{
		// A set has no per-side label, so tooltips show only "Elevation Set".
		sideLabel = "";
	}
	    
	//Removes this cluster's unique id from the elevation list of every entity in the solution
	protected void removeElevationClusterReferences()
	{
		// With no solution there is nothing to scan and no list is changed.
		if(getSolution() != null)
		{
			Iterator iterator = getSolution().getBreadthFirstEnumerationIterator();
			while(iterator.hasNext())
			{
				((EntityObject)iterator.next()).getElevationList().remove(getUniqueId());
			}
		}
	}
		
	@Override
	protected void writeXMLFields(XMLWriter xmlWriter, PersistentFileManager.FileWriter fileWriter) throws IOException
	{
		super.writeXMLFields(xmlWriter, fileWriter);

		//Mark this as an elevation cluster
		xmlWriter.writeTextElement("isElevationCluster", isElevationCluster() + "");

		//If we are an elevation cluster, persist the points we need to
		if(isElevationCluster())
		{
			// isElevationCluster returns true here, so these elements are always written. They
			// hold the user-clicked points, written through Point3f's string form, not the
			// calculated points.
			xmlWriter.writeTextElement("clusterPoint", getUserClickedClusterPoint() + "");
			xmlWriter.writeTextElement("clusterPlaneStart", getUserClickedPlaneStart() + "");
			xmlWriter.writeTextElement("clusterPlaneEnd", getUserClickedPlaneEnd() + "");
		}
	}
	
	@Override
	protected void setFieldInfoFromXML(Node xmlNode, DefaultMutableTreeNode parent, PersistentFileManager.FileReader fileReader)
	{
		super.setFieldInfoFromXML(xmlNode, parent, fileReader);

		// A missing element falls back to the origin, so files without these points load with all
		// three points at (0,0,0).
		setUserClickedClusterPoint(getPoint3fValueFromXML("clusterPoint", xmlNode, new Point3f(0, 0, 0)));
		setUserClickedPlaneStart(getPoint3fValueFromXML("clusterPlaneStart", xmlNode, new Point3f(0, 0, 0)));
		setUserClickedPlaneEnd(getPoint3fValueFromXML("clusterPlaneEnd", xmlNode, new Point3f(0, 0, 0)));
	}
	
	@Override
	protected void draw2DMarkerFromReferenceEntities(Ice2DContainer dc)
	{
		// The marker sits half the X dimension along the plane and is rotated by the plane's world
		// rotation; translateMatrix is shared by the label node and the plan node.
		float halfX = getXDimension() / 2.0f;
		
		float worldRotation = getClusterPlaneWorldRotation();
		
		Point3f worldPoint = calculateMarkerMidPoint(halfX, worldRotation); 			
		
		translateMatrix.setIdentity();
		translateMatrix.rotZ(worldRotation);
		translateMatrix.setTranslation(new Vector3f(worldPoint));
		
		markerGVTObject = currentOption.getIcePlanGVTObject();
		
		// Used when the entity has no solution; otherwise the solution's elevation label font size
		// is used.
		float fontSize = 6;
		Solution solution = getSolution();
		if(solution != null)
		{
			fontSize = solution.getElevationLabelFontSize();
		}
		
		// The label sits at (3,-20) in the rotated marker frame. The label node, and the plan node
		// below when there is one, go into both the marker lists and the container.
		Ice2DTextNode labelNode = new Ice2DTextNode(getLayerName(), this, translateMatrix, calcMarkerText(), Color.BLACK, new Point3f(3, -20f, 0));
		labelNode.setFont(IceBoxConstants.RENDER2D_ELEVATION_FONT.deriveFont(fontSize));
		markerTextNodeList.add(labelNode);
		dc.add(labelNode);
		
		// With no plan GVT object on the option, only the text label is drawn.
		if(markerGVTObject != null)
		{
			Ice2DGVTPlanNode planNode = new Ice2DGVTPlanNode(getLayerName(), this, translateMatrix, markerGVTObject);
			planNode.setSelectable(false);
			planNode.setUseLOD(false);
			markerGVTPlanNodeList.add(planNode);
			
			dc.add(planNode);
		}
	}
	
	private Point3f calculateMarkerMidPoint(float localX, float worldRotation)
	{	    
	    Point3f pointA = new Point3f();
		
	    // Without a plane child the method returns the origin.
	    ClusterElevationPlaneEntity planeEntity = getPlaneEntity();
	    if(planeEntity != null)
	    {
	    	//Multiply the rotation matrix by the world matrix of the plane
	    	Matrix4f matrix4f = new Matrix4f();
	    	matrix4f.setIdentity();
	    	matrix4f.rotZ(worldRotation);
	    	
	    	Matrix4f matrix4f2 = new Matrix4f();
	    	matrix4f2.setIdentity();
	    	Point3f basePoint = new Point3f(planeEntity.getBasePointWorldSpace());
	    	matrix4f2.setTranslation(new Vector3f(basePoint.x, basePoint.y, 0f));
	    	
	    	// The combined matrix is rotZ(worldRotation) times the plane's world matrix; its
	    	// inverse maps the plane midpoint into a frame whose axes follow the marker.
	    	matrix4f.mul(planeEntity.getEntWorldSpaceMatrix());
	    	
	    	//Start from the midpoint of the cluster plane
	    	pointA = MathUtilities.calculateMidpoint(getClusterPlaneStart(), getClusterPlaneEnd());
	    	
	    	matrix4f.invert();
	    	matrix4f.transform(pointA);
	    	
	    	//Offset by half the x dimension and the marker size
	    	pointA.x += localX - MARKER_WIDTH;
	    	pointA.y += MARKER_HEIGHT;
	    	
	    	// Inverting a second time restores the forward matrix, up to float rounding, and maps
	    	// the shifted point back.
	    	matrix4f.invert();
	    	matrix4f.transform(pointA);
		}
	    
	    return new Point3f(pointA);
	}
	
	@Override
	protected Point3f getPlanBlockRefPosition()
	{	
		// Uses the same point and rotation as the 2D marker, so the CAD block reference lines up
		// with the plan view.
		return calculateMarkerMidPoint(getXDimension() / 2.0f, getClusterPlaneWorldRotation());
	}
	
	@Override
	protected CadElevationPlanLabelInfo buildElevationPlanlabelInfo(IceEntity parent, boolean addMarkerText)
	{
		CadElevationPlanLabelInfo planLabelInfo = new CadClusterElevationPlanLabelInfo(getSolution(), parent, MARKER_WIDTH, MARKER_HEIGHT, getCADFontSizeScale(), getIndexForMarkerTextOffset(), getSide(), calcMarkerText(), addMarkerText);
		
		return planLabelInfo;
	}
	
	@Override
	protected float getPlanBlockRefRotation()
	{
		return getClusterPlaneWorldRotation();
	}
	
	@Override
	protected Point3f calculateCadPaintingLocation()
	{
		return getBasePointWorldSpace();
	}
	
	@Override
	protected Point3f getElevationLabelPosition()
	{
		//Put the label underneath the elevation marker
		Point3f returnPoint = new Point3f(getGeometricCenterPointLocal());
		
		// Needs a solution here. With a Y dimension of 40 and a font size of 6, y drops by 20 + 9
		// = 29.
		float fontSize = getSolution().getElevationLabelFontSize();
		returnPoint.y -= getYDimension() / 2.0f + fontSize * MAGICAL_CAD_TEXT_OFFSET_MULTIPLIER;
		
		// Setting x to 0 centres the label horizontally on the local origin.
		returnPoint.x = 0;
		
		return returnPoint;
	}
	
	@Override
	public String getToolTip(Point3f clickPoint)
	{
		// The click is shifted by (parent base - this base), then rotated about the parent base by
		// the parent's rotation before the parent's tooltip is asked. A click at (10,0,0), with
		// the parent base at (5,5,0) and this base at the origin, becomes (15,5,0) before
		// rotation.
		if(getParentEntity() != null)
		{
			Point3f parentsBasePoint = getParentEntity().getBasePointWorldSpace();
			Point3f selectedPoint = getBasePointWorldSpace();
			Point3f deltaPoint = new Point3f(clickPoint.x + (parentsBasePoint.x - selectedPoint.x), clickPoint.y + (parentsBasePoint.y - selectedPoint.y), clickPoint.z + (parentsBasePoint.z - selectedPoint.z));
			
			Point3f rotatedPoint = MathUtilities.rotatePointOnLine(parentsBasePoint, deltaPoint, getParentEntity().getRotationWorldSpace());
			return "Elevation Set " + sideLabel + "  -  " + getParentEntity().getToolTip(rotatedPoint);
		}
		else
		{
			return "Elevation Set " + sideLabel;
		}
	}
	
	@Override
	public List<IceEntity> getReferencedParents()
	{
		// Rebuilt on every call by walking the solution's EntityObject children; only
		// TransformableEntity instances listing this unique id are kept. An entity that lists the
		// id but is not transformable does not count, so it does not keep the set alive in
		// validateClusterElevation.
		List<IceEntity> returnList = new ArrayList<IceEntity>();
		
		if(getSolution() != null)
		{
			List<EntityObject> allEntities = getSolution().getChildrenByClass(EntityObject.class, true, true);
			for(EntityObject entity : allEntities)
			{
				if(entity.getElevationList().contains(getUniqueId()))
				{
					if(entity instanceof TransformableEntity)
					{
						returnList.add(entity);
					}
				}
			}
		}
		
		return returnList;
	}

	public Point3f getClusterPoint()
	{
		return clusterPoint;
	}
	
	@Override
	public boolean isElevationCluster()
	{
		return true;
	}

	public Point3f getClusterPlaneStart()
	{
		return clusterPlaneStart;
	}

	public Point3f getClusterPlaneEnd()
	{
		return clusterPlaneEnd;
	}
	
	public float getClusterPlaneWorldRotation()
	{
		float returnValue = 0f;
		
		// The same cross-product side test as calculateLocalSpace, but on the calculated points
		// and measured from the plane start.
		if((clusterPlaneEnd.x - clusterPlaneStart.x) * (clusterPoint.y - clusterPlaneStart.y) - 
		   (clusterPlaneEnd.y - clusterPlaneStart.y) * (clusterPoint.x - clusterPlaneStart.x) > 0)
		{
			Vector3f drawVector = MathUtilities.calculateNormalFromPoints(clusterPlaneStart, clusterPlaneEnd);
			drawVector.normalize();
			returnValue = MathUtilities.calculateRotation(new Point3f(), new Point3f(drawVector));
		}
		else
		{
			Vector3f drawVector = MathUtilities.calculateNormalFromPoints(clusterPlaneEnd, clusterPlaneStart);
			drawVector.normalize();
			returnValue = MathUtilities.calculateRotation(new Point3f(), new Point3f(drawVector));
		}
		
		// The normal's angle is normalized, turned back a quarter turn by subtracting π/2, then
		// normalized again.
		return MathUtilities.normalizeRotation((float) (MathUtilities.normalizeRotation(returnValue) - Math.PI / 2.0f));
	}
	
	public Point3f getPlaneMidPoint()
	{
		return MathUtilities.calculateMidpoint(clusterPlaneStart, clusterPlaneEnd);
	}
	
	public int getClusterElevationSide(EntityObject entityObject)
	{
		return getClusterElevationSide((IceEntity)entityObject);
	}
	
	public int getClusterElevationSide(IceEntity elementBase)
	{
		// Projects the midpoint of the element's start and end points onto the plane line in 2D
		// and lets the element decide which side that point is on. Elements that are not
		// ClusterElevationPaintable get -1.
		if(elementBase instanceof ClusterElevationPaintable)
		{
			Point3f right = ((ClusterElevationPaintable)elementBase).getStartPoint3fForClusterElevation(this);
			Point3f left = ((ClusterElevationPaintable)elementBase).getEndPoint3fForClusterElevation(this);
			
			Point3f midPoint = MathUtilities.calculateMidpoint(right, left);
			Point3f projectedPoint = MathUtilities.calculatePointNormalProjection2D(clusterPlaneStart, clusterPlaneEnd, midPoint);
			
			return ((ElevationPaintable)elementBase).getElevationSide(projectedPoint);			
		}
		
		return -1;
	}
	
	@Override
	public void calculateGeometricCenter() //DO_NOT_CHECKSUM
	{
		super.calculateGeometricCenter();
	}
	
	
	public void drawDimensions(int clippingDepth, Ice2DContainer desktopContainer, SolutionSetting solutionSetting, Collection<IceDimensionInterface> dimensions, EntityObject parentEntity)
	{
		// Each dimension is set up and then drawn with this entity's world matrix, and only when
		// the solution setting shows elevation dimensions.
		if(solutionSetting.isShownElevationDimensions())
		{
			for(IceDimensionInterface dimension : dimensions)
			{
				setupDimensionForDraw(dimension);
				dimension.draw2D(clippingDepth, desktopContainer, solutionSetting, getEntWorldSpaceMatrix());
			}
		}
	}
	
	@Override
	protected Matrix4f getDimensionMatrix(IceDimensionInterface iceDimension, Matrix4f parentMatrix)
	{
		Matrix4f dimensionMatrix = super.getDimensionMatrix(iceDimension, parentMatrix);
		
		// The distance from the plane midpoint to Actual_Left becomes the size of a y shift.
		// isRightOfMidPointOnPlane picks the sign, so a distance of 12 moves the dimension by +12
		// or -12.
		Point3f left = getNamedPointWorld("Actual_Left");
				
		//Calculate the offset from the plane to the dimension
		Point3f starterPoint = getPlaneMidPoint();
		float offset = starterPoint.distance(left);
		
		Matrix4f translateMatrix = new Matrix4f();
		translateMatrix.setIdentity();
		
		//Move the dimension line to the relative side
		if(ElevationClusterUtilities.isRightOfMidPointOnPlane(left, starterPoint, getClusterPoint()))
		{
			translateMatrix.setTranslation(new Vector3f(0, offset, 0));
		}
		else
		{
			translateMatrix.setTranslation(new Vector3f(0, -offset, 0));
		}
		
		//Apply the side offset
		dimensionMatrix.mul(translateMatrix);
		
		return dimensionMatrix;
	}
	
	@Override
	public void drawCad(ICadTreeNode superTreeNode, int clippingDepth)
	{
		// After the base CAD drawing, the marker block reference is moved to the plane midpoint
		// and given the text-normalized plane rotation.
		super.drawCad(superTreeNode, clippingDepth);
		
		if(elevationMarkerRefNode != null)
		{
			elevationMarkerRefNode.setInsertionPoint(getPlaneMidPoint());
			elevationMarkerRefNode.setRotation(ElevationUtility.normalizeTextRotation(getClusterPlaneWorldRotation()));
		}
	}

	public Point3f getUserClickedPlaneStart()
	{
		return userClickedPlaneStart;
	}

	public void setUserClickedPlaneStart(Point3f userClickedPlaneStart)
	{
		this.userClickedPlaneStart = userClickedPlaneStart;
	}

	public Point3f getUserClickedPlaneEnd()
	{
		return userClickedPlaneEnd;
	}

	public void setUserClickedPlaneEnd(Point3f userClickedPlaneEnd)
	{
		this.userClickedPlaneEnd = userClickedPlaneEnd;
	}

	public Point3f getUserClickedClusterPoint()
	{
		return userClickedClusterPoint;
	}

	public void setUserClickedClusterPoint(Point3f userClickedClusterPoint)
	{
		this.userClickedClusterPoint = userClickedClusterPoint;
	}

	public void selectYourEntities(boolean sayYes)
	{
		// Sets the provisory selection on each referenced parent that has the aspect; passing
		// false clears it.
		List<IceEntity> children = getReferencedParents();
		for(IceEntity child : children)
		{
			if(child != null)
			{
				IceSelectionProvisoryAspect aspect = child.findAspect(IceSelectionProvisoryAspect.class);
				if(aspect != null)
				{
					aspect.setSelected(sayYes);
				}
			}
		}
	}
	
	@Override
	public void setModified(boolean modified)
	{
		super.setModified(modified);

		//Propagate some state down to the plane so it knows how to react to changes
		if(modified)
		{
			ClusterElevationPlaneEntity child = getPlaneEntity();
			if(child != null)
			{
				getPlaneEntity().setModified(modified);
			}
		}
	}
	
	public boolean isPlottable()
	{
		return shouldDraw2D();
	}
	
	public boolean shouldDraw2D()
	{
		//Always draw the elevation cluster
		return true;
	}
	
	@Override
	public boolean wantExcludedFromPlot()
	{
		// With shouldDraw2D returning true here, this returns false.
		return !(this instanceof PlotPaintable) && !shouldDraw2D();
	}
	
	public IceCadCompositeBlock createCADBlock(IceCadNodeContainer blocksContainer)
	{
		// The block is created and cached once; later calls return the cached block even when
		// given a different container.
		IceCadCompositeBlock compositeBlock = getIceCadElevationBlock();
		if(compositeBlock == null)
		{
			compositeBlock = new IceCadCompositeBlock(blocksContainer);
			setIceCadElevationBlock(compositeBlock);
		}
		
		return compositeBlock;
	}	
	
	@Override
	public void drawIceCadDotNet(int clippingDepth, IceCadNodeContainer cadFile, IceCadIceApp iceCadIceApp) 
	{
		if(isDirty(clippingDepth)) 
		{
			// Cleared before drawing, so each clipping depth is redrawn only after it is marked
			// dirty again.
			setNotDirty(clippingDepth);
			
			IceCadLayer elevationLayer = cadFile.getLayer("ICE Elevations");
			IceCadLayer markerLayer = cadFile.getLayer("ICE Elevation Markers");
			
			IceCadCompositeBlock iceCadBlock = getIceCadElevationBlock();
			if(iceCadBlock == null)
			{
				iceCadBlock = new IceCadCompositeBlock(cadFile);
				setIceCadElevationBlock(iceCadBlock);
			}
			else
			{
				//NOTE: Marker block reference is added to the composite elevation node
				getIceCadElevationBlock().clearBlock();
			}
			
			//Remove the additional CAD nodes drawn for the cluster
			destroyAdditionalCadNodes();

			// Labels are added when there is no reference entity or when this entity is the
			// reference.
			if(getReferenceEntity() == null || getReferenceEntity() != null && isReference())
			{
				addElevationLabelsDotNet(cadFile);
			}
			
			if(shouldDrawElevationBounds())
			{
				drawElevationBoundsDotNet(cadFile);
			}
			
			drawMarkerCAD(cadFile, markerLayer, iceCadIceApp);
			IceCadBlockRefNode iceCadBlockRefNode = getIceCadElevationBlockRef();
			// The block reference and its listener are created once; later redraws only move it to
			// the CAD painting location.
			if(iceCadBlockRefNode == null) 
			{
				iceCadBlockRefNode = createIceCadEleationBlockRefNode(cadFile, iceCadBlock, elevationLayer);
				BlockRefCadListener listener = new BlockRefCadListener(iceCadIceApp.getCommandWrapperContainer(), this, iceCadBlockRefNode);
				iceCadBlockRefNode.setCadListener(listener);
				
				setIceCadElevationBlockRef(iceCadBlockRefNode);
			}
			else
			{
				iceCadBlockRefNode.setPosition(calculateCadPaintingLocation());
			}
			
			if(drawElevationDims())
			{
				Collection<IceDimensionInterface> dimensions = getDimensions();
				for (IceDimensionInterface iceDimensionInterface : dimensions) 
				{
					// Only IceDimension instances have CAD output; when dimensions are not drawn,
					// their CAD nodes are destroyed.
					if (iceDimensionInterface instanceof IceDimension) 
					{
						((IceDimension) iceDimensionInterface).drawIceCadDotNet(cadFile, getEntWorldSpaceMatrix(), true);
					}
				}
			}
			else
			{
				destroyDimensionsCAD();
			}
		}
	}
	
}
