package net.dalmedex.industry.walls;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.media.j3d.Transform3D;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DILineNode;
import net.lanmerex.icebox.canvas2d.Ice2DShapeNode;
import net.lanmerex.icebox.ice3dviewer.WallShadow;
import net.lanmerex.icelib.main.AutoDimensionable;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.ILine;
import net.lanmerex.icelib.main.IceDimension;
import net.lanmerex.icelib.main.IceNodeListener;
import net.lanmerex.icelib.main.InfoPaintable;
import net.lanmerex.icelib.main.SnappableILine;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.snapping.Hostable;
import net.lanmerex.icelib.main.snapping.Measureable;
import net.lanmerex.icelib.main.snapping.SnapSetEntity;
import net.lanmerex.icelib.main.snapping.SnappableEntityInterface;
import net.lanmerex.icelib.undo.iceobjects.Point3fWithUndo;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.icebox.utilities.AssetCache;
import net.dalmedex.icebox.utilities.Path;
import net.dalmedex.icecore.basemodule.baseclasses.grips.BasicAttributeGrip;
import net.dalmedex.icecore.basemodule.baseclasses.grips.BasicAttributeGrippable;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;
import net.dalmedex.icecore.basemodule.interfaces.ElevationPaintable;
import net.dalmedex.icecore.basemodule.interfaces.PlanDetailPaintable;
import net.dalmedex.icecore.basemodule.util.Flippable;
import net.dalmedex.industry.walls.intersections.IntersectionFactory;
import net.dalmedex.xith.TransformGroup;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.Switch;

/**
 * A wall run defined by a start and an end point. It splits into subwalls between its
 * intersections and draws itself as a line in 2D and as a switchable group with a shadow in 3D.
 */
public class CoreWallSet extends AbstractWallSet
implements
	SnappableEntityInterface,
	Hostable,
	Measureable,
	InfoPaintable,
	ElevationPaintable,
	PlanDetailPaintable,
	SnappableILine,
	AutoDimensionable,
	ActionListener,
	Flippable,
	BasicAttributeGrippable,
	IceNodeListener
{
	private Point3fWithUndo	startPoint	= new Point3fWithUndo(0.0f, 0.0f, 0.0f);
	private Point3fWithUndo	endPoint	= new Point3fWithUndo(0.0f, 0.0f, 0.0f);

	private Point3f			oldStartPoint	= new Point3f(0,0,0);
	private Point3f			oldEndPoint		= new Point3f(0,0,0);

	private ILine			iLine		= new ILine();

	protected Ice2DILineNode	paintableILineNode;
	private String			id;

	protected Group wallGroup;
	
	protected static Appearance	middleShadowApp = null;
	protected static Appearance	endShadowApp    = null;
	
	private BasicAttributeGrip		rightWidthGrip2d	= null;
	private BasicAttributeGrip		leftWidthGrip2d		= null;
	private BasicAttributeGrip		rightWidthGrip3d	= null;
	private BasicAttributeGrip		leftWidthGrip3d		= null;
	private BasicAttributeGrip				heightGrip			= null;
	
	private Map<TransformableEntity, IceDimension>	autoDimensions;
	
	private boolean drawWallShadow3D = true;
	
	@Override
	public AbstractSubWall findCloseSubWall(Point3f p)
	{
		AbstractSubWall closest = null;
		// Only subwalls closer than 50 units qualify, so the result is null when every subwall is
		// farther away. On a tie, the earlier subwall wins because the comparison is strict.
		float closestDistance = 50.0f;

		float distance = 0.0f;

		for(AbstractSubWall sub: getSubWalls())
		{
			// Subwall end points are local to this wall and are converted to world space to match
			// p.
			distance = MathUtilities.calculateDistanceFromPointToLine(p,convertPointToWorldSpace(sub.getStartPoint()), convertPointToWorldSpace(sub.getEndPoint()));

			if (distance<closestDistance)
			{
				closestDistance = distance;
				closest = sub;
			}
		}

		return closest;
	}
	
	// on undo the cloned children are added back in reverse order
	@Override
    public void adoptChildren(AbstractWallSet adoptee, int addMode, boolean isUndo)
	{
		if(isUndo)
		{
			for(int i=adoptee.getClonedChildrenVector().size()-1;i>=0;i--)
			{
				EntityObject ob = (EntityObject)adoptee.getClonedChildrenVector().get(i);
				addToTree(ob,addMode);
			}			
		}
		else
		{
			Iterator it = adoptee.getClonedChildren();
			while(it.hasNext())
			{
				EntityObject ob = (EntityObject)it.next();
				addToTree(ob,addMode);
			}						
		}
	}
	
	/**
	 * Only intersections reporting a change are flagged as modified, and the others are left as
	 * they are.
	 */
	protected void setChangedIntersectionsModified()
	{
		Vector<AbstractIntersection> iSectors = getWallSnapSet().getIntersectionsForWall(this);
		for(AbstractIntersection iSector:iSectors)
		{
			if(iSector.hasChanged())
				iSector.setModified(true);
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
	}	

	private Collection<AbstractWallSegment> getSegmentsToDestroy(SegmentBucket segmentBucket)
	{
		Collection<AbstractWallSegment> list = new Vector<AbstractWallSegment>();
		Collection<SegmentBucketInfo> infos = segmentBucket.getSegmentBucketInfos();
		for(SegmentBucketInfo info:infos)
		{
			if(info.subWallModified)
				list.add(info.segment);
		}
		return list;
	}

	protected void destroySegments(Collection<AbstractWallSegment> list)
	{
		for(AbstractWallSegment segment:list)
		{
			segment.destroy();
		}
	}
	protected void emptyBuckets(Collection<AbstractWallSegment> fullSegmentsBucket, Collection<AbstractWallSegment> pieSegmentsSideABucket, Collection<AbstractWallSegment> pieSegmentsSideBBucket, Collection<AbstractWallSegment> startingWinesBucket)
	{
		//destroy unused 3D stuff
		destroySegments(fullSegmentsBucket);
		destroySegments(pieSegmentsSideABucket);
		destroySegments(pieSegmentsSideBBucket);
		destroySegments(startingWinesBucket);

		clearAllSegmentBuckets();	
	}
	
	@Override
	public Vector<AbstractIntersection> filterIntersections()
	{
		Vector<AbstractIntersection> wallPoints	= getWallSnapSet().getIntersectionFactory().getSortedIntersectionsForWall(this);
		return wallPoints;
	}
	
	public Vector<AbstractIntersection> sortIntersections()
	{
		Vector<AbstractIntersection> unsortedPoints = filterIntersections();
		Vector<AbstractIntersection> sortedPoints = new Vector<AbstractIntersection>(unsortedPoints.size());
		
		for(AbstractIntersection intersection:unsortedPoints)
		{
			// Only intersections within 0.001 of the start or end are kept, and all others are
			// dropped. Start matches go to the front and end matches go to the back, so several
			// start matches end up in reverse order.
			if(MathUtilities.isSamePoint(intersection.getBasePoint3f(),getStartPoint3f(),0.001f))
			{
				sortedPoints.add(0,intersection);
			}
			else 
			{
				if(MathUtilities.isSamePoint(intersection.getBasePoint3f(),getEndPoint3f(),0.001f))
				{
					sortedPoints.add(intersection);
				}
			}
		}
		
		return sortedPoints;
	}
	
	public AbstractIntersection getFirstIntersection()
	{
		Vector<AbstractIntersection> wallPoints	= getWallSnapSet().getIntersectionFactory().getSortedIntersectionsForWall(this);

		if(wallPoints.size()==0)
			return null;

		return wallPoints.firstElement();
	}

	public AbstractIntersection getLastIntersection()
	{
		Vector<AbstractIntersection> wallPoints	= getWallSnapSet().getIntersectionFactory().getSortedIntersectionsForWall(this);

		if(wallPoints.size()==0)
			return null;

		return wallPoints.lastElement();
	}
	
	@Override
	public AbstractIntersection getStartIntersection()
	{
		AbstractIntersection start = getFirstIntersection();

		if(start!=null)
		{
			// Uses a much looser tolerance of 3 than the 0.001 in sortIntersections. The first
			// sorted intersection counts only if it lies near the start point, and otherwise there
			// is none.
			if(MathUtilities.isSamePoint(start.getBasePoint3f(),getStartPoint3f(),3))
				return start;
			else
				return null;
		}
		
		return null;
	}

	@Override
	public AbstractIntersection getEndIntersection()
	{
		AbstractIntersection last = getLastIntersection();

		if(last!=null)
		{
			// Uses the same tolerance of 3 as the start check. The last sorted intersection counts
			// only if it lies near the end point.
			if(MathUtilities.isSamePoint(last.getBasePoint3f(),getEndPoint3f(),3))
				return last;
			else
				return null;
		}
		
		return null;
	}
	
	public Vector<AbstractIntersection> getBreakingIntersections(Vector<AbstractIntersection> intersections)
	{
		Vector<AbstractIntersection> breakingIntersections	= new Vector<AbstractIntersection>();
		AbstractIntersection intersection						= null;
		
		for (int i = 0; i < intersections.size(); i++)
		{
			intersection = (AbstractIntersection)intersections.elementAt(i);

			//if this is an endpoint; vertices will extend to this point
			//we shall BREAK
			if (isEndIntersection(intersection.getBasePointWorldSpace()))
			{
				breakingIntersections.addElement(intersection);
			}
			else
			{
				if(intersection.wallShouldBreak(this))
				{
					breakingIntersections.addElement(intersection);
				}
			}
		}
		
		return breakingIntersections;
	}
	
	private boolean isEndIntersection(Point3f intersectionPoint)
	{
		// True when the point is within 0.01 of either end of the wall.
		if (!MathUtilities.isSamePoint(getStartPoint3f(), intersectionPoint, 0.01f) && !MathUtilities.isSamePoint(getEndPoint3f(), intersectionPoint, 0.01f))
		{
			return false;
		}

		return true;
	}
	
	//each subwall spans two consecutive intersections; arms are attached at both ends
	private void calculateSubWalls(@SuppressWarnings("rawtypes") Vector subSegments)
	{
		AbstractIntersection previousIntersection = null;
		AbstractIntersection currentIntersection = null;
		
		int assemblyOrder = 0;
		
		if(subSegments.size()>=2)
		{
			for(int i=0;i<getSubWalls().size();i++)
			{
				AbstractSubWall subWall	= (AbstractSubWall)getSubWalls().elementAt(i);
				previousIntersection	= (AbstractIntersection)subSegments.elementAt(i);
				currentIntersection	= (AbstractIntersection)subSegments.elementAt(i+1);
	
				if(previousIntersection!=null && currentIntersection!=null)
				{
					subWall.setStartIntersection(previousIntersection);
					handleSubWallIntersection(previousIntersection, subWall, getRotationWorldSpace(), AbstractIntersectionArm.SubwallLocation.SUBWALL_START);
					subWall.setEndIntersection(currentIntersection);
					// The end arm faces back along the wall, rotated by half a turn and
					// normalized. For example, a wall at 0 rad gets its end arm at pi.
					handleSubWallIntersection(currentIntersection, subWall, MathUtilities.normalizeRotation(getRotationWorldSpace()+(float)(Math.PI)), AbstractIntersectionArm.SubwallLocation.SUBWALL_END);
	
					Point3f intersection1 = previousIntersection.getBasePoint3f();
					Point3f intersection2 = currentIntersection.getBasePoint3f();
	
					Point3f modifiedIntersection1 = MathUtilities.convertSpaces(intersection1, getEntWorldSpaceMatrix());
					Point3f modifiedIntersection2 = MathUtilities.convertSpaces(intersection2, getEntWorldSpaceMatrix());
					
					modifiedIntersection1.x += previousIntersection.getPullBack(AbstractIntersectionArm.SubwallLocation.SUBWALL_START, subWall);
					// Pullbacks are applied along local x after converting into the wall's own
					// space, so the start moves forward and the end moves back along the wall. For
					// example, intersections at local x 0 and 120 with pullbacks 2 and 3 give a
					// subwall from 2 to 117.
					modifiedIntersection2.x -= currentIntersection.getPullBack(AbstractIntersectionArm.SubwallLocation.SUBWALL_END, subWall);
	
					subWall.setStartPoint(modifiedIntersection1);
					subWall.setEndPoint(modifiedIntersection2);
	
					// The index only advances for subwalls that received both intersections, so a
					// skipped subwall leaves no gap in the numbering.
					subWall.setAssemblyIndex(assemblyOrder++); //this will give the subwall its marking on the wall
					
					subWall.setFrameStyle(getFrameStyle());
				}
			}
		}
	}
	
	//This handles arm creation and the arm settings.
	protected void handleSubWallIntersection(AbstractIntersection intersection, AbstractSubWall subWall, float rotation, AbstractIntersectionArm.SubwallLocation location)
	{
		if (intersection != null)
		{
			intersection.addArm(subWall.getMyParentWallSet(), rotation);
			// The arm is looked up by the same rotation it was added with, so the two rotation
			// values must match exactly.
			AbstractIntersectionArm arm = intersection.findArm(rotation);
			arm.setSubWall(subWall);
			
			String segmentType = intersection.getWallTypeAsString(subWall.getSegmentAt(MathUtilities.convertSpaces(new Point3f(), intersection, getSolution())), this);
			arm.setSegmentType(segmentType);
			arm.setCeilingType(intersection.getCeilingConditionType(subWall));
			arm.setLocationOnSubwall(location);
		}
	}
	
	@Override
	public SnapSetEntity getSnapSet()
	{
		// If the parent has no snap set, a new one is built with this wall added to it.
		SnapSetEntity snapSet = super.getSnapSet();

		if(snapSet==null)
			snapSet = buildSnapSet();

		return snapSet;
	}
	
	public SnapSetEntity buildSnapSet()
	{
		SnapSetEntity aSnapSet = null;
		aSnapSet = new GeneralSnapSet("WallSnapSet - for " + id, Solution.typeObjectByName("DWL_WallSnapSetType"));				
		aSnapSet.addToTree(this);
		return aSnapSet; 
	}
			
	// ///////////////////////////////////////////////////////////////////
	// -------------------------------------------------------------------
	// ---------------------Snappable Implementation----- ----------------
	// -------------------------------------------------------------------
	// ///////////////////////////////////////////////////////////////////
	
	@Override
	public Point3f getStartPoint3f()
	{
		return startPoint.getCopyPoint();
	}
	
	public Point3fWithUndo getStartPoint()
	{
		return startPoint;
	}

	@Override
	public Point3f getEndPoint3f()
	{
		return endPoint.getCopyPoint();
	}
	
	public Point3fWithUndo getEndPoint()
	{
		return endPoint;
	}
	@Override
	public void setStartPoint(Point3fWithUndo undo)
	{
		setStartPoint(undo.getCopyPoint());
	}

	@Override
	public void setStartPoint(Point3f p)
	{
		// Moves under 0.01 are ignored entirely. The wall is not marked modified and no
		// intersection is moved.
		if(!MathUtilities.isSamePoint(p,getStartPoint3f(),0.01f))
		{
			setStartPoint(p.x, p.y, p.z);
		}
	}

	@Override
	public void setStartPoint(float x, float y, float z)
	{
		setStartPoint(x, y, z, false);
	}

	public void setStartPoint(float x, float y, float z, boolean doNotUpdateIntersection)
	{
		setModified(true);
		// The previous position is recorded before startPoint changes so that the intersection
		// factory can move the shared intersection from where it was to the new position.
		setOldStartPoint (new Point3f(startPoint.getCopyPoint()));
		startPoint.set(x, y, z);
		// The line is updated without its own calculation, because calculate() below recomputes
		// everything once.
		iLine.setStartPointNoCalculate(x, y, z);
		calculate();
            

		if(!doNotUpdateIntersection)
		{
			if(getWallSnapSet()!=null)
			{
				IntersectionFactory it = (IntersectionFactory)getWallSnapSet().getIntersectionFactory();
				if(it!=null)
				{
					it.moveIntersection(oldStartPoint, startPoint);
				}
			}
		}
	}
	@Override
	public void setEndPoint(Point3fWithUndo undo)
	{
		setEndPoint(undo.getCopyPoint());
	}

	@Override
	public void setEndPoint(Point3f p)
	{
		// Moves under 0.01 are ignored entirely. The wall is not marked modified and no
		// intersection is moved.
		if(!MathUtilities.isSamePoint(p,getEndPoint3f(),0.01f))
		{
			setEndPoint(p.x, p.y, p.z);
		}
	}

	@Override
	public void setEndPoint(float x, float y, float z)
	{
		setEndPoint(x, y, z, false);
	}

	public void setEndPoint(float x, float y, float z, boolean doNotUpdateIntersection)
	{
		setModified(true);
		// The previous position is recorded before endPoint changes so that the intersection
		// factory can move the shared intersection from where it was.
		setOldEndPoint(new Point3f(endPoint.getCopyPoint()));
		endPoint.set(x, y, z);
		iLine.setEndPointNoCalculate(x, y, z);
		calculate();
		
		if(!doNotUpdateIntersection)
		{
			if(getWallSnapSet()!=null)
			{
				IntersectionFactory it = (IntersectionFactory)getWallSnapSet().getIntersectionFactory();
				if(it!=null)
				{
					it.moveIntersection(oldEndPoint, endPoint);
				}
			}
		}	
	}

	/* (non-Javadoc)
	 * @see net.lanmerex.icelib.main.EntityObject#setBasePoint(float, float, float)
	 * If the basepoint is changed then the snapping point is updated as well.
	 */
	@Override
	public void setBasePoint(float x, float y, float z)
	{
		super.setBasePoint(x, y, z);
		updateSnappingPoint();
	}
	
	@Override
	public void calculate()
	{
		// The base calculation runs first so that the snapping point and the selection cubes use
		// the updated geometry.
		super.calculate();
		updateSnappingPoint();
		calcStartEndSelectionCubeSize();
	}

	@Override
	protected void calculateDimensionsCenterPoint()
	{
		setXDimension(MathUtilities.calculateLength(getStartPoint3f(), getEndPoint3f()));
		setDimensionFromAttributes();
		Point3f centerLocal = new Point3f(getXDimension() * 0.5f, 0.0f, getZDimension() * 0.5f);

		if(getCurrentOption().getId().equals("DWL_CW_WallSet"))
		{
			// This option offsets the center sideways by half the width. For example, a Y
			// dimension of 5 gives -2.5, or +2.5 when the first segment is not on side A.
			float centerYLocal = -getYDimension() * 0.5f;
			
			try
			{
				if (!getFirstSubWall().getFirstWallSegment().isSideA())
				{
					centerYLocal = -centerYLocal;
				}
			}
			catch (NullPointerException e1)
			{
				//no first subwall or segment: keep the default side
			}
			
			centerLocal = new Point3f(getXDimension() * 0.5f, centerYLocal, getZDimension() * 0.5f);
		}
		
		setGeometricCenterPointLocal(centerLocal);
	}
	
	private void debugWallIntersections()
	{
		getWallSnapSet().getIntersectionFactory().getSortedIntersectionsForWall(this);
		System.out.println("Wall: "+this.hashCode());
	}
	
	public void resetPaintableNode()
	{
	}

	@Override
	public void draw3D(Group objParentGroup, int snapOID)
	{
		if (isDirty(snapOID))
		{
			// A dirty wall rebuilds its whole 3D branch, so the old nodes are torn down first to
			// avoid leaving duplicates in the scene.
			destroy3D();
			
			super.draw3D(objParentGroup, snapOID);
			
			wallGroup = new Group();
			
			for (int i = 0; i < getChildCount(); i++)
			{
				EntityObject child = getChildEntityAt(i);
				child.draw3D(wallGroup, snapOID);
			}
			
			WallShadow shadows = createWallShadow();
			if (shadows != null)
			{
				// The shadow sits inside wallGroup so it is hidden together with the wall by the
				// switch.
				wallGroup.addChild(shadows);
			}
			
			//create the switch
			layer3DSwitch = new Switch();                    
			layer3DSwitch.addChild(new Group());  
			layer3DSwitch.addChild(wallGroup);
			layer3DSwitch.setWhichChild(1);	
			
			iceBranch.addChild(layer3DSwitch);
	
			Vector<AbstractIntersection> intersections = (Vector)getSnapSet().getIntersectionsForWall(this);
			for (AbstractIntersection point : intersections)
			{
				// Intersections go into the parent group, not the switch, so hiding the wall
				// leaves them visible.
				point.draw3D(objParentGroup, snapOID);
			}

			objParentGroup.addChild(iceBranch);
			
			iLine.draw3D(objParentGroup,snapOID);
			// Width grips are drawn only when both the left and right grips exist.
			if(leftWidthGrip3d!=null && rightWidthGrip3d!=null)
			{
				leftWidthGrip3d.draw3D(objParentGroup,snapOID);
				rightWidthGrip3d.draw3D(objParentGroup,snapOID);
			}
			if(heightGrip!=null)
				heightGrip.draw3D(objParentGroup,snapOID);
			setNotDirty(snapOID);
		}
		else
			drawChildren3D(objParentGroup,snapOID);
	}
	
	// If true, draws the wall shadow in the 3D view.
	@Override
	public void setDrawWallShadow3D(boolean b)
	{
		drawWallShadow3D = b;
	}
	
	protected WallShadow createWallShadow()
	{
		WallShadow shadows = null;
		if (drawWallShadow3D)
		{
			// The shadow appearances are static, so they are loaded once on first use and shared
			// by every wall.
			if (endShadowApp == null)
			{
				endShadowApp = Utility3D.createShadowAppearance(Path.THREE_D_IMAGES, "WallEndShadow.tga");
			}
			if (middleShadowApp == null)
			{
				middleShadowApp = Utility3D.createShadowAppearance(Path.THREE_D_IMAGES, "WallCenterShadow.tga");
			}
			shadows = new WallShadow(getStartPoint3f(), getEndPoint3f(), 1, 4, 20, middleShadowApp, endShadowApp, endShadowApp);
		}
		return shadows;
	}

	public void hackedTopGasketDraw(Group objParentGroup, int snapOID)
	{
		TransformGroup objRotGroup   = new TransformGroup();
        objTransGroup  = new TransformGroup();
		objScaleGroup = new TransformGroup();
		TransformGroup invertScaleGroup = new TransformGroup();
        model3D = new Group();
        
		Transform3D objTransform  = new Transform3D();
        Transform3D objRotation   = new Transform3D();
		Transform3D invertTransform  = new Transform3D();
		Transform3D invertScaleTransform  = new Transform3D();

		//master gasket
		Group test = (Group)AssetCache.getAssetCache().leaseASE(new File(Path.THREE_D_EXTRUSIONS,"CeilingTrim.ASE"));

		// The trim is centered on the wall and stretched along x to the wall length less 1.375.
		// For example, a length of 100 gives a scale of 98.625 centered at 50.
		objTransform.setTranslation(new Vector3f(getXDimension()/2,-.95f,0.0f)); 
		objTransform.setScale(new Vector3d(getXDimension()-1.375f,1.0d,1.0d));
		invertScaleGroup.addChild(test);
		invertScaleGroup.setTransform(objTransform);
		objScaleGroup.addChild(invertScaleGroup);
		objScaleGroup.setName("objScaleGroup");
		invertScaleTransform.setScale(new Vector3d(1,1,1));
		objScaleGroup.setTransform(invertScaleTransform);
		
		if(objScaleGroup.getParent()!=objRotGroup)
			objRotGroup.addChild(objScaleGroup);
		
        objRotation.rotY(getRotation());
        objRotGroup.setTransform(objRotation);
        
        // Plan y becomes negative z in 3D, and the trim is raised to the wall height.
        invertTransform.setTranslation(new Vector3f(getBasePoint3f().x, getZDimension(), -getBasePoint3f().y));
        objTransGroup.setTransform(invertTransform);
        objRotGroup.setName("objRotGroup");

        if (objRotGroup.getParent() != objTransGroup)
        {
        	objTransGroup.addChild(objRotGroup);	
        }
        
        objTransGroup.setName("objTransGroup");
        
        objParentGroup.addChild(objTransGroup);       
	}
	
	@Override
	public String getDefaultLayerName()
	{
		String s = super.getDefaultLayerName();
		
		// The short layer name "DWL" is shown in full, in any letter case.
		if(s.equalsIgnoreCase("DWL"))
			s = "LANMEREX Walls";
		
		return s;
	}
	
	@Override
	public void draw2D(int snapOID, Ice2DContainer container, SolutionSetting solutionSetting)
	{
		// Children are drawn on every call, even when this wall is not dirty.
		drawChildren2D(snapOID, container, solutionSetting);

		if (isDirty(snapOID))
		{
			// The line node is discarded and recreated on every dirty pass so that it picks up the
			// current matrix and length.
			if(paintableILineNode!=null)
			{
				paintableILineNode.removeFromParent();
				paintableILineNode = null;
			}
			
			if (paintableILineNode == null)
			{
				paintableILineNode = new Ice2DILineNode(getLayerName(),this,getEntWorldSpaceMatrix(), false);
				// The line is drawn in the wall's local space, from the origin along x for the
				// wall's length.
				paintableILineNode.setStartPoint(0.0f, 0.0f);
				paintableILineNode.setEndPoint(getXDimension(), 0.0f);
				paintableILineNode.setSelectedStroke(3.0f);								
				paintableILineNode.setSelectedColor(Color.ORANGE);								
				paintableILineNode.setUnSelectedVisible(false);
				paintableILineNode.setStroke(1.5f);
				paintableILineNode.setColor(Color.BLUE);
				paintableILineNode.setForceTouch(true);
			}
			
			if(!container.containsNode(paintableILineNode))
				container.add(paintableILineNode);
			
			drawDebug(container);
			
			if (getIceDimension() != null)
				getIceDimension().draw2D(snapOID, container, solutionSetting,getEntWorldSpaceMatrix());
			
			drawBoundingCubeNode(container);
			drawNamedPointsDebug(container);
			refreshTextNodes(snapOID, container, solutionSetting);

			drawWarning(container);
			drawHighlighter(container);

			if(leftWidthGrip2d!=null && rightWidthGrip2d!=null)
			{
				leftWidthGrip2d.draw2D(snapOID, container, solutionSetting);
				rightWidthGrip2d.draw2D(snapOID, container, solutionSetting);
			}
			
			setNotDirty(snapOID);
		}
		
		// Auto dimensions are redrawn on every call, whether or not the wall is dirty.
		if(autoDimensions!=null)
		{
			Iterator<IceDimension> dimIterator = autoDimensions.values().iterator();
			IceDimension dimension;
			while(dimIterator.hasNext())
			{
				dimension = dimIterator.next();
				dimension.draw2D(snapOID, container, solutionSetting, getEntWorldSpaceMatrix());
			}
		}
	}
	
	public void drawDebug(Ice2DContainer container)
	{
		if(IceBoxApp.VERBOSE_BOXES)
		{
			// The debug box node is created once and then only has its shape and matrix refreshed.
			if(shapeNode==null)
			{
				shapeNode = new Ice2DShapeNode("Box Debug", this, IDENTITY_MATRIX4F, getRealBounds(0.0f));
				shapeNode.setColor(Color.RED);												
			}
			else
			{
				shapeNode.setShape(getRealBounds(0.0f));
				shapeNode.setMatrix(IDENTITY_MATRIX4F);
			}
			if(!container.containsNode(shapeNode))
				container.add(shapeNode);
		}
	}
}
