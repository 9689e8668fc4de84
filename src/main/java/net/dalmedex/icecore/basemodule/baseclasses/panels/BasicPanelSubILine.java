/*
 * Models a panel sub-line that sits under a segment, takes its size from that segment or from an
 * enclosing intersection, and manages its child panel segments. solve() runs in a fixed order:
 * when modified it resets start and end points and refills buckets, then it runs the base solve,
 * clears per-segment height marks, cleans buckets, and finally matches its own length to the sum
 * of its panel segment lengths, pushing any change up to the parent segment's height. Standard
 * lengths are read through two attribute lookups: a key attribute holds the name of a second
 * attribute that carries the allowed values. Child segments are sorted into base, F2C and stacking
 * groups, and per-segment records are built in ascending x order through a TreeMap keyed by
 * position.
 */
package net.dalmedex.icecore.basemodule.baseclasses.panels;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DShapeNode;
import net.lanmerex.icelib.main.ElevationEntity;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.warnings.WarningReason0372;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.BasicIntersection;
import net.dalmedex.icecore.basemodule.baseclasses.BasicSegment;
import net.dalmedex.icecore.basemodule.baseclasses.BasicSubIlineBase;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.BoxPainter;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.BucketGroup;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.PanelSubILineBucketManager;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.SubILineBucketManager;
import net.dalmedex.icecore.basemodule.interfaces.ElectricalSegment;
import net.dalmedex.icecore.basemodule.interfaces.Segment;
import net.dalmedex.icecore.basemodule.interfaces.SegmentBase;
import net.dalmedex.icecore.basemodule.interfaces.SubILineBaseInterface;
import net.dalmedex.icecore.basemodule.interfaces.TransformableInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.PanelInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.PanelSegmentInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.PanelSubILineInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.TileInterface;
import net.dalmedex.icecore.basemodule.util.FloatUtility;
import net.dalmedex.icecore.basemodule.util.HardCodeMode;

import org.apache.log4j.Logger;

public class BasicPanelSubILine extends BasicSubIlineBase implements PanelSubILineInterface{

	/**
	 * Defaults to the largest int, so no stack count exceeds it unless a subclass lowers it; this
	 * class only reads it through getMaxStackNumber.
	 */
	protected int maxStackNumber = Integer.MAX_VALUE;

	protected float maxStackHeight = Float.MAX_VALUE;

	private static Logger logger = Logger.getLogger(BasicPanelSubILine.class);

	/**
	 * Created once in the constructor and never reassigned here; cleaned on every solve and
	 * wrapped by getBucketManager.
	 */
	private BucketGroup bucketGroup = null;

	/**
	 * Rebuilt on each draw2DElevationShape call and detached and cleared by destroy2DElevation.
	 */
	private Ice2DShapeNode subILine2DElevationNode = null;

	private Rectangle2D.Float rect = null;

	/**
	 * Solver, bucket group and painter are each built around this instance, so they act on this
	 * sub-line's children and dimensions.
	 */
	public BasicPanelSubILine(final String _subType, final TypeObject _type, final OptionObject _option){
		super(_subType, _type, _option);
		solver = new GeneralPanelSubILineSolver(this);
		bucketGroup = new BucketGroup(this);

		this.painter = new BoxPainter(this);
	}

	public BasicPanelSubILine buildClone(final BasicPanelSubILine copy){
		super.buildClone(copy);

		return copy;
	}

	public BasicPanelSubILine buildClone2(final BasicPanelSubILine copy){
		super.buildClone2(copy);

		return copy;
	}

	/**
	 * Builds a fresh instance, then copies state onto it through buildClone.
	 */
	public Object clone(){
		final BasicPanelSubILine clone = new BasicPanelSubILine(
			this.getId(),
			this.currentType,
			this.currentOption);
		return this.buildClone(clone);
	}

	protected Class<? extends SegmentBase> getSegmentChildInterface(){
		return BasicPanelSegment.class;
	}

	public BucketGroup getBucketGroup(){
		return bucketGroup;
	}

	/**
	 * Yields exactly one element, this sub-line, so callers that walk sorted sub-lines see only
	 * itself.
	 */
	@SuppressWarnings("unchecked")
	public Iterator<? extends SubILineBaseInterface> getSortedSubILines(){
		Vector panelSubILines = new Vector();
		panelSubILines.add(this);

		return panelSubILines.iterator();
	}

	public float getMinimumRemainderLength(){
		return -1.0f;
	}

	public float getMaxSegmentSize(){
		return 60;
	}

	/**
	 * Filters children in child order and builds a new Vector on each call, so callers may change
	 * the result without touching the children.
	 */
	public Vector<? extends PanelSegmentInterface> getSegments(){
		Vector segments = new Vector();
		PanelSegmentInterface segment = null;

		Iterator iter = this.getChildren();
		while (iter.hasNext()){
			EntityObject child = (EntityObject) iter.next();
			if (child instanceof PanelSegmentInterface){
				segment = (PanelSegmentInterface) child;
				segments.add(segment);
			}
		}

		return segments;
	}

	public Vector<? extends ElectricalSegment> getElectricalSegments(){
		Vector segments = new Vector();
		ElectricalSegment segment = null;

		Iterator iter = this.getChildren();
		while (iter.hasNext()){
			EntityObject child = (EntityObject) iter.next();
			if (child instanceof ElectricalSegment){
				segment = (ElectricalSegment) child;
				segments.add(segment);
			}
		}

		return segments;
	}

	public int getChildrenSegmentsCount(){
		return getSegments().size();
	}

	public String getStyleNameAttributeName(){
		return null;
	}

	@Override
	public void solve(){
		// Start and end points and bucket contents are refreshed only for a modified entity, and
		// this happens before super.solve() so the base solve sees current placement.
		if (isModified()){
			setStartAndEndPoints();
			solver.addToBuckets();
		}

		super.solve();

		// Height-modified marks are cleared only after the solve has used them, so
		// getSegmentLensModificationRecord reports changes from the current pass only.
		clearSegmentHeightModifiedMark();

		cleanBuckets();
		// checkLength runs last so it sums lengths after buckets have been cleaned and overlaps
		// removed.
		checkLength();
	}

	protected void adjustPanelOrder(){}

	public void cleanBuckets(){
		bucketGroup.cleanBuckets();
		cleanUpOverlappingSegments();
	}

	protected void setStartAndEndPoints(){
		// Without an enclosing segment the points are left unchanged; otherwise the line runs from
		// the local origin along x for the parent's z dimension.
		Segment parentSegment = getParentSegment();
		if (parentSegment != null){
			setStartPoint(new Point3f());
			setEndPoint(new Point3f(parentSegment.getZDimension(), 0, 0));
		}
	}

	public Segment getParentSegment(){
		EntityObject parent = getParentEntity();

		// Walks up through every ancestor and returns the nearest one that is a Segment, so
		// intermediate non-segment parents are skipped.
		while (parent != null){
			if (parent instanceof Segment){
				return (Segment) parent;
			}

			parent = parent.getParentEntity();
		}

		return null;
	}

	/**
	 * default dimensions: x = z of segment y = y of segment z = x of segment
	 */
	@Override
	protected void calculateDimensions(){
		super.calculateDimensions();

		Segment segment = getParentSegment();

		// Segment x and z are swapped onto this sub-line unless it lies inside an intersection.
		// Post sub-lines keep the dimensions from super, and other sub-lines take only their y
		// dimension from the intersection. With neither a segment nor an intersection, the values
		// from super stay.
		if (segment != null && (getParentByClassRecursive(BasicIntersection.class) == null)){
			setXDimension(segment.getZDimension());
			setZDimension(segment.getXDimension());
			setYDimension(segment.getYDimension());
		}else{
			if(this instanceof BasicPostSubILine){
			}else{
				BasicIntersection intersection = getParent(BasicIntersection.class);
				if(intersection != null){
					float y_dim = intersection.getYDimensionForChildPanelSubILine();
					this.setYDimension(y_dim);
				}
			}
		}
	}

	protected void calculateGeometricCenter(){
		super.calculateGeometricCenter();
		// The centre sits midway along x and z at y zero; for x 40 and z 10 it is (20, 0, 5).
		setGeometricCenterPointLocal(new Point3f(getXDimension() / 2, 0, getZDimension() / 2));
	}

	public void draw2DElevation(int level, Ice2DContainer container, boolean includeSelectionStatus, SolutionSetting solutionSetting){
		// The legacy path only sets the layer name. The newer path first adds this sub-line's own
		// shape node and then draws the base elevation.
		if(!ElevationEntity.USE_NEW_ELEVATION_SYSTEM && !use3DElevation()){
			setCustomElevationLayerName("SubILine");
			super.draw2DElevation(level, container, includeSelectionStatus, solutionSetting);
		}else{
			this.draw2DElevationShape(level, container, solutionSetting);
			super.draw2DElevation(level, container, includeSelectionStatus, solutionSetting);
		}
	}

	private void draw2DElevationShape(int level, Ice2DContainer container, SolutionSetting solutionSetting){
		Point3f ptGeometricCenterLocal = getNamedPointLocal("geometricCenterPoint");

		if (ptGeometricCenterLocal != null){
			// The rectangle spans the full x dimension and is centred on the centre point's z. For
			// z 10 and centre z 5 it starts at -5 + 5 = 0 and covers 0 to 10.
			rect = new Rectangle2D.Float(0, -0.5f * getZDimension() + ptGeometricCenterLocal.z, getXDimension(), getZDimension());

			Matrix4f entWorldMatrix = new Matrix4f();
			entWorldMatrix.setIdentity();
			// The world matrix is applied first and the elevation transform second, starting from
			// identity, so the shape lands in world elevation space.
			entWorldMatrix.mul(this.getEntWorldSpaceMatrix());
			entWorldMatrix.mul(getEntitySVGElevationTransformMatrix());

			subILine2DElevationNode = new Ice2DShapeNode(this.getLayerName(), this, entWorldMatrix, rect);
			// The node stays hidden until it is selected, and then draws with a red stroke of
			// width 3.
			subILine2DElevationNode.setUnSelectedVisible(false);
			subILine2DElevationNode.setSelectedStroke(3);
			subILine2DElevationNode.setSelectedColor(Color.RED);
			subILine2DElevationNode.setStroke(0);
			subILine2DElevationNode.setColor(Color.GRAY);
			subILine2DElevationNode.setPseudoMoveable(true);

			container.add(subILine2DElevationNode);
		}
	}

	public void destroy2DElevation(){
		super.destroy2DElevation();
		if (subILine2DElevationNode!= null){
			subILine2DElevationNode.removeFromParent();
			subILine2DElevationNode = null;
		}
	}

	public void addToCutSolution(final Vector primaryCuts, final Vector secondaryCuts, final Solution solution, final boolean addText){
		// do nothing
	}

	public float getMaxStandardSegmentHeight(){
		// Assumes an enclosing Segment exists, because getParentSegment returns null otherwise and
		// the call is made without a check.
		return getParentSegment().getMaxStandardSegmentHeight();
	}

	public void modifyLength(float newLength){
		Segment parentSegment = getParentSegment();
		// A tolerance of 0.001 stops near-equal values from re-hard-coding. A parent height of 100
		// with a new length of 100.0005 causes no change.
		if (parentSegment != null && !MathUtilities.isSameFloat(newLength, parentSegment.getHeight(), 0.001f)){
			// A height the user has hard-coded is never overridden; only then are both the parent
			// height and this x dimension updated together.
			if (parentSegment.getHeightHardCodeMode() != HardCodeMode.userHardCode){
				parentSegment.systemHardCodeHeight(newLength);
				setXDimension(newLength);
			}
		}
	}

	public String getBaseSegmentLengthKeyAttributeName(){
		return "CoreSegment_Length_Key";
	}
	
	public String getF2CSegmentLengthKeyAttributeName(){
		return "F2C_Segment_Length_Key";
	}

	public Attribute getDesiredBaseSegmentLengthAttribute(){
		Attribute attbute = this.getAttributeObject(this.getBaseSegmentLengthKeyAttributeName());
		Attribute desiredLengthAtb = null;

		if (attbute != null){
			// The key attribute's value is itself an attribute name; the second lookup returns the
			// attribute that holds the standard lengths, or null if either lookup misses.
			String desiredLengthKey = attbute.getValueAsString();
			desiredLengthAtb = this.getAttributeObject(desiredLengthKey);
		}

		return desiredLengthAtb;
	}
	
	/**
	 * get an attribute object contains a list of values indicating
	 * the height of F2C segment should be
	 * @return
	 */
	public Attribute getDesiredF2CSegmentLengthAttribute(){
		Attribute attbute = this.getAttributeObject(this.getF2CSegmentLengthKeyAttributeName());
		Attribute desiredLengthAtb = null;

		if (attbute != null){
			String desiredLengthKey = attbute.getValueAsString();
			desiredLengthAtb = this.getAttributeObject(desiredLengthKey);
		}

		return desiredLengthAtb;
	}

	public float[] getSortedStandardBaseSegmentSizeArray(){
		return this.getSortedFloatValueArrayFromAttributeProxy(this.getDesiredBaseSegmentLengthAttribute());
	}
	
	/**
	 * get an array of values indicating a list of the length
	 * should be for this F2C segment
	 * @return
	 */
	public float[] getSortedStandardF2CSegmentSizeArray(){
		return this.getSortedFloatValueArrayFromAttributeProxy(this.getDesiredF2CSegmentLengthAttribute());
	}

	public float getDesiredBaseSegmentLength(){
		// Resolves the same two-step key, then parses. Unlike the F2C variant it has no guard or
		// catch, so a missing or non-numeric value makes the parse fail and the error reaches the
		// caller.
		return Float.parseFloat(getAttributeValueAsString(getAttributeValueAsString(getBaseSegmentLengthKeyAttributeName())));
	}
	
	public float getDesiredF2CSegmentLength(){
		try{
			// Returns 0 when the named attribute is absent. Any exception during lookup or parse
			// is printed, and the method also returns 0.
			if(!containsAttributeKey(this.getAttributeValueAsString(this.getF2CSegmentLengthKeyAttributeName()))){
				return 0f;
			}
			
			return Float.parseFloat(getAttributeValueAsString(getAttributeValueAsString(getF2CSegmentLengthKeyAttributeName())));
		}catch(Exception e){
			System.out.println("Automatically Generated Exception Log(BasicPanelSubILine.java,441)[" + e.getClass() + "]: " + e.getMessage());
			e.printStackTrace();
		}
		
		return 0f;
	}

	public float getClosestStandardBaseSegmentLength(final float inputLength){
		float[] sortedStandardBaseSegmentSizeArray = this.getSortedStandardBaseSegmentSizeArray();
		
		// With no standard sizes this logs to stderr and returns 0; otherwise FloatUtility picks
		// the entry nearest to inputLength.
		if(sortedStandardBaseSegmentSizeArray == null || sortedStandardBaseSegmentSizeArray.length == 0){
			System.err.println("Error: cannot get StandardBaseSegmentSizeArray");
			return 0;
		}
		
		return FloatUtility.getClosestFloatValueFromArray(inputLength, sortedStandardBaseSegmentSizeArray);
	}
	
	public float getClosestStandardF2CSegmentLength(float inputLength){
		float[] sortedStandardF2CSegmentSizeArray = this.getSortedStandardF2CSegmentSizeArray();
		
		// Same as the base variant, but an empty or missing F2C list returns 0 without logging.
		if(sortedStandardF2CSegmentSizeArray == null || sortedStandardF2CSegmentSizeArray.length == 0){
			return 0;
		}
		
		return FloatUtility.getClosestFloatValueFromArray(inputLength, sortedStandardF2CSegmentSizeArray);
	}

	@Override
	protected boolean shouldDraw2D(){
		return false;
	}

	public PanelSegmentInterface getBaseSegment(){
		PanelSegmentInterface baseSegmentInterface = null;
		
		Vector<? extends PanelSegmentInterface> segments = this.getSegments();
		// Returns the first base segment in child order, or null if none is marked base.
		for(PanelSegmentInterface segInf : segments){
			if(segInf instanceof PanelSegmentInterface){
				PanelSegmentInterface panelSegmentInf = segInf;
				
				if(panelSegmentInf.isBaseSegment()){
					baseSegmentInterface = segInf;
					break;
				}
			}
		}
		
		return baseSegmentInterface;
	}

	public PanelSegmentInterface getStackingSegment(){
		PanelSegmentInterface topSegmentInterface = null;
		
		Vector<? extends PanelSegmentInterface> segments = this.getSegments();
		// Returns the first non-base segment in child order. This may be an F2C segment, because
		// only the base flag is checked.
		for(PanelSegmentInterface segInf : segments){
			if(segInf instanceof PanelSegmentInterface){
				PanelSegmentInterface panelSegmentInf = segInf;
				
				if(!panelSegmentInf.isBaseSegment()){
					topSegmentInterface = segInf;
					break;
				}
			}
		}
		
		return topSegmentInterface;
	}
	
	public Collection<TransformableEntity> getItemsToSelect(){
		Vector<TransformableEntity> itemsToSelect = new Vector<TransformableEntity>();
		return itemsToSelect;
	}
	
	public SegmentBase getNewSegmentForSubILineSolve(final Float pos){
		return getNewSegmentForSubILineSolve(pos, null);
	}

	public SegmentBase getNewSegmentForSubILineSolve(final Float pos, String typeIndicator){
		BasicPanelSegment newSegment = null;
		Segment segment = getParentSegment();
		if (segment != null){
			try{
				// The parent must be a BasicSegment for the cast. A ClassCastException or any
				// failure in cloning is logged, and the method falls back to a freshly created
				// segment.
				BasicSegment firstChildSegment = (BasicSegment) segment;
				BasicPanelSegment segInBucket = firstChildSegment.getBestPanelSegmentForClone(pos, typeIndicator);
				if (segInBucket != null){
					// A segment cloned from the bucket is returned as is; typeIndicator is set
					// here only on the fallback segment below.
					newSegment = (BasicPanelSegment) segInBucket.frameClone(this);
					return newSegment;
				}
			}catch (Exception e){
				System.out.println("Automatically Generated Exception Log(BasicPanelSubILine.java,533)[" + e.getClass() + "]: " + e.getMessage());
				logger.error("getNewSegmentForSubILineSolve got exception:" + e);
			}
		}
		newSegment = (BasicPanelSegment) createNewSegmentForSubILineSolve();

		newSegment.setTypeIndicator(typeIndicator);

		return newSegment;

	}

	public SubILineBucketManager getBucketManager(){
		BucketGroup bg = this.getBucketGroup();

		if (bg != null){
			// A new manager wraps the shared bucket group on each call, so managers hold no state
			// of their own beyond that group.
			return new PanelSubILineBucketManager(this, bg);
		}

		return null;
	}
	
	/**
	 * check all children panel segment, if it is baseSegment, put
	 * its length in baseLength. Otherwise, put its length into the
	 * stackingLens vector
	 */
	public PanelSegmentLensRecord getExpectedPanelSegmentLensRecord(){
		float baseLength = 0f;
		Vector<Float> stackingLengths = new Vector<Float>();
		
		//rebuild the vector in order of its position in the SubILine
		Vector<Float> f2cLengths = new Vector<Float>();
		Map<Float, PanelSegmentInterface> segmentMap = getSegmentMap();
		// TreeMap keys iterate in ascending x, so the stacking and F2C length lists follow
		// position from start to end. If several base segments exist, the last one by x sets
		// baseLength.
		Set<Float> positions = segmentMap.keySet();
		for(Float position : positions){
			PanelSegmentInterface segment = segmentMap.get(position);
			
			if(segment.isBaseSegment()){
				baseLength = segment.getDesiredSegmentLength();
			}else if (segment.isF2CSegment()){
				f2cLengths.add(segment.getDesiredSegmentLength());
			}else{
				stackingLengths.add(segment.getDesiredSegmentLength());
			}
		}
		
		return new PanelSegmentLensRecord(baseLength, stackingLengths, f2cLengths);
	}

	public PanelSegmentsModificationRecord getSegmentLensModificationRecord(){
		boolean isBaseLenModified = false;
		Vector<Boolean> stackingLenModifiedList = new Vector<Boolean>();
		Vector<Boolean> f2cLenModifiedList = new Vector<Boolean>();

		//rebuild the vector in order of its position in the SubILine
		Map<Float, PanelSegmentInterface> segmentMap = getSegmentMap();
		Set<Float> positions = segmentMap.keySet();
		for(Float position : positions){
			PanelSegmentInterface segment = segmentMap.get(position);
			// Same ascending-x walk as getExpectedPanelSegmentLensRecord, so flags line up index
			// by index with that record's length lists.
			if(segment.isBaseSegment()){
				isBaseLenModified = segment.isLastestHeightModified();
			}else if (segment.isF2CSegment()){
				f2cLenModifiedList.add(segment.isLastestHeightModified());
			}else{
				stackingLenModifiedList.add(segment.isLastestHeightModified());
			}
		}

		return new PanelSegmentsModificationRecord(isBaseLenModified, stackingLenModifiedList, f2cLenModifiedList);
	}
	
	/**
	 * get all PanelSegment of this subILine
	 * put it into a Map with a key of its x position
	 * in SubILine
	 * @return
	 */
	public Map<Float, PanelSegmentInterface> getSegmentMap(){
		// Keyed by base point x. Two segments at the same x collapse to one entry, with the later
		// child overwriting the earlier, so map-based records can hold fewer entries than
		// getSegments.
		Map<Float, PanelSegmentInterface> segmentMap = new TreeMap<Float, PanelSegmentInterface>();
		
		Iterator<?> iter = children.iterator();
		while(iter.hasNext()){
			Object obj = iter.next();
			if(obj instanceof PanelSegmentInterface){
				PanelSegmentInterface segment = (PanelSegmentInterface)obj;
				Float position = segment.getBasePoint3f().x;
				segmentMap.put(position, segment);
			}
		}
		
		return segmentMap;
	}
	
	public void clearSegmentHeightModifiedMark(){
		Vector<? extends PanelSegmentInterface> segments = this.getSegments();
		for(PanelSegmentInterface segment : segments){
			// Resets every panel segment's flag; solve calls this after the base solve so the next
			// pass starts clean.
			segment.markLastestHeightModified(false);
		}
	}
	
	/**
	 * get the segment whose position x is nearest
	 * to parameter startPos
	 * @param startPos
	 * @return
	 */
	public PanelSegmentInterface getBestMatchSegment(float startPos, String segmentType){
		// A null type matches all panel segments. The nearest base x wins and ties keep the
		// earlier child. For startPos 30 and segments at 0, 24 and 40, the one at 24 (distance 6)
		// is chosen. With no match the result is null.
		Vector<PanelSegmentInterface> segments = this.getSegmentsByType(segmentType);
		
		PanelSegmentInterface result = null;
		
		Iterator<PanelSegmentInterface> iter = segments.iterator();
		while(iter.hasNext()){
			PanelSegmentInterface segment = iter.next();
			
			if(result == null){
				result = segment;
			}else{
				float currDistance = Math.abs(segment.getBasePoint3f().x - startPos);
				
				float preDistance = Math.abs(result.getBasePoint3f().x - startPos);
				
				if(currDistance < preDistance){
					result = segment;
					
					continue;
				}				
			}
		}
		
		return result;
	}
	
	private Vector<PanelSegmentInterface> getSegmentsByType(String type){
		Vector<PanelSegmentInterface> result = new Vector<PanelSegmentInterface>();
		
		Iterator<?> iter = children.iterator();
		while(iter.hasNext()){
			Object obj = iter.next();
			if(obj instanceof PanelSegmentInterface){
				PanelSegmentInterface segment = (PanelSegmentInterface)obj;
				// Null means no filter; otherwise the segment's type indicator must equal type
				// exactly.
				if(type == null || type.equals(segment.getTypeIndicator())){
					result.add(segment);
				}
			}
		}
		
		return result;
	}
	
	// keeps the subILine length in line with the sum of its panel segment lengths
	@SuppressWarnings("rawtypes")
	protected void checkLength(){
		// Only PanelSegmentInterface children count. If they total 40 + 20 = 60 while this length
		// is 55, modifyLength(60) runs, which may still change nothing if the parent height is
		// user hard-coded.
		float len = 0;
		Iterator iter = this.getChildren();
		while(iter.hasNext()){
			Object obj = iter.next();
			if(obj instanceof PanelSegmentInterface){
				TransformableInterface segment = (TransformableInterface)obj;
				len += segment.getLength();
			}
		}
		if (!MathUtilities.isSameFloat(len, this.getLength(), 0.001f)){
			modifyLength(len);
		}
	}
	
	/**
	 * check the standard length of all panel segment.
	 * If it is a stacking segment, return "Stacking", or
	 * else return "F2C"
	 * @param startPos
	 * @param length
	 * @return
	 */
	public String guessStackingPanelSegmentType(float startPos, float length){
		// Checks run in order. With no F2C sizes the answer is always Stacking, and a match in the
		// standard list wins even when the F2C list also holds the length. For standard sizes [30,
		// 60] and F2C sizes [45], a length of 45 gives F2C and 30 gives Stacking.
		float[] sortedStandardSegmentSizeArray = this.getSortedStandardSegmentSizeArray();
		float[] sortedF2cOnlySegmentSizeArray = this.getSortedStandardF2CSegmentSizeArray();

		if(sortedF2cOnlySegmentSizeArray == null || sortedF2cOnlySegmentSizeArray.length == 0){
			return "Stacking";
		}
		
		if(sortedStandardSegmentSizeArray != null){
			for(int i = 0; i < sortedStandardSegmentSizeArray.length; i++){
				// Equality uses a 0.001 tolerance, the same as length checks elsewhere in this
				// class.
				if(MathUtilities.isSameFloat(length, sortedStandardSegmentSizeArray[i], 0.001f)){
					return "Stacking";
				}
			}
		}
		
		if(sortedF2cOnlySegmentSizeArray != null){
			for(int i = 0; i < sortedF2cOnlySegmentSizeArray.length; i++){
				if(MathUtilities.isSameFloat(length, sortedF2cOnlySegmentSizeArray[i], 0.001f)){
					return "F2C";
				}
			}
		}
		
		//only return Stacking if length does not be found in list 
		//F2C and Stacking.
		return "Stacking";
	}

	public PanelSegmentLensRecordValidatorInterface getPanelSegmentLensRecordValidator(){
		// A new validator bound to this sub-line is built on each call.
		return new GeneralPanelSegmentLensRecordValidator(this);
	}

	public PanelSegmentLensRecordComparatorInterface getPanelSegmentLensRecordComparator(){
		return new GeneralPanelSegmentLensRecordComparator(this);
	}

	public int getMaxStackNumber(){
		return maxStackNumber;
	}

	public float getMaxStackHeight(){
		return maxStackHeight;
	}
	
	/**
	 * get panel style from Base Segment
	 * @return panel style if exists, null for no panel exists
	 */
	public String getPanelStyleFromBase(){
		// Matches on type indicator "Base" rather than isBaseSegment, takes the first such child,
		// and returns null when there is no such segment or it has no panel.
		Vector<? extends PanelSegmentInterface> segments = getSegmentsByType("Base");
		
		if(segments.size() > 0){
			PanelSegmentInterface segment = segments.elementAt(0);
			PanelInterface panel = segment.getChildPanel();
			
			if(panel != null){
				return panel.getAttributeValueAsString("PanelType_Indicator");
			}
		}
		
		return null;
	}

	@Override
	public boolean isSelectionVisible(){
		return false;
	}
	
	public String getToolTip(Point3f clickPoint){
		return "";
	}
	
	public PanelSegmentInterface getTopPositionSegment(){
		PanelSegmentInterface topPostionSegment = null;
		
		Iterator iter = this.getChildren();
		while(iter.hasNext()){
			EntityObject entity = (EntityObject)iter.next();
			
			if(entity instanceof PanelSegmentInterface){
				// Keeps the child with the largest base x, and ties keep the first. The cast
				// assumes every panel segment child is a BasicPanelSegment.
				if(topPostionSegment == null || topPostionSegment.getBasePoint3f().x < ((BasicPanelSegment)entity).getBasePoint3f().x){
					topPostionSegment = (BasicPanelSegment)entity;
				}
			}
		}
		
		return topPostionSegment;
	}
	
	public boolean hasRackmountModule(){
		return false;
	}
	
	public boolean hasRackmountModuleExcept6U(){
		return false;
	}
	
	public Vector<TileInterface> getAllTiles(int levelPos){
		Vector<TileInterface> result = new Vector<TileInterface>();
		
		Vector<? extends PanelSegmentInterface> segments = this.getSegments();
		Iterator<? extends PanelSegmentInterface> iter = segments.iterator();
		while(iter.hasNext()){
			PanelSegmentInterface segment = (PanelSegmentInterface)iter.next();
			result.addAll(segment.getAllTiles(levelPos));
		}
		
		return result;
	}
	
	public PanelInterface getChildPanelAt(float x){
		Vector<? extends PanelSegmentInterface> segments = this.getSegments();
		Iterator<? extends PanelSegmentInterface> iter = segments.iterator();
		while(iter.hasNext()){
			PanelSegmentInterface segment = (PanelSegmentInterface)iter.next();
			// Each segment covers a half-open range from its base x up to base x plus width. For a
			// segment at 0 with width 40, x = 40 falls to the next segment.
			if (segment.getBasePoint3f().x <= x && segment.getBasePoint3f().x + segment.getXDimension() > x){
				return segment.getChildPanel();
			}
		}
		
		return null;
	}

	public float getTopCapAdjustValue(){
		float capTopAdjValue = 0f;

		PanelSegmentInterface baseSegment = getBaseSegment();
		if (baseSegment != null){
			// The base segment's cap adjustment applies only when it is the sole panel segment;
			// any stacked segment makes the value 0.
			if (getSegments().size() <= 1){
				capTopAdjValue = baseSegment.getTopCapAdjustValue();
			}
		}

		return capTopAdjValue;
	}

	public TransformableEntity getEntityForBucketSpaceConversion(){
		return this;
	}
	
	public boolean isSlotAligned() {
		return true;
	}
	
	@Override
	public void handleWarnings(){
		super.handleWarnings();
		// The required warning is added after the inherited warnings have been handled.
		WarningReason0372.addRequiredWarning(this);
	}

	/**
	 * Convenience method to get the panels on this subILine which are not on the BaseSegment.
	 *
	 * @return The list of children panels that are not on the BaseSegment.
	 */
	public List<PanelInterface> getStackingPanels(){
		final List<PanelInterface> panels = new ArrayList<PanelInterface>();
		for(final PanelSegmentInterface segment : this.getSegments()){
			// Everything except the base segment is included, so F2C segments' panels are
			// collected too.
			if(!segment.isBaseSegment()){
				panels.add(segment.getChildPanel());
			}
		}
		return panels;
	}
}
