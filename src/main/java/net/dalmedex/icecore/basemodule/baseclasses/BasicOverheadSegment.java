/*
 * Models a sub-line segment that carries an overhead child entity, taking its height from that
 * overhead and letting its length be changed through two width grips or an on-the-fly width
 * attribute. Grip drags and attribute edits both end in checkLengthChange followed by
 * userHardCodeLength, and resizing extends neighbouring peer segments or fills freed space with
 * new blank segments. During solve the parent iLine's type and rotation are cached, the base solve
 * runs, and then the desired-length attribute's option proxy is refilled from the overhead's
 * possible widths; afterSolve then repositions both grips. The parent sub-line is found by walking
 * up the entity tree, and most queries fall back to null, zero or a default when it or the parent
 * iLine is absent.
 */
package net.dalmedex.icecore.basemodule.baseclasses;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icelib.main.ChildSolver;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.IntegerAttribute;
import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;
import net.lanmerex.icelib.main.attributes.proxy.OptionAttributeProxy;
import net.lanmerex.utilities.ILineTypicalGenerator;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icebox.attribute.AllEditorOnTheFlyAttributeInterface;
import net.dalmedex.icecore.basemodule.baseclasses.exceptions.MissingDesiredLengthException;
import net.dalmedex.icecore.basemodule.baseclasses.grips.AttributeGripPoint;
import net.dalmedex.icecore.basemodule.baseclasses.grips.BasicAttributeGrip;
import net.dalmedex.icecore.basemodule.baseclasses.grips.BasicAttributeGrippable;
import net.dalmedex.icecore.basemodule.baseclasses.grips.GripChoice;
import net.dalmedex.icecore.basemodule.baseclasses.grips.GripListener;
import net.dalmedex.icecore.basemodule.baseclasses.grips.RelativeAttributeGrip;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.IndicatorUtilities;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSharedWorksurfaceContainer;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSupportContainer;
import net.dalmedex.icecore.basemodule.interfaces.GeneralIntersectionInterface;
import net.dalmedex.icecore.basemodule.interfaces.ILineInterface;
import net.dalmedex.icecore.basemodule.interfaces.ILineSide;
import net.dalmedex.icecore.basemodule.interfaces.OverheadInterface;
import net.dalmedex.icecore.basemodule.interfaces.OverheadSegment;
import net.dalmedex.icecore.basemodule.interfaces.Segment;
import net.dalmedex.icecore.basemodule.interfaces.SegmentBase;
import net.dalmedex.icecore.basemodule.interfaces.SubILineBaseInterface;
import net.dalmedex.icecore.basemodule.interfaces.SubILineOverheadInterface;

import org.apache.log4j.Logger;
import org.xith3d.scenegraph.Group;

/**************************************************************/
public class BasicOverheadSegment extends BasicSegmentBase implements OverheadSegment, BasicAttributeGrippable, AllEditorOnTheFlyAttributeInterface{
	
	private static Logger logger = Logger.getLogger(BasicOverheadSegment.class);
	/**
	 * Cached from the parent iLine by setVariables at the start of each solve; left as it was when
	 * no parent iLine exists.
	 */
	private TypeObject	iLineType;
	private float       iLineRotation;
	/**
	 * Sits at the start (x = 0) of the segment and is anchored at the far end, so dragging it
	 * changes the length from the left.
	 */
	private BasicAttributeGrip leftWidthGrip;
	/**
	 * Sits at the far end (x = X dimension) and is anchored at the start, so dragging it changes
	 * the length from the right.
	 */
	private BasicAttributeGrip rightWidthGrip;
	
	private boolean isOldIntersectionSegemnt = false;
	
	/**************************************************************/
	public BasicOverheadSegment(String inId, TypeObject theType, OptionObject theOption) {
		// Named points and grips are built here, because the draw, select and teardown methods
		// dereference both grips without null checks.
		super(inId, theType, theOption);
		setupNamedPoints();
		setupGripPainters();
	}
	
	/**
	 * Both grips edit the same length value and have linking turned off; they differ only in the
	 * left flag passed to checkLengthChange and in the positions that updateGrips gives them.
	 */
	public void setupGripPainters() {
		leftWidthGrip = new RelativeAttributeGrip(this,0);
		leftWidthGrip.setCanLink(false);
		rightWidthGrip = new RelativeAttributeGrip(this,0);
		rightWidthGrip.setCanLink(false); 
	  
		//Left Grip
		leftWidthGrip.addListener(new GripListener(){
			// The new grip value is the new segment length. If the chosen grip point's current
			// choice is MOVE_ITEMS_CHOICE, neighbouring items are moved rather than resized, and
			// the length is then fixed as user-set. A non-numeric value makes parseFloat throw out
			// of the listener.
			public boolean gripChanged(BasicAttributeGrip theGrip, String oldValue, String newValue){
				float f = Float.parseFloat(newValue);
				checkLengthChange(f, true, MOVE_ITEMS_CHOICE.equals(theGrip.getCurrentChoice(theGrip.getChoicesFromChosenGripPoint())));
				userHardCodeLength(f);
				return true;
			}
		});	
		
		//RightGrip
		rightWidthGrip.addListener(new GripListener(){
			public boolean gripChanged(BasicAttributeGrip theGrip, String oldValue, String newValue){
				float f = Float.parseFloat(newValue);
				checkLengthChange(f, false, MOVE_ITEMS_CHOICE.equals(theGrip.getCurrentChoice(theGrip.getChoicesFromChosenGripPoint())));
				userHardCodeLength(f);
				
				return true;
			}
		});
	}
	
	/**************************************************************/
	public BasicOverheadSegment buildClone(BasicOverheadSegment thisClone){
		super.buildClone(thisClone);

		return thisClone;
	}
	
	/****************************************************************/
	public BasicOverheadSegment buildClone2(BasicOverheadSegment thisClone){
		super.buildClone2(thisClone);

		return thisClone;
	}
	
	/**************************************************************/
	public Object clone(){
		// The new instance gets fresh grips and named points from the constructor; buildClone then
		// copies only the superclass state onto it.
		return buildClone(new BasicOverheadSegment(getId(), currentType, currentOption));
	}

	/**************************************************************/
	public EntityObject buildFrameClone(BasicOverheadSegment thisClone, EntityObject parentEntity){
		super.buildFrameClone(thisClone, parentEntity);

		return thisClone;
	}
	
	/**************************************************************/
	/**Finds and returns the first SubILine in the parent hierarchy**/
	public SubILineBaseInterface getMyParentSubILine(){
		// Only ancestors that implement the overhead sub-line interface match, and the nearest one
		// wins. Returns null when the walk reaches the root without a match.
		EntityObject cEntity = getParentEntity();
		while (cEntity != null){
			if (cEntity instanceof SubILineOverheadInterface){
				return (SubILineOverheadInterface) cEntity;
			}
			
			cEntity = cEntity.getParentEntity();
		}
		return null;
	}
	
	protected void setupNamedPoints()
	{
		// Placeholders only; calculateNamedPoints overwrites both on every recalculation.
		addNamedPoint("P6", new Point3f());
		addNamedPoint("P7", new Point3f());
	}
	
	protected void calculateNamedPoints()
	{
		// P6 is put at the local origin and P7 at (X dimension, 0, 0), marking the two ends along
		// the length; for example, a 48-long segment gives P7 = (48, 0, 0). The points are changed
		// in place.
		super.calculateNamedPoints();
		Point3f p7 = getNamedPointLocal("P6");
		p7.set(0,0,0);

		p7 = getNamedPointLocal("P7");
		p7.set(getXDimension(),0,0);
	}
	
	protected void calculateGeometricCenter()
	{
		// The centre sits half the height to the negative Y side on side A and to the positive
		// side otherwise. For example, a 48 by 15 segment on side A gets centre (24, -7.5, Z/2).
		super.calculateGeometricCenter();
		
		float SIDE;
		
		if (getSide() == ILineSide.A)
		{
			SIDE = -.5f;
		}
		else
		{
			SIDE = 0.5f;
		}
		
		float midWidth  = 0.5f * getXDimension();
		float midHeight = SIDE * getYDimension();
		float midDepth  = 0.5f * getZDimension();
		
		setGeometricCenterPointLocal(new Point3f(midWidth, midHeight, midDepth));
	}
	
	/**************************************************************/
	public ILineSide getSide() {
		// With no overhead sub-line above this segment, a warning is printed and side A is
		// assumed.
		SubILineBaseInterface parentSubILine = getMyParentSubILine();
		if (parentSubILine != null)
		{
			return parentSubILine.getSide();
		}
		else
		{
			System.err.println("Can't find parent subILine. Side will probably be wrong");
		}
		return ILineSide.A;
	}
	
	/**************************************************************/
	/**Is the segment available for an overhead*/
	public boolean isAvailable(){
		// Returns false as soon as any child implements OverheadInterface.
		Iterator children = getChildren();
		while (children.hasNext()){
			Object child = children.next();
			if (child instanceof OverheadInterface){
				return false;
			}
		}
		return true;
	}
	
	/**************************************************************/
	/**Gets new overhead for this segment*/
	public OverheadInterface getNewOverhead(){
		// The overhead is built from whichever child type this segment allows for
		// OverheadInterface, using that type's id as the entity id and its default option. It is
		// not added to the tree here, and null is returned when no such child type exists.
		TypeObject childType = this.getChildTypeFor(OverheadInterface.class);
		
		if (childType != null){
			OverheadInterface overhead = (OverheadInterface) EntityObject.createNewEntity(childType.getId(), childType, childType.getDefaultOption());
			return overhead;
		}
		return null;
	}
	
	/**************************************************************/
	protected void calculateDimensions (){
		// The superclass dimensions are computed first, and then the height is replaced: 15 when
		// there is no overhead child, otherwise the overhead's own Y dimension.
		super.calculateDimensions();
		
		//Set default
		float height = 15f;
		
		OverheadInterface overhead = getMyOverhead();
		if (overhead != null){
			height = overhead.getYDimension();
		}
		
		setYDimension(height);
	}
	
	protected boolean isUnSelectedVisible(){		
		return false;
	}
	
	/**************************************************************/
	/**Overhead segments are NEVER intersection segments*/
	/**************************************************************/
	public boolean isIntersectionSegment(){		
		return false;
	}
	
	/**************************************************************/
	public boolean isLengthHardcoded (){
		return super.isLengthHardcoded();
	}
	
	/**************************************************************/
	/*falls back to a default length when none is set*/
	/**************************************************************/
	public float getDesiredSegmentLength(){
		// 48 is returned when the superclass signals, through MissingDesiredLengthException, that
		// no desired length is set.
		float len = 48f;
		
		try{
			len = super.getDesiredSegmentLength();
		}catch (MissingDesiredLengthException le){
		}
		return len;
	}
	
	/**************************************************************/
	public GeneralIntersectionInterface getPanelIntersectionAtStart(){
		// An intersection is looked up only when this segment starts at the sub-line's start,
		// meaning base x is within 0.001 of 0.
		if (MathUtilities.isSameFloat(getBasePoint3f().x, 0.0f, 0.001f)){
			return getPanelIntersection(getMyParentILine().getStartPoint3f());
		}else{
			return null;
		}
	}
	
	/**************************************************************/
	public GeneralIntersectionInterface getPanelIntersectionAtEnd(){
		SubILineBaseInterface subILine = getMyParentSubILine();
		// Matches only when this segment ends at the sub-line's end. For example, base x 96 plus
		// length 48 equals a sub-line length of 144.
		if (subILine != null && MathUtilities.isSameFloat(getBasePoint3f().x + getLength(), subILine.getLength(), 0.001f)){
			return getPanelIntersection(getMyParentILine().getEndPoint3f());
		}else{
			return null;
		}
	}

	/**************************************************************/
	protected String getSharedWorksurfaceContainerTypeName(){
		// Falls back to a fixed type name when there is no parent iLine.
		ILineInterface ILine =  getMyParentILine();
		if (ILine != null){
			return ILine.getSharedWorksurfaceContainerTypeName();
		}else
			return "Base_Shared_Worksurface_Container_Type";
	}
	
	/**************************************************************/
	private GeneralSharedWorksurfaceContainer getGeneralWorksurfaceContainer(){
		GeneralSharedWorksurfaceContainer container = null;
		GeneralSnapSet set = getGeneralSnapSet();
		if (set != null){
			container = set.getGeneralWorksurfaceContainer();
		}

		return container;
	}
	
	/**************************************************************/
	/**Print stuff out for debug only**/
	public void printDebugInfo(){
		super.printDebugInfo();
		System.out.println("\tisIntersectionSegment: "+isIntersectionSegment());
	}
	
	/**************************************************************/
	private GeneralSupportContainer getGeneralSupportContainer(){
		GeneralSupportContainer container = null;
		GeneralSnapSet set = getGeneralSnapSet();
		if (set != null){
			container = set.getGeneralSupportContainer();
		}
		return container;
	}
	
	/**************************************************************/
	public void solve(){
		//Set Variables first
		setVariables();
		// setVariables runs before the base solve so the cached iLine values are current during
		// it, and the proxy values are rebuilt afterwards from the overhead's widths as solved.
		super.solve();	
		validateSegmentLengthProxyValues();
	}
	
	/****************************************************************/
	public void afterSolve(Collection<EntityObject> ents){
		// Both grips (null means all) are repositioned from the solved size before the superclass
		// finishes its own after-solve work.
		updateGrips(null);
		super.afterSolve(ents);
	}
	
	private void setVariables(){
		ILineInterface iLine = getMyParentILine();
		
		if (iLine != null){
			//remember the parent iLine's type and rotation
			this.iLineType = iLine.getCurrentType();
			this.iLineRotation = iLine.getRotationWorldSpace();
		}
	}
	
	public void draw2D (int pass, Ice2DContainer theCanvas, SolutionSetting theSetting){
		super.draw2D(pass, theCanvas, theSetting);
		// A segment with no overhead has its 2D assets destroyed instead of drawn; otherwise the
		// painter and both grips are drawn.
		if (this.isBlank()){
			destroy2D();
		}else{
			this.segmentPainter.draw2D(pass, theCanvas, theSetting);
			
			leftWidthGrip.draw2D(pass, theCanvas, theSetting);
			rightWidthGrip.draw2D(pass, theCanvas, theSetting);
		}
	}

	/**************************************************************/
	public void cutFromTree2D()
	{
		super.cutFromTree2D();
		// The grips hold their own 2D and 3D assets, so each teardown of the segment is forwarded
		// to both of them.
		leftWidthGrip.cutFromTree2D();
		rightWidthGrip.cutFromTree2D();
	}
	
	/**************************************************************/
	public void destroy2DAsset()
	{
		super.destroy2DAsset();
		leftWidthGrip.destroy2DAsset();
		rightWidthGrip.destroy2DAsset();
	}
	
	/**************************************************************/
	public void destroy3D(){
		super.destroy3D();
		leftWidthGrip.destroy3D();
		rightWidthGrip.destroy3D();
	}
	
	/**************************************************************/
	public float getOverheadMountHeight(){
		// The grips use this as their Z height; it is 0 when no BasicOverhead child is found.
		BasicOverhead overhead = getFirstChildByClass(BasicOverhead.class, true);
		if (overhead != null){
			return overhead.getOverheadMountHeight();
		}
		return 0;
	}
	
	/**************************************************************/
	public void draw3DForProxyEntity (Group theScene, int pass){
		super.draw3DForProxyEntity(theScene, pass);
	}
	/**************************************************************/
	public void draw3D (Group theRoot, int pass){
		// The dirty flag is read before the superclass draws, and the grips are redrawn only when
		// it was set at that point.
		boolean dirty = isDirty(pass);
		super.draw3D(theRoot, pass);
		
		if(dirty){
			leftWidthGrip.draw3D(theRoot, pass);
			rightWidthGrip.draw3D(theRoot, pass);
		}
	}

	/**************************************************************/
	public void setSelected(boolean b, Solution theSolution){
		// The grips follow the segment's selection state. The overhead is passed the same flag
		// only while it reports itself as not selected.
		super.setSelected(b, theSolution);
		leftWidthGrip.setSelected(b);
		rightWidthGrip.setSelected(b);

		OverheadInterface overhead = getMyOverhead();
		if (overhead != null && !overhead.isSelected()){
			overhead.setSelected(b, theSolution);
		}
	}
	
	/**************************************************************/
	public String getToolTip(Point3f ip)
	{
		// A BasicOverhead child supplies the tooltip; otherwise the superclass text is used.
		OverheadInterface overhead = getMyOverhead();
		if (overhead instanceof BasicOverhead){
			return ((BasicOverhead)overhead).getToolTip(ip);
		}else{
			return super.getToolTip(ip);
		}
	}

	/**************************************************************/
	public void updateGrips(BasicAttributeGrip theGrip){
		// A null grip refreshes both grips. Both share one grip point bound to
		// Overhead_Segment_Length, sit at half the height (negated on side A) and at the overhead
		// mount height, and are mirror images. For example, with X 48, height 15, side A and mount
		// height 60, the right grip sits at (48, -7.5, 60) anchored at (0, -7.5, 60). The flipped
		// flag is set when the start lies farther from the world origin than the end, and the left
		// grip takes the opposite value so their labels face apart.
		if (theGrip == null || theGrip.equals(leftWidthGrip) || theGrip.equals(rightWidthGrip)){
			
			Attribute lenAtt = getAttributeObject("Overhead_Segment_Length");
			AttributeGripPoint gp = new AttributeGripPoint(lenAtt);
			float y = getYDimension();
			if(getSide() == ILineSide.A){
				y = -y;
			}
			Point3f startP = getBasePoint3f();
			Point3f endP = new Point3f(startP);
			endP.x += this.getXDimension();
			
			//Determine which side to have the text on
			boolean flipped = false;
			if (new Point3f().distance(convertPointToWorldSpace(startP)) > new Point3f().distance(convertPointToWorldSpace(endP))){
				flipped = true;
			}
			
			//Right Grip
			rightWidthGrip.updateGrip(gp);
			rightWidthGrip.setAnchorLocation(new Point3f(0, y/2, getOverheadMountHeight()));
			rightWidthGrip.setLocation(new Point3f(getXDimension(), y/2, getOverheadMountHeight()));	
			rightWidthGrip.setNotifyEntityOnchange(false);	
			rightWidthGrip.setFlipped(flipped);
			
			//Left Grip
			leftWidthGrip.updateGrip(gp);
			leftWidthGrip.setAnchorLocation(new Point3f(getXDimension(), y/2, getOverheadMountHeight()));
			leftWidthGrip.setLocation(new Point3f(0, y/2, getOverheadMountHeight()));
			leftWidthGrip.setNotifyEntityOnchange(false);
			leftWidthGrip.setFlipped(!flipped);
		}
	}
	
	/**************************************************************/
	public boolean isBlank (){
		// Blank means there is no overhead child; blank segments are not drawn and add nothing to
		// cut solutions.
		return getMyOverhead() == null;
	}
	
	/**************************************************************/
	public OverheadInterface getMyOverhead(){
		// The first child that implements OverheadInterface is returned.
		Iterator<EntityObject> children = getChildren();
		while (children.hasNext()){
			EntityObject obj = children.next();
			if (obj instanceof OverheadInterface){
				return (OverheadInterface) obj;
			}
		}
		return null;
	}
	
	public boolean isUserDeletable(){
		return false;
	}
	
	public void addToCutSolution(Vector linesToCut, Vector pointsToCut, Solution theOpeningSolution, boolean pointsForAllGeoObjectLines){
		OverheadInterface overhead = getMyOverhead();
		if (overhead != null){
			// Blank segments contribute nothing; otherwise cutting is left entirely to the
			// overhead.
			overhead.addToCutSolution(linesToCut, pointsToCut, theOpeningSolution, pointsForAllGeoObjectLines);
		}					
	}
	
	public String getDefaultLayerName(){
		return "Overhead_Segment";
	}
	
	/**************************************************************/
	/*** GRIP STUFF ****/
	/**************************************************************/
	public boolean is3DInteractive(){
		return false;
	}
	
	/**************************************************************/
	public SortedSet<AttributeGripPoint> getAttributeMap(BasicAttributeGrip theGrip){
		// An empty set is returned when there is no parent sub-line or the grip is not one of this
		// segment's two width grips.
		SortedSet<AttributeGripPoint> choices = new TreeSet<AttributeGripPoint>();
		if (getMyParentSubILine() == null) return choices;
		
		//Check grips first
		if (theGrip.equals(leftWidthGrip) || theGrip.equals(rightWidthGrip)){
			// Each standard size becomes a candidate: X = size for the right grip, X dimension
			// minus size for the left grip. For example, with X 48 and sizes {24, 36, 48}, the
			// left grip's candidates lie at 24, 12 and 0. Each candidate carries a clone of the
			// sub-line's desired-length attribute set to that size, has the size as its weight,
			// and uses the choices from getWidthGripChoices, which may be null.
			boolean left = !theGrip.equals(rightWidthGrip);
			float[] segmentSizes = getMyParentSubILine().getSortedStandardSegmentSizeArray();

			//Check Desired length attribute
			Attribute segAttribute = getMyParentSubILine().getDesiredSegmentLengthAttribute();
			if (segAttribute != null){
				
				float y = 0.0f;
				
				//Determine Y placement
				if (getSide() == ILineSide.A){
					y = -getYDimension()/2;
				}else{
					y = getYDimension()/2;
				}
				
				float xVal = 0;
				int currVal;
				Attribute tempAttribute;
				
				for (int i = 0; i < segmentSizes.length; i++){
					// The size is truncated to int, so a fractional standard size becomes the next
					// lower whole number in both the point and the attribute value.
					currVal = (int) segmentSizes[i];
						
					//Get location
					xVal = currVal;
					if (left) xVal = getXDimension() - xVal;

					tempAttribute = (Attribute) segAttribute.clone();
					tempAttribute.setCurrentValueAsString(currVal+"");

					AttributeGripPoint agp = new AttributeGripPoint(tempAttribute);
					agp.setWeight(currVal);
					agp.setPoint(new Point3f(xVal,y,getOverheadMountHeight()));
					choices.add(agp);
					Map<String, GripChoice> gripMap = getWidthGripChoices(theGrip.equals(leftWidthGrip), currVal);
					agp.setChoices(gripMap);
				}
			}
			if (theGrip != null){
				// The grip is reset to resizing even when no desired-length attribute was found
				// and no candidates were added.
				theGrip.setCurrentChoice(RESIZE_ITEMS_CHOICE);
			}
		}
		
		return choices;
	}
	
	/**************************************************************/
	public Vector<String> getPossibleWidths(){
		OverheadInterface overhead = getMyOverhead();
		if (overhead != null){
			//Pretty rough, don't think we need conflict engine deep down here
			return IndicatorUtilities.getPossibleAttributeValuesConsideringHigherPriorities("Overhead_Width", ((TypeableEntity)overhead), null, null, overhead.getCurrentType().getPossibleOptionVector());
		}
		return null;
	}
	
	/**************************************************************/
	/** Need to update our OnTheFLy possiblities with our segment lenghts based off our
	 * overheads
	 */
	protected void validateSegmentLengthProxyValues(){
		// The proxy's option list is emptied and rebuilt from the overhead's possible widths, each
		// cast to String. It is left untouched when there is no desired-length attribute, no
		// overhead, or a proxy that is not an OptionAttributeProxy.
		Attribute realOptionAttribute = getDesiredSegmentLengthAttribute();
		Vector validInputs = getPossibleWidths();
		
		if (realOptionAttribute == null || validInputs == null)
		{
			return;
		}
		
		AttributeProxy attProxy = realOptionAttribute.getAttributeProxy();

		if (attProxy instanceof OptionAttributeProxy){
			((OptionAttributeProxy) attProxy).getPossibleValues().clear();
			Iterator it = validInputs.iterator();
			String input;
			while (it.hasNext() ){
				input = (String) it.next();
				((OptionAttributeProxy) attProxy).addPossibleValue(input);
			}
		}
	}
	
	public List<BasicAttributeGrip> getGrips(){
		// A new list is built on every call, left grip first.
		List<BasicAttributeGrip> grips = new LinkedList();
		grips.add(leftWidthGrip);
		grips.add(rightWidthGrip);
		return grips;
	}

	public Object[] getPreveousAttribute(BasicAttributeGrip theGrip){
		return null;
	}
	
	/**************************************************************/
	/** Check whether the ILine's segments line up with both our start and our end*/
	/**************************************************************/
	public boolean isOnModule() {
		// The origin of each segment on the parent iLine is converted into this segment's space.
		// The start matches when any segment begins at offset 0, and the end matches when any
		// segment's offset plus its length equals this length; these can be different segments.
		// For example, a 60-long segment over peers at offsets 0 and 30, each 30 long, is on
		// module.
		boolean checkStart = false;
		boolean checkEnd = false;
		SubILineOverheadInterface subILine = (SubILineOverheadInterface) getMyParentSubILine();
		if (subILine != null){
			ILineInterface iLine = subILine.getMyParentILine();
			if (iLine != null){
				Vector<Segment> segs = iLine.getSegments();
				float offsetX = 0.0f;
				for(Segment seg : segs){
					offsetX = MathUtilities.convertSpaces(new Point3f(), (EntityObject) seg, this).x;
					if(MathUtilities.isSameFloat(0.0f, offsetX, .001f)){
						checkStart = true;
					}
					if(MathUtilities.isSameFloat(getLength(), offsetX + seg.getLength(), .001f)){
						checkEnd = true;
					}
				}
			}
		}
		
		return (checkStart && checkEnd);
	}
	
	/**************************************************************/
	/** We want to extend the segment to the left, but are we painted onto a panel*/
	/**************************************************************/
	public void extendLeft(float aValue, boolean hardcode, boolean fromGrip){
		SubILineBaseInterface subILine;
		GeneralIntersectionInterface intersection;
		// A grip drag that grows toward an off-module start intersection extends only this
		// segment, leaving its peers untouched.
		if (fromGrip){
			subILine = getMyParentSubILine();
			if (subILine != null){
				intersection = subILine.getStartIntersection();
				if (intersection != null && intersection.isOffModuleIntersection() && aValue > 0){
					super.extendLeft(aValue, false, true);
					return;
				}
			}
		}
		
		Segment seg = findPeerSegmentAtStartPoint();
		
		if (seg != null){
			// Shrinking (negative amount) leaves a blank segment of width -aValue at the old start
			// and moves the base point right by that much. For example, base 24 and aValue -12
			// give a blank at 24, 12 wide, and a new base of 36.
			if (aValue < 0){
				createBlankSegment(getBasePoint3f().x, -aValue);
				setBasePoint(getBasePoint3f().x - aValue, 0, 0);
				setWantsToBeOnModule(false);
			}else{
				// Growing first extends the peer by the amount minus the leading blank lengths,
				// clamped at 0; for example, growing by 12 with 8 of leading blanks extends the
				// peer by 4. After that, this segment extends.
				seg.extendLeft(subtractBlanksFromDifference(aValue, true), true, true);
				super.extendLeft(aValue, false, false);
			}
		}else{
			super.extendLeft(aValue, false, true);
		}	
	}
	
	/**************************************************************/
	/** We want to extend the segment to the right, but are we painted onto a panel*/
	/**************************************************************/
	public void extendRight(float aValue, boolean hardcode, boolean fromGrip){
		SubILineBaseInterface subILine;
		GeneralIntersectionInterface intersection;
		// Mirrors extendLeft, using the end intersection and the following blank segments.
		if (fromGrip){
			subILine = getMyParentSubILine();
			if (subILine != null){
				intersection = subILine.getEndIntersection();
				if (intersection != null && intersection.isOffModuleIntersection() && aValue > 0){
					super.extendRight(aValue, false, true);
					return;
				}
			}
		}
		
		Segment seg = findPeerSegmentAtEndPoint();
		
		if (seg != null){
			if (aValue < 0){
				// The blank is placed inside the old end: base 0, length 48 and aValue -12 give a
				// blank at 36 that is 12 wide. The base point stays where it is.
				createBlankSegment(getBasePoint3f().x + getLength() + aValue, -aValue);
				setWantsToBeOnModule(false);
			}else{
				seg.extendRight(subtractBlanksFromDifference(aValue, false), true, true);
				super.extendRight(aValue, false, false);
			}
		}else{
			super.extendRight(aValue, false, true);
		}
	}
	
	/**************************************************************/
	/**************************************************************/
	protected void extendLeft (float aValue, SegmentBase x){
		// Zero or negative amounts on an iLine with panels fill the freed space with a blank
		// segment before shrinking; every other case is passed to the superclass.
		if(!(aValue > 0)){
			if(isPanelMounted()){
				createBlankSegment(getBasePoint3f().x, -aValue);
				increaseSizeToTheLeft(aValue, false);
			}
			else{
				super.extendLeft(aValue, x);
			}
		}
		else{
			super.extendLeft(aValue, x);
		}
	}
	
	/**************************************************************/
	/**************************************************************/
	protected void extendRight(float aValue, SegmentBase x){
		if(!(aValue > 0)){
			if(isPanelMounted()){
				// The blank starts at the new end (old end plus the negative amount) and covers
				// the freed length.
				float panel = this.getBasePoint3f().x;
				createBlankSegment(panel + getLength() + aValue, -aValue);
				increaseSizeToTheRight(aValue, false);
			}
			else{
				super.extendRight(aValue, x);
			}
		}
		else{
			super.extendRight(aValue, x);
		}
	}
	
	/**************************************************************/
	public void createBlankSegment(float loc, float aValue){
		// The new segment is added to the tree before it is positioned and sized. Nothing happens
		// when there is no parent sub-line or it supplies no new segment.
		SubILineBaseInterface line = getMyParentSubILine();
		if(line != null){
			SegmentBase seg = line.getNewSegment();
			if(seg != null){
				line.addToTree((EntityObject) seg);
				seg.setBasePoint(loc, 0.0f, 0.0f);
				seg.setXDimension(aValue);
			}
		}
	}
	
	/**************************************************************/
	/**************************************************************/
	public boolean isPanelMounted(){
		// This is false when there is no parent iLine.
		boolean mounted = false;
		ILineInterface iLine = getMyParentILine();
		if(iLine != null){
			mounted = iLine.hasPanels();
		}
		return mounted;
	}
	
	/**************************************************************/
	/**************************************************************/
	private float subtractBlanksFromDifference(float diff, boolean leading){
		// The result is clamped at 0, so blanks longer than the difference absorb all of it; for
		// example, a difference of 10 against 14 of blanks gives 0.
		diff -= leading ? getLengthOfLeadingBlankSegments() : getLengthOfFollowingBlankSegments();
		if(diff < 0){
			diff = 0;
		}
		return diff;
	}
	
	/**************************************************************/
	/**************************************************************/
	public float getLengthOfFollowingBlankSegments(){
		float blankLengths = 0;
		//Return the width of all blank segments that follow in this run
		SubILineBaseInterface subILine = getMyParentSubILine();
		SegmentBase peerSeg = null;
		// Sibling segments are keyed by base x in ascending order; segments sharing the same x
		// keep only the last one put.
		TreeMap<Float, SegmentBase> itemMap = new TreeMap();
		for (SegmentBase seg : subILine.getSegments()){
			itemMap.put(seg.getBasePoint3f().x, seg);
		}

		//basepoint.x of this segment
		float x = getBasePoint3f().x;
		
		for (float key : itemMap.keySet()){
			// Keys more than 1 unit past this segment's x count as following, which skips this
			// segment itself. Blank lengths add up until the first non-blank segment; for example,
			// with x 0, a 12-long blank at 48 and a non-blank at 60, the result is 12.
			if (key > (x + 1)){
				//This is a subsequent key
				peerSeg = itemMap.get(key);
				if (peerSeg.isBlank()){
					blankLengths += peerSeg.getLength();
				}else{
					//We have run into a non blank... we are done
					break;
				}
			}
		}
		return blankLengths;
	}
	
	/**************************************************************/
	/** Return the width of all blank segments that are at the beginning of a run**/
	/**************************************************************/
	public float getLengthOfLeadingBlankSegments(){
		float blankLengths = 0;
		
		SubILineBaseInterface subILine = getMyParentSubILine();
		SegmentBase peerSeg = null;
		//Basepoint x will be negative for sorting
		TreeMap<Float, SegmentBase> itemMap = new TreeMap();
		for (SegmentBase seg : subILine.getSegments()){
			// Negated keys make the ascending walk visit segments from the largest x downward, so
			// the nearest preceding segment comes first.
			itemMap.put(-(seg.getBasePoint3f().x), seg);
		}

		//basepoint.x of this segment
		float x = getBasePoint3f().x;
		
		for (float key : itemMap.keySet()){
			// Only segments starting more than 0.01 left of this one count. For example, at x 24,
			// with a 12-long blank at 12 and a non-blank at 0, the result is 12.
			if (-key < (x - .010f)){
				//This is a preceding key
				peerSeg = itemMap.get(key);
				if (peerSeg.isBlank()){
					blankLengths += peerSeg.getLength();
				}else{
					//We have run into a non blank... we are done
					break;
				}
			}
		}
		return blankLengths;
	}
	
	/**************************************************************/
	/** find what is directly left of me*/
	/**************************************************************/
	public Segment findPeerSegmentAtStartPoint(){
		ILineInterface iLine = getMyParentILine();
		if (iLine != null){
			// The probe point is 2 units inside the start edge, so a point shared by two touching
			// segments is never queried.
			return iLine.findSegmentAtPoint(getBasePoint3f().x + 2.0f, getMyParentSubILine());
		}
		return null;
	}
	
	/**************************************************************/
	/**find what is directly right of me*/
	/**************************************************************/
	public Segment findPeerSegmentAtEndPoint(){
		ILineInterface iLine = getMyParentILine();
		if (iLine != null){
			// The probe point is 2 units inside the end edge.
			return iLine.findSegmentAtPoint(getBasePoint3f().x + this.getLength()- 2.0f, getMyParentSubILine());
		}
		return null;
	}
	
	/**************************************************************/
	/**************************************************************/
	public Segment findPeerSegmentAtMiddlePoint(){
		ILineInterface iLine = getMyParentILine();
		if (iLine != null){
			// The probe point is the midpoint less 2; for base 0 and length 48 that is 22.
			return iLine.findSegmentAtPoint(getBasePoint3f().x + this.getLength()/2 - 2.0f, getMyParentSubILine());
		}
		return null;
	}
	
	/**************************************************************/
	/**************************************************************/
	public Vector<Segment> getPeerSegments(float startPoint, float endPoint){
		ILineInterface iLine = getMyParentILine();
		if (iLine != null){
			return iLine.findSegments(startPoint, endPoint, this.getMyParentSubILine());
		}
		return null;
	}
	
	/**************************************************************/
	/** We want a bunch of logic to see if we want to be on module**/
	/**************************************************************/
	public boolean wantsToBeOnModule(){
		// Horizontally mounted panels never ask for on-module placement.
		if(isHorizontallyMounted()){
			return false;
		}
		int low = getOffModuleLimit("Off_Module_Limit_Low");
		int high = getOffModuleLimit("Off_Module_Limit_High");
		//Let's just check peer segment
		if(low == 0 && high == 0){
			return true;
		}
			float peerLength = getPeerSegmentLength();
			if(peerLength <= .01f){
				//don't flag due to a blank spot where nothing is
				return true;
			}
			// The remainder is the part of this segment not covered by peers. A remainder inside
			// the inclusive [low, high] range allows off-module placement. For example, length 60
			// with 48 of peers and limits 6 and 18 leaves a remainder of 12, which returns false.
			float remainder = getLength() - peerLength;
			if(low <= remainder && remainder <= high){	//becuase it could be on a module, but not 100% sure. Needs to be blank space between the limits to count
				return false;
			}
			else{
				return true;
			}
	}
	
	/**************************************************************/
	/**************************************************************/
	protected boolean isHorizontallyMounted(){
		//check if it is a horizontal
		ILineInterface iLine = getMyParentILine();
		if (iLine != null){
			if(iLine.isHorizontallyMountedPanel()){
				return true;
			}
		}
		return false; 
	}
	
	/**************************************************************/
	/**************************************************************/
	private int getOffModuleLimit(String idName){
		Attribute lowLimit = getAttributeObject(idName);
		if(lowLimit != null){
			// The attribute must be an IntegerAttribute or this cast throws ClassCastException; a
			// missing attribute reads as 0.
			IntegerAttribute integerAttribute = (IntegerAttribute)lowLimit;
			return integerAttribute.getCurrentValue();
		}
		return 0;
	}
	
	/**************************************************************/
	/**************************************************************/
	protected boolean isWithinOffModuleLimit(float remainder){
		int low = getOffModuleLimit("Off_Module_Limit_Low");
		int high = getOffModuleLimit("Off_Module_Limit_High");
	
		// This is the same inclusive range test as in wantsToBeOnModule, but with a tolerance of
		// 0.001 at each bound.
		if(MathUtilities.isGreaterThanOrEqualTo(remainder, low, .001f)){
			if(MathUtilities.isLessThanOrEqualTo(remainder, high, .001f)){
				return true;
			}
		}
		return false;
	}
	
	/**************************************************************/
	/**************************************************************/
	public float getPeerSegmentLength(){
		// The lengths of all peers found over this segment's span are summed. If none are found,
		// the length of the peer at the middle probe is used, and 0 when that also finds nothing.
		Vector segs = getPeerSegments(getBasePoint3f().x, getBasePoint3f().x + getLength());
		if(segs != null && segs.size() != 0){
			float length = 0.0f;
			Iterator iter = segs.iterator();
			while(iter.hasNext()){
				Segment s = (Segment)iter.next();
				length += s.getLength();
			}
			return length;
		}else{	//lets check if something is over the middle, otherwise false	
			Segment seg = findPeerSegmentAtMiddlePoint();
			if(seg != null){
				return seg.getLength();
			}
		}
		return 0.0f;
	}
	
	/**************************************************************/
	/**************************************************************/
	public boolean isOffModuleValid(){
		return true;	//always valid. go for it!
	}
	
	/**************************************************************/
	/**************************************************************/
	public float getMaxMountablePanelHeightLimit(){
		return 0.0f;
	}
	
	/**************************************************************/
	//Return a different enum for resizable grips that is dependant on dimensions of width grip given the current context
	/**************************************************************/
	public Map<String, GripChoice> getWidthGripChoices(boolean aLeftGrip, float currentGripW ){
		// When the iLine has panels, a candidate width that does not clear the blank space gives
		// no choices (null). For the right grip, with X 48 and 12 of following blanks, widths
		// below 60.01 (48 and 60 included) get null, while 72 gets the superclass choices.
		if(isPanelMounted()){
			if(aLeftGrip){
				if(currentGripW < getLengthOfLeadingBlankSegments() + .01f){
					return null;
				}else{
					return super.getWidthGripChoices(aLeftGrip, currentGripW );
				}
			}else{	//right
				if(currentGripW < getLengthOfFollowingBlankSegments() + getXDimension() + .01f){
					return null;
				}else{
					return super.getWidthGripChoices(aLeftGrip, currentGripW );
				}
			}
		}else{
			return super.getWidthGripChoices(aLeftGrip, currentGripW );
		}
	}
	
	/**************************************************************/
	/**************************************************************/
	public Vector<String> getWidthValues(){
		Vector<String> widthValues = new Vector();
		if (getMyParentSubILine() != null){
			// Each standard size is truncated to a whole-number string, so 47.9 becomes "47"; the
			// list is empty without a parent sub-line.
			float[] wValues = getMyParentSubILine().getSortedStandardSegmentSizeArray();
			for (int i = 0; i < wValues.length; i++){
				widthValues.add((int)wValues[i]+"");
			}
		}
		return widthValues;
	}
	
	/**************************************************************/	
	/**************************************************************/
	public void addOnTheFlyAttribute() {
		super.addOnTheFlyAttribute();
		OptionAttributeProxy onTheFlyAtt = null;
		
		// The shared world proxy must be an OptionAttributeProxy or this cast throws. Its option
		// list is replaced with this segment's width values, and the local on-the-fly attribute is
		// then created holding the current desired length.
		onTheFlyAtt = (OptionAttributeProxy) Solution.getWorldAttributeProxy().get("OnTheFly_OverheadWidth");
		
		if (onTheFlyAtt != null){
			onTheFlyAtt.getPossibleValues().clear();
			Vector lengthValues = getWidthValues();
			Iterator it = lengthValues.iterator();
			String lengthValue;
			//Iterate through possible lengths
			while (it.hasNext()){
				lengthValue = (String) it.next();
				onTheFlyAtt.addPossibleValue(lengthValue);
			}
			
			//Set current value of on the fly to current value
			Attribute desiredAttribute = getDesiredSegmentLengthAttribute();
			if (desiredAttribute != null){
				createNewAttribute("OnTheFly_OverheadWidth", desiredAttribute.getValueAsString(), false, false);
			}
		}
	}
	
	public void removeOnTheFlyAttribute() {
		removeAttribute("OnTheFly_OverheadWidth");
	}
	
	/**************************************************************/
	public void setLocalVariables(String key){
		// The chosen on-the-fly width is first sent through handleAttributeChange, which resizes
		// only when the desired-length key matches, and is then stored in the desired-length
		// attribute itself.
		if (key.equals("OnTheFly_OverheadWidth")){
			Attribute onTheFlyAtt = getAttributeObject("OnTheFly_OverheadWidth");
			if (onTheFlyAtt != null){
				Attribute desiredAttribute = getDesiredSegmentLengthAttribute();
				if (desiredAttribute != null){
					handleAttributeChange(desiredAttribute.getKey(), onTheFlyAtt.getValueAsString());
					modifyAttributeValue(desiredAttribute.getKey(), onTheFlyAtt.getValueAsString());
				}
			}
		}
	}
	
	/**************************************************************/
	/** Add special on the fly attributes if you want**/
	/**************************************************************/
	public void getOnTheFlyAttributes(Collection<Attribute> AttributesToAddTo){
		super.getOnTheFlyAttributes(AttributesToAddTo);
		// Whatever getAttributeObject returns is added as is, including null, which other methods
		// here check for.
		AttributesToAddTo.add( getAttributeObject("OnTheFly_OverheadWidth") );
	}
	
	/**************************************************************/
	public void handleAttributeChange (String key, String value){
		// The key to react to is itself stored as the value of the attribute named by
		// getSegmentLengthKeyAttributeName. A match is resized as a right-side, non-moving change
		// and then hard-coded; a non-numeric value is printed to stderr and otherwise ignored.
		String segLengthKey = getAttributeValueAsString(getSegmentLengthKeyAttributeName());
		if (key.equals(segLengthKey)){
			//Check for valid entry
			try {
				float newSegLength = Float.parseFloat(value);
				
				//We need to check if this is valid and just pass it on to check length change to 'resize' our segment
				checkLengthChange(newSegLength, false, false);
				userHardCodeLength(newSegLength);
			}catch (NumberFormatException e){
				System.err.println("BasicPanelSegment::handleAttributeChange  --  Invalid segment length: "+value);
			}
		}
	}
	
	
	public boolean showDimensions(){
		return false;		
	}
	
	public String getPropertyEditorCategoryDefault(){
		return "Overhead Storage";
	}
	
	public Vector<String> getStickLengthValues(){
		// Stick lengths are the same truncated standard sizes as the width values.
		return getWidthValues();
	}
	
	/**************************************************************/
	/**Return an instance of a ChildSolver for this object
	 * Skips solving while the snap set is auto-fix solving*/
	/**************************************************************/	
	protected ChildSolver createChildSolver(){
		return new ChildSolver(this){
			// Child solving is skipped while the snap set is in an auto-fix solve; without a snap
			// set it always runs.
			protected void solve(){
				GeneralSnapSet set = BasicOverheadSegment.this.getGeneralSnapSet();
				if (set == null || !set.isAutoFixSolve()){
					super.solve();
				}
			}
		};
	}
	
	public Solution getInventoryTypicalSolution(){
		// The typical is a single generated iLine entity, described by this segment's description
		// followed by its dimension text.
		Solution typicalSol = new Solution();
		typicalSol.addEntity(ILineTypicalGenerator.getILineTypical(this, true, "false", "true", null));
		typicalSol.setDescription(getDescription() + " " +getDimensionText());
		return typicalSol;
	}
}
