package net.dalmedex.icecore.basemodule.baseclasses;
import java.awt.Color;
import java.awt.geom.Ellipse2D;
import java.util.BitSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;
import javax.swing.tree.TreeNode;
import javax.vecmath.Point3f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DShapeNode;
import net.lanmerex.icelib.main.ChildSolver;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.IceDimension;
import net.lanmerex.icelib.main.IceDimensionUpdater;
import net.lanmerex.icelib.main.PlanDetailEntity;
import net.lanmerex.icelib.main.SegmentInterface;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.snapping.SnappableEntityInterface;
import net.lanmerex.icelib.undo.iceobjects.VectorWithUndo;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.grips.BasicAttributeGrip;
import net.dalmedex.icecore.basemodule.baseclasses.grips.BasicAttributeGrippable;
import net.dalmedex.icecore.basemodule.baseclasses.panels.PostSubILineInterface;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.ILineIntersection;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.Rotation;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.TriggerContributorManager;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.TriggerLinesProxyManager;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSharedWorksurfaceContainer;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;
import net.dalmedex.icecore.basemodule.interfaces.GeneralIntersectionInterface;
import net.dalmedex.icecore.basemodule.interfaces.ILineInterface;
import net.dalmedex.icecore.basemodule.interfaces.ILineSide;
import net.dalmedex.icecore.basemodule.interfaces.IntersectionArmInterface;
import net.dalmedex.icecore.basemodule.interfaces.IntersectionFactoryInterface;
import net.dalmedex.icecore.basemodule.interfaces.PlanDetailPaintable;
import net.dalmedex.icecore.basemodule.interfaces.Segment;
import net.dalmedex.icecore.basemodule.interfaces.SharedWorksurfaceContainer;
import net.dalmedex.icecore.basemodule.interfaces.SubILineInterface;
import net.dalmedex.icecore.basemodule.interfaces.SupportContributor;
import net.dalmedex.icecore.basemodule.interfaces.WorksurfaceIntersection;
import net.dalmedex.icecore.basemodule.interfaces.WorksurfaceSegment;

public class BasicIntersection extends TransformableTriggerUser implements PlanDetailPaintable, GeneralIntersectionInterface, BasicAttributeGrippable, SnappableEntityInterface {
	/**
	 * The marker oval is centred on the local origin and has radius RADIUS.
	 */
	protected Ellipse2D.Float oval = new Ellipse2D.Float(-RADIUS, -RADIUS, 2f * RADIUS, 2f * RADIUS);
	protected Ice2DShapeNode shapeNode;
	private BasicAttributeGrip resizeGrip;
	
	public VectorWithUndo armVector = new VectorWithUndo();
	private IceDimension iceDimension;
	
	private TriggerContributorManager triggerManager = new TriggerLinesProxyManager(this);
	private boolean connectedWithArchWall = false;
	
	/**
	 * Returns the first arm whose segment equals s, or null when no arm matches.
	 */
	public IntersectionArmInterface getArmForSegment(Segment s) {
		IntersectionArmInterface ret = null;
		for(int i=0; i< armVector.size();i++){
			IntersectionArmInterface arm = (IntersectionArmInterface)armVector.get(i);
			if(arm.getSegment()!=null && arm.getSegment().equals(s)){
				ret = arm;
				break;
			}
		}
		return ret;
	}
	
	public IntersectionArmInterface getArmForSegment(SegmentInterface s) {
		IntersectionArmInterface ret = null;
		for(int i=0; i< armVector.size();i++){
			IntersectionArmInterface arm = (IntersectionArmInterface)armVector.get(i);
			if(arm.getSegment()!=null && arm.getSegment().equals(s)){
				ret = arm;
				break;
			}
		}
		return ret;
	}
	
	private int getIndexOfArm(IntersectionArmInterface arm) {
		int ret = -1;
		for(int i=0; i< armVector.size();i++){
			IntersectionArmInterface a = (IntersectionArmInterface)armVector.get(i);
			// Arms are matched by identity, not equals. The result is -1 when the arm is not
			// present.
			if(a == arm){
				ret = i;
				break;
			}
		}
		return ret;
	}

	
	/**
	 * The result is 0 when there is no tallest segment.
	 */
	public float getTallestWallHeight() {
		float h = 0;
		Segment s = getTallestSegment();
		if(s != null) h = s.getHeight();
		return h;
	}
	
	public float getShortestWallHeight() {
		float h = 0;
		Segment s = getShortestSegment();
		if(s != null) h = s.getHeight();
		return h;
	}
	
	public void changeArmRotations(float newStart){
		rotateWorksurfaceIntersection(newStart);
		for(IntersectionArmInterface a:getExtendedArmVector()){
			// Add newStart to each arm's world rotation and normalize the result.
			float tempRot = newStart+a.getWorldRotation();
			a.setWorldRotation(MathUtilities.normalizeRotation(tempRot));
		}
	}
	
	/**
	 * The last arm that has a segment sets the value. With no such arm, the result is an empty
	 * string.
	 */
	public String solveElevationLabelForTag(String tag, int typeToFind, TreeMap<String,String> map){
		String value = "";
		for(IntersectionArmInterface a:getArmVector()){
			Segment seg = a.getSegment();
			if(seg!=null){
				value = seg.solveElevationLabelForTag(tag, -2, map);
			}
		}
		return value;
	}
	
	public float getWallWidthOffset() {
		float offset = 0f;
		IntersectionArmInterface a = getZeroArm();
		if(a!=null ){
			ILineInterface set = a.getWallSet();
			// Half the wall thickness of the zero arm. This is 0 when there is no zero arm or it
			// has no wall set.
			if(set!=null) offset = set.getThickness()*.5f;

		}

		return offset;
	}

	public void addToCutSolution(Vector avp, Vector alp, Solution sol, boolean keepStartSide) {	
	}

	/**
	 * 
	 * move connected lines to accommodate intersections attached to it
	 * 
	 */
	
	public void shiftConnectedSubILines(Vector parentILines) {
		// Intersection types of 2 or lower, and off-module intersections, are never shifted.
		if(getIntersectionType() <= 2 || isOffModuleIntersection()){
			return;
		}
		// shift only in condition of T intersection or cross intersection
		// and all walls rotations are the same
		Vector connectedSubLines = new Vector();
		Rotation rTemp = null;
		int count = 0;
		for (Iterator it = getSubWallsFromExtendedArms().iterator(); it.hasNext();) {
			SubILineInterface sl = (SubILineInterface)it.next();	
			ILineInterface pl = sl.getMyParentILine();
			// A sub line whose parent is not in parentILines is collected for shifting. When
			// parentILines is null, every sub line is counted instead and nothing is shifted.
			if(parentILines != null && !parentILines.contains(pl)){
				connectedSubLines.add(sl);	
				Rotation r = new Rotation(sl.getRotationWorldSpace());
				if(rTemp==null){
					rTemp = r;
				}else{
					// If the collected lines do not all share one rotation, nothing is shifted.
					if(!rTemp.equals(r)){
						return;
					}
				}
				
			}else{
				count++;
			}
			
		}
					
		
		// A type 3 intersection with exactly two lines from the given parents is left as it is.
		if(getIntersectionType() == 3 && count ==2){
			return;
		}
		
		for (Iterator it = connectedSubLines.iterator(); it.hasNext();) {
			SubILineInterface sl = (SubILineInterface)it.next();
			// The end that meets this intersection decides which pull-back is reversed. The
			// difference is then reset to zero.
			if(sl.getStartIntersection() == this){
				sl.extendEnd(-sl.getStartPullBack());
				sl.resetDifferenceToZero();
			}else{
				sl.extendStart(-sl.getEndPullBack());
				sl.resetDifferenceToZero();
			}
			
		}

	}

	
	public void toggleAutoDimension(BitSet dimBitSet){
		iceDimension = new IceDimension(this, new Point3f(),new Point3f(getWidth(),0f,0f), new Point3f(getWidth()/2f,getDimLabelDistance(),0f), getWidth());
	}
	
	
	public void calculateAutoDimension() {
	}
	
	
	
	  public void populateDimensionForPlanDetail(PlanDetailEntity parentent, IceDimensionUpdater parentDimensionUpdater) {
		  if(getSolution() == null)
			  return;
		  
		  int totaldimcount = 1;
		  
		  Vector arms = getArmVector();
		  int numarms = arms.size();
		  if (numarms >= 2) {
			  Point3f intersection = new Point3f(0f,0f,0f);
			  float armLength = 15f;
			  int lastArm = numarms-1;
			  for (int i=0; i <= lastArm; i++) {
				  // Two arms form one pair, so only one angular dimension is drawn; the loop never
				  // reaches the second arm.
				  if ((i == 1) && (numarms == 2))
					  break;
				  
				  //draw one arm dimension line
				  IntersectionArmInterface arm = (IntersectionArmInterface)arms.elementAt(i);
				  float armRot = arm.getWorldRotation();
				  float length = armLength;
				  // The dimension leader runs a fixed 15 units out along the arm's world rotation
				  // from the local origin.
				  float newX = intersection.x + (float)((float)length * Math.cos(armRot));
				  float newY = intersection.y + (float)((float)length * Math.sin(armRot));
				  Point3f lastTemp = new Point3f(newX, newY, 0f);
				  
				  Point3f firstTemp = new Point3f(intersection);
				  
				  //get next arm info for textlead
				  IntersectionArmInterface nextArm = null;
				  if(i==lastArm) {//last arm
					  // Wrap around to the first arm so the gap between the last and first arms is
					  // also dimensioned.
					  nextArm = (IntersectionArmInterface)arms.elementAt(0);
				  } else {//else not last arm
					  nextArm = (IntersectionArmInterface)arms.elementAt(i+1);
				  }
				  float nextArmRot = nextArm.getWorldRotation();
				  newX = intersection.x + (float)(armLength * Math.cos(nextArmRot));
				  newY = intersection.y + (float)(armLength * Math.sin(nextArmRot));
				  Point3f seondLastTemp = new Point3f(newX,newY,0f);
				  Point3f seondFirstTemp = new Point3f(intersection);

				  
				  //draw dim across from current arm to next arm
				  float angleBetweenArms = MathUtilities.findDifferenceBetweenAngles(armRot, nextArmRot);


				  float dimRotation = 0f;
				  if(numarms==2){
					  if(MathUtilities.isSameFloat(MathUtilities.normalizeRotation(armRot+angleBetweenArms),nextArmRot, .001f)) {
						  dimRotation =  (armRot + (float)(angleBetweenArms / 2f));
					  } else {
						  dimRotation = (nextArmRot + (float)(angleBetweenArms / 2f));
					  }
				  }else{
					  if(MathUtilities.isSameFloat(MathUtilities.normalizeRotation(armRot+angleBetweenArms),nextArmRot, .001f)) {
						  dimRotation =  (armRot + (float)(angleBetweenArms / 2f));
					  }else{
						  // With three or more arms, a pair is skipped when adding the difference
						  // to this arm does not land on the next arm, so only pairs measured in
						  // that direction get a dimension.
						  continue;
					  }
					  
				  }
				  newX = intersection.x + (float)((float)length * Math.cos(dimRotation));
				  newY = intersection.y + (float)((float)length * Math.sin(dimRotation));
				  
				  Point3f textLead2 = new Point3f(newX,newY,0f);
				  
				  MathUtilities.arrangePointsForAngularDimensions(lastTemp, firstTemp, seondLastTemp, seondFirstTemp);
				  
				  parentDimensionUpdater.addAngularDimension(nextArm, this, lastTemp, firstTemp, seondLastTemp, seondFirstTemp, textLead2).calculateDimensionShapes();
			  }
		  }
	}
	

	  
	public float getOffsetX(){
		return 0f;
	}
	
	public ILineInterface getPreciseSelectWallSet(){
		ILineInterface wallSet = null;
		// A wall set is returned only when there is exactly one arm; otherwise the result is null.
		if(armVector.size()==1){		
			wallSet = ((IntersectionArmInterface) armVector.firstElement()).getWallSet(); 
		}
		return wallSet;
	}
	 
	  public void move(float deltaX, float deltaY) {
		  	if(!MathUtilities.isSameFloat(0f, deltaY, .001f)) {
			    Point3f temp = getBasePointWorldSpace();
			    temp = MathUtilities.calculateNextPoint(deltaX, deltaY, temp);
			    setBasePoint(temp);
			    calculate();
				setDirty();
		  	}
		    
		  }
	  
  public String getDefaultLayerName(){
	  return "Wall Intersections";
  }


	@Override
	public void draw2D(int drawPass, Ice2DContainer c, SolutionSetting ss) {
		super.draw2D(drawPass, c, ss);
		// The shape node is created once and then reused, with only its shape and matrix refreshed
		// on later passes.
		if(shapeNode==null){
 			shapeNode = new Ice2DShapeNode(getLayerName(),this,getEntWorldSpaceMatrix(),oval);
 			shapeNode.setColor(Color.BLUE);
 			shapeNode.setUnSelectedVisible(false);
    		shapeNode.setStroke(2f);
 		}else{
 			shapeNode.setShape(oval);
 			shapeNode.setMatrix(getEntWorldSpaceMatrix());
 		}
		// Add the node back whenever it has been detached from a container.
		if(shapeNode.getParent()==null) c.add(shapeNode);                                                                

		if(resizeGrip!=null){
			resizeGrip.draw2D(drawPass, c, ss);
		}						

		drawChildren2D(drawPass, c, ss);
		
	}

	
	public void validateILineArms(ILineIntersection intersection) {
		for(Rotation r:intersection.getArms().keySet()){
			addArm((ILineInterface)intersection.getArms().get(r), r.getRotation());
		}
		
	}

	
	
	private void calculate1WayNamedPoints(float offset) {
		
		float armRot = ((IntersectionArmInterface)getArmVector().get(0)).getWorldRotation();	
		// A quarter turn either side of the arm gives the points on the two faces, each offset
		// away from the base point.
		float topAng = (armRot + 1.5707964F);
		float bottomAng = (armRot - 1.5707964F);
		Point3f top = MathUtilities.calculateNextPoint(topAng, offset, getBasePointWorldSpace());
		Point3f bottom = MathUtilities.calculateNextPoint(bottomAng, offset, getBasePointWorldSpace());
		
		Solution s = getSolution();
		if (s != null) {
			top = MathUtilities.convertSpaces(top, s, this);
			bottom = MathUtilities.convertSpaces(bottom, s, this);
		}
		float dim = getZDimension();	
		getNamedPointLocal("TopA").set(top.x, top.y, dim);
		getNamedPointLocal("BottomA").set(top.x, top.y, 0);	
		getNamedPointLocal("TopB").set(bottom.x, bottom.y, dim);
		getNamedPointLocal("BottomB").set(bottom.x, bottom.y, 0);
		
	}
	
	private void calculate2WayNamedPoints(float offset) {
		
		//create a point inside the arms with offset distance from inside corner
		float angleTolerance = .001f;
		IntersectionArmInterface a1 = (IntersectionArmInterface)getArmVector().get(0);
		IntersectionArmInterface a2 = (IntersectionArmInterface)getArmVector().get(1);
		float arm1Rot = MathUtilities.normalizeRotation(a1.getWorldRotation());
		float arm2Rot = MathUtilities.normalizeRotation(a2.getWorldRotation());
		float difftemp2 = MathUtilities.findDifferenceBetweenAngles(arm1Rot,arm2Rot);
		float angBetweenArms = 0f;
		// Start the bisector from whichever arm reaches the other by adding the difference, so it
		// falls in the gap that the difference measures.
		if(MathUtilities.isSameFloat(MathUtilities.normalizeRotation(arm1Rot+difftemp2), arm2Rot,angleTolerance)){					
			angBetweenArms = MathUtilities.normalizeRotation(arm1Rot+ (difftemp2/2f));
		}else{
			angBetweenArms = MathUtilities.normalizeRotation(arm2Rot+ (difftemp2/2f));
		}

		// Dividing by the sine of half the angle between the arms puts the point at a
		// perpendicular distance of offset from each arm. For example, arms 90° apart with offset
		// 2 give 2 / sin(45°) ≈ 2.83 along the bisector; arms 180° apart give sin(90°) = 1, so the
		// distance is just offset.
		float createOffset = offset / (float)Math.sin((difftemp2/2f));
		
		Solution s = getSolution();
		if ( s != null) {
			//calculate inner offset
			Point3f middle = MathUtilities.calculateNextPoint(angBetweenArms, createOffset, getBasePointWorldSpace());
			middle =  MathUtilities.convertSpaces(middle, s, this);
			if (middle != null){
				getNamedPointLocal("Inner2Way_Top").set(middle.x, middle.y, getZDimension());
				getNamedPointLocal("Inner2Way_Bottom").set(middle.x, middle.y, 0);
			}
			
			//calculate outter offset
			Point3f middle2 = MathUtilities.calculateNextPoint(angBetweenArms, -createOffset,getBasePointWorldSpace());
			middle2 =  MathUtilities.convertSpaces(middle2, s, this);
			if (middle2 != null){
				getNamedPointLocal("Outter2Way_Top").set(middle2.x, middle2.y, getZDimension());
				getNamedPointLocal("Outter2Way_Bottom").set(middle2.x, middle2.y, 0);
			}
		}
		
		
		
	}
	
		
	public Collection<? extends SupportContributor> getTriggers() {
		return triggerManager.getTriggers();
	}
	
	public boolean isOnInnerSide(WorksurfaceSegment wss){
		boolean isInnerSide = false;
		Vector extendedArmVector = getExtendedArmVector();
		// Only an intersection with exactly two extended arms can report an inner side; any other
		// count returns false.
		if(extendedArmVector.size() == 2) {
			ILineInterface l = wss.getMyParentILine();
			Point3f lPoint = l.getStartPoint3f();
			l.getEndPoint3f();
			IntersectionArmInterface arm1 = (IntersectionArmInterface)extendedArmVector.get(0);
			IntersectionArmInterface arm2 = (IntersectionArmInterface)extendedArmVector.get(1);
			ILineSide sideA_or_B = wss.getSide();
			
			// Swap the arms so that arm1 is the one whose wall set is the worksurface's parent
			// line. If neither arm matches, they are swapped anyway.
			if(l!=arm1.getWallSet()) {
				IntersectionArmInterface temp = arm2;
				arm2 = arm1;
				arm1 = temp;
			}
			
			float angle1 = MathUtilities.normalizeRotation(arm1.getWorldRotation());
			float angle2 = MathUtilities.normalizeRotation(arm2.getWorldRotation());
			float difference = MathUtilities.findDifferenceBetweenAngles(angle1,angle2);
			
			if(MathUtilities.isSameFloat(MathUtilities.normalizeRotation(angle1+difference),angle2, .001f)){
				// Whether the line starts or ends at this intersection flips which side, A or B,
				// faces inward.
				if(MathUtilities.isSamePoint(lPoint,this.getBasePoint3f(), .001f)) {
					if(sideA_or_B==ILineSide.B) isInnerSide = true;
				} else {
					if(sideA_or_B==ILineSide.A) isInnerSide = true;
				}
			} else {
				if(MathUtilities.isSamePoint(lPoint,this.getBasePoint3f(), .001f)) {
					if(sideA_or_B==ILineSide.A) isInnerSide = true;
				} else {
					if(sideA_or_B==ILineSide.B) isInnerSide = true;
				}
			}
		}
		return isInnerSide;
	}
	
	public String getPostTypeId() {
		return getAttributeValueAsString("Post_Type");
	}
	
	public String getStackingPostTypeId() {
		return getAttributeValueAsString("Stacking_Post_Type");
	}

	
	public float getPostSubLineLenght() {
		float h = 0;
		Segment s = null;
		// When multiple posts are allowed, the shortest segment's height is used; otherwise the
		// tallest. The result is 0 when there is no segment.
		if(isAllowMultiplePost())
			s = getShortestSegment();
		else
			s = getTallestSegment();
		if(s != null) h = s.getHeight();
		return h;
		
	}
	
	public IntersectionFactoryInterface getFactory(){
	    TreeNode tn = getParent();
	    // The result is null when the parent is not an intersection factory.
	    if(tn instanceof IntersectionFactoryInterface){
	    	return (IntersectionFactoryInterface)tn;
	    }
	    return null;
	}

	protected Vector<WorksurfaceIntersection> getWorksurfaceIntersectionsAt(Point3f locale) {
		Vector<WorksurfaceIntersection> wsis = new Vector<WorksurfaceIntersection>();
		
		GeneralSnapSet sset = getGeneralSnapSet();
		if(sset != null) {
			GeneralSharedWorksurfaceContainer gswc = sset.getGeneralWorksurfaceContainer();
			if(gswc != null) {
				// Intersections are gathered from every shared worksurface container. The result
				// is empty when there is no snap set or no container.
				for (SharedWorksurfaceContainer c : gswc.getSharedWorksurfaceContainer()) {
					wsis.addAll(c.getWorksurfaceIntersectionFromContainerAndCache(locale));
				}
				
			}
		}
		return wsis;
	}
	
	protected void moveWorksurfaceIntersection(Point3f oldLocale, Point3f newLocale) {
		for (WorksurfaceIntersection c : getWorksurfaceIntersectionsAt(oldLocale)) {
			c.setBasePoint(newLocale);
		}
	}
	
	public void setBasePoint(float x, float y, float z) {
		// The old world base point is read before super.setBasePoint, so that worksurface
		// intersections sitting at the old location are moved to the new one.
		Point3f O = getBasePointWorldSpace();
		Point3f P = new Point3f(x, y, z);
		moveWorksurfaceIntersection(O, P);
		super.setBasePoint(x, y, z);
	}

	protected ChildSolver createChildSolver() {
		return new BasicIntersectionChildSolver(this);
	}
	
	protected PostSubILineInterface getPostSubILineChild() {
		return (PostSubILineInterface)getChildByInterface(PostSubILineInterface.class);
	}
	
	/**
	 * Child solver that, during an auto fix solve, only solves the children
	 * when they have been flagged as needing it.
	 */
	public class BasicIntersectionChildSolver extends ChildSolver{

		public BasicIntersectionChildSolver(EntityObject ent) {
			super(ent);
		}
		
		protected void solve() {
			GeneralSnapSet set = BasicIntersection.this.getGeneralSnapSet();
			// Children are solved when there is no snap set, when this is not an auto fix solve,
			// or when this intersection has been flagged as needing it.
			if ((set == null) || (!set.isAutoFixSolve())|| BasicIntersection.this.needSolveChildrenForAutoFix) {
				nonAutoFixSolveChildren();
			}
		}
		
		
		protected void nonAutoFixSolveChildren() {
			super.solve();
			// Clear the flag so later auto fix solves skip the children until they are flagged
			// again.
			BasicIntersection.this.needSolveChildrenForAutoFix = false;
		}
		
	}


	public void setConnectedWithArchWall(boolean connectedWithArchWall) {
		this.connectedWithArchWall = true;
	}


	public boolean isConnectedWithArchWall() {
		return connectedWithArchWall;
	}

	
	
}
