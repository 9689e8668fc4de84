/*
 * Models a top cap that sits on a panel or frame and sets its own length, position, indicator
 * attributes and resize grips. calculateDimensions takes the length from the parent frame's width.
 * When multi-panel spanning is enabled, getTransactionShelfWidth replaces that length by walking
 * adjacent segments of the same height. calculateLocalSpace then lifts the cap to the segment or
 * sub-ILine top height. It also slides the cap to the panel's far end when it spans backwards. The
 * spanToStart flag drives that direction, the grip placement and the segment walk. It is copied
 * into clones, saved to XML and toggled by reverseSpanDirection.
 */
package net.dalmedex.icecore.basemodule.baseclasses.panels;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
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
import net.lanmerex.icebox.canvas2d.Ice2DElevationNode;
import net.lanmerex.icebox.canvas2d.Ice2DImageNode;
import net.lanmerex.icebox.canvas2d.Ice2DNode;
import net.lanmerex.icelib.main.ElevationEntity;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.ui.attribute.explorer.tree.entity.AttributeExplorerEntityObjectWrapper;
import net.lanmerex.icelib.ui.attribute.explorer.utility.AttributeExplorerMode;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.MeasurementUtility;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.utilities.SelectionUtilities;
import net.lanmerex.xmlFiles.XMLWriter;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icecore.basemodule.baseclasses.BasicSegment;
import net.dalmedex.icecore.basemodule.baseclasses.BasicSubILine;
import net.dalmedex.icecore.basemodule.baseclasses.grips.AttributeGripPoint;
import net.dalmedex.icecore.basemodule.baseclasses.grips.BasicAttributeGrip;
import net.dalmedex.icecore.basemodule.baseclasses.grips.BasicAttributeGrippable;
import net.dalmedex.icecore.basemodule.baseclasses.grips.RelativeAttributeGrip;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.IndicatorUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.SelectionGroup;
import net.dalmedex.icecore.basemodule.interfaces.GeneralIntersectionInterface;
import net.dalmedex.icecore.basemodule.interfaces.ILineInterface;
import net.dalmedex.icecore.basemodule.interfaces.Segment;
import net.dalmedex.icecore.basemodule.interfaces.panels.FrameInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.PanelInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.PanelSegmentInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.PanelSubILineInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.TopCapInterface;

import org.xith3d.scenegraph.Group;

/**
 * In the base class spanning and span posts are off, so the width grips, segment walk and post
 * list only come into play in subclasses that override the protected hooks below.
 */
@SuppressWarnings("unchecked") public class BasicTopCap

extends BasicSurroundingExtrusion

implements TopCapInterface,BasicAttributeGrippable{

	/**
	 * Both grips exist only when allowSpanMultiplePanels() is true at construction time; otherwise
	 * they stay null, which is why setSelected checks for null and the other grip methods check
	 * the same hook first.
	 */
	protected BasicAttributeGrip leftWidthGrip;
	protected BasicAttributeGrip rightWidthGrip;
	/**
	 * False spans toward the segment end and true toward its start; it selects the
	 * adjacent-segment direction, which end the visible grip sits on, and how grip points are
	 * measured.
	 */
	private boolean spanToStart = false;

	/**
	 * setupGripPainters runs inside the constructor, so an override of allowSpanMultiplePanels
	 * must give its answer without relying on subclass fields that are not yet initialised.
	 */
	public BasicTopCap(String id, TypeObject type, OptionObject option) {
		super(id, type, option);
		setupGripPainters();
	}
	
	/**
	 * Only spanToStart needs copying here; the grips are not copied because the clone's own
	 * constructor has already built fresh ones.
	 */
	public BasicTopCap buildClone(BasicTopCap copy) {
		super.buildClone(copy);
		copy.spanToStart = spanToStart;
		
		return copy;
	}
	
	@Override
	public Object clone(){		
		BasicTopCap object = new BasicTopCap(getId(), currentType,currentOption);
		return buildClone(object);
	}
	
	public EntityObject frameClone(EntityObject parent){
		BasicTopCap object = new BasicTopCap(getId(), currentType,currentOption);
		return buildFrameClone(object,parent);
	}
	
	/**
	 * Frame cloning keeps the span direction just as buildClone does, so a copied cap spans the
	 * same way in its new parent.
	 */
	public EntityObject buildFrameClone(BasicTopCap copy, EntityObject parent){
		super.buildFrameClone(copy,parent);
		
		copy.spanToStart = spanToStart;
		return copy;
	}
	
	@Override
	protected boolean shouldDrawCadPlan() {
		return false;
	}

	/**
	 * Looks for the nearest BasicFrame ancestor first. Failing that, it takes the first BasicFrame
	 * found under the enclosing panel. It returns null when neither search yields a
	 * FrameInterface.
	 */
	public FrameInterface getParentFrame() {
		EntityObject parentEntity = getParent(BasicFrame.class);
		if (parentEntity != null && parentEntity instanceof FrameInterface) {
			return (FrameInterface) parentEntity;
		}
		parentEntity = getParent(BasicPanel.class);
		if (parentEntity != null && parentEntity instanceof PanelInterface) {
			List<BasicFrame> children = parentEntity.getChildrenByClass(BasicFrame.class,true,true);
			if (children!=null && children.size()>0){
				parentEntity= children.get(0);
			}
			if (parentEntity != null && parentEntity instanceof FrameInterface) {
				return (FrameInterface) parentEntity;		
			}
		}
		return null;
	}

	/**
	 * Accepts any parent, so placement is never rejected at this level.
	 */
	protected boolean hasValidParent() {

		return true;
	}
	@Override
	public String errorMessageForParentValidation() {
		return "Top Cap/Counter worksurface can only be placed on top of Panel.";
	}
	
	/**
	 * Without a cut-solution parent, the indicators are refreshed first so that option handling in
	 * super sees the current length. Under a cut solution it only handles the catalog part, and
	 * only when eager; otherwise it does nothing.
	 */
	public void modifyCurrentOption() {
		if(!hasCutSolutionParent()){
			validateIndicators();
			
			super.modifyCurrentOption();
		}else if (isEagerSolution()) {
			handleCatalogPart();
		}

	}
	/**
	 * calculateDimensions must run first so the indicator reflects the fresh length; the cast adds
	 * 0.5 and truncates, so 47.6 is written as "48". The style value is then copied from the frame
	 * attribute whose name is held in TopCapStyle_Key.
	 */
	protected void validateIndicators(){
		calculateDimensions();
		applyChangesForAttribute("Panel_Width_Indicator",(int)(getZDimension()+0.5f)+"");
		FrameInterface frame = getParentFrame();
		if(frame!=null){
			String key  = getAttributeValueAsString("TopCapStyle_Key");
			if(key!=null){
				Attribute attribute = frame.getAttributeObject(key);
				if(attribute!=null){
					String value = attribute.getValueAsString();
					modifyAttributeValue(key, value);
				}
				
			}
		}
	}
	/**
	 * The base point keeps its computed x and z unless the cap must be right-aligned on the panel.
	 * The height is taken from the sub-ILine's X dimension plus its top cap adjustment, or else
	 * from the panel segment height plus its adjustment. Without a panel segment, the base point's
	 * own y is kept.
	 */
	public void calculateLocalSpace() {
		super.calculateLocalSpace();
		
	Point3f point = getBasePoint3f();
			float height = point.y;
			float width = point.x;
			PanelInterface panel = getParentPanel();
			
			if(panel!=null){
				Segment segment = getParent(Segment.class);
				// Right-aligns the cap when it spans toward the start on an unflipped segment, or
				// when it is a span cap on a flipped one; for a 48 wide panel and a 30 long cap, x
				// becomes 18.
				if ((spanToStart && segment != null && !segment.isFlipped())  || (isSpanTopcap() && segment != null && segment.isFlipped())) {
					point.x = panel.getXDimension()-getZDimension();
				}
				PanelSegmentInterface pSegment = panel.getParentPanelSegment();
				
				if(pSegment!=null){
					PanelSubILineInterface subTop = pSegment.getParentPanelSubILine();
					if(subTop!=null)
						height = subTop.getXDimension() + subTop.getTopCapAdjustValue();
					else
						height = (pSegment.getHeight()+ pSegment.getTopCapAdjustValue());
				}
			}
			setBasePoint(point.x,height, point.z);
	}
	/**
	 * A cap counts as spanning when its length is not the same as the panel length per
	 * MathUtilities.isSameFloat with 2 as the tolerance argument; a 96 long cap on a 48 long panel
	 * spans, while 49 on 48 does not.
	 */
	protected boolean isSpanTopcap(){
		PanelInterface panel = getParent(PanelInterface.class);
		boolean spanTopcap = false;
		if(panel!=null){
			spanTopcap = !MathUtilities.isSameFloat(panel.getLength(),getZDimension(), 2f);
		}
		return spanTopcap;
	}
	
	public void setupNamedPoints() {
		super.setupNamedPoints();
		addNamedPoint("SVG_IP", new Point3f());
		addNamedPoint("ASE_IP", new Point3f());
		addNamedPoint("TransEnd", new Point3f());
		addNamedPoint("TP1", new Point3f());
		addNamedPoint("TP2", new Point3f());
		addNamedPoint("TP3", new Point3f());
		addNamedPoint("TP4", new Point3f());
		addNamedPoint("TPC", new Point3f(0,0,12));
	}

	/**
	 * TP1 to TP4 trace the footprint rectangle at y 0, at plus or minus half the X dimension and
	 * at z 0 or the full length. TPC stays at its set-up value of z 12 unless a parent frame
	 * exists, in which case it is centred on half the frame width.
	 */
	protected void calculateNamedPoints() {
		super.calculateNamedPoints();
		getNamedPointLocal("SVG_IP").set(getXDimension() / 2, getYDimension() / 2, 0);
		getNamedPointLocal("ASE_IP").set(getXDimension() / 2, getYDimension() / 2, 0);
		getNamedPointLocal("TransEnd").set(0, 0, getZDimension());

		getNamedPointLocal("TP1").set(getXDimension() / 2, 0, 0);
		getNamedPointLocal("TP2").set(getXDimension() / 2, 0, getZDimension());
		getNamedPointLocal("TP3").set(-getXDimension() / 2, 0, getZDimension());
		getNamedPointLocal("TP4").set(-getXDimension() / 2, 0, 0);
		FrameInterface frame = getParentFrame();
		if(frame!=null){
			getNamedPointLocal("TPC").set(0, 0, frame.getXDimension()/2);
		}

	}

	protected void setupNamedScales() {
		addNamedScale("ASE_length_scale", new Vector3f(1, 1, 1));
	}

	/**
	 * Stretches only Z by the current length, so geometry modelled at unit length matches the cap.
	 */
	protected void calculateNamedScales() {
		getNamedScaleLocal("ASE_length_scale").set(1, 1, getZDimension());
	}

	protected boolean shouldDrawSelectionCube() {

		return true;
	}

	/**
	 * When y is false and the cap is in an elevation view, selection scrolls through the cap
	 * alone, then its parent ILine, then groups of overlapping non-suppressed entities that were
	 * built without repeating entities from the first two groups. Every other case falls back to
	 * super.
	 */
	public void handleSelect(boolean y, boolean preserve, boolean recurse) {
		ElevationEntity el = getElevation();
		ILineInterface ilp = getMyParentILine();
		if(!y && el!=null){
		

			
			SelectionGroup[]groups = new SelectionGroup[2];
			
			SelectionGroup topCapGroup = SelectionGroup.createGroup("TopCap", this);
			groups[0]=topCapGroup;
			SelectionGroup panelMergeGroup = SelectionGroup.createGroup("ILine", (TransformableEntity) ilp);
			groups[1]=panelMergeGroup;
			
			SelectionGroup[] additionalGroups2d = SelectionGroup.createGroupsWithNoDuplicateEntities("AutoGeneratedGroups", getOverlappingNonSuppressedEntities(), groups);
			
			SelectionUtilities.scrollSelect(getSolution(), el, y,SelectionGroup.mergeArrays(groups,additionalGroups2d));
			
			
		}else {
			super.handleSelect(y, preserve, recurse);
		}
	}
	
	/**
	 * Climbs the 2D node parents from imageNode until an Ice2DElevationNode is reached. As a side
	 * effect it applies this cap's selectedColor to that elevation. It returns null when there is
	 * no image node or no elevation ancestor.
	 */
	public ElevationEntity getElevation(){
		ElevationEntity el = null;
		if(imageNode!=null){
		Ice2DNode node = (Ice2DNode)imageNode.getParent(); 
		
			while(!(node instanceof Ice2DElevationNode)&& node!=null){
				node = (Ice2DNode)node.getParent();
				
			}
		if(node!=null){
			if(node.getEntity() instanceof ElevationEntity){
				el = (ElevationEntity)node.getEntity();
				el.setSelectedColor(selectedColor);
			}
		}
		}
		return el;
	}


	public boolean stripTheChildren() {
		return true;
	}

	/**
	 * A 2D drag of the cap is turned into a drag of its parent ILine by moving the selection
	 * there; with no ILine ancestor nothing changes.
	 */
	public void handle2DDragStart() {

		if (getMyParentILine() != null) {

			getMyParentILine().setSelected(true);
			this.setSelected(false);
		}

	}

	/**
	 * Walks the whole parent chain, so the ILine can be any number of levels up; null when none
	 * exists.
	 */
	public ILineInterface getMyParentILine() {
		EntityObject parentEntity = getParentEntity();
		while (parentEntity != null) {
			if (parentEntity instanceof ILineInterface)
				return (ILineInterface) parentEntity;
			parentEntity = parentEntity.getParentEntity();
		}
		return null;
	}

	/**
	 * Builds two image nodes from the world matrix. The real elevation image sits at the origin,
	 * and a blank ARGB image of the same size is shifted by the length along X. The blank image is
	 * cached in the container under "DummyTopCap", so every cap drawn into that container shares
	 * one image.
	 */
	protected void drawSideB(Ice2DContainer nodeContainer) {
		//this draws the dummy as well
		Matrix4f m = new Matrix4f();
		m.setIdentity();
		m.setTranslation(new Vector3f(0, 0, 0));
		m.mul(getEntWorldSpaceMatrix());
		sideBImageNode = new Ice2DImageNode(getElevationImageLayerName(), this, m, elevationImage);
		m = new Matrix4f();
		m.setIdentity();
		m.setTranslation(new Vector3f(getZDimension(), 0, 0));
		m.mul(getEntWorldSpaceMatrix());
		BufferedImage img = nodeContainer.getBufferedImage("DummyTopCap");
		if (img == null) {
			img = new BufferedImage(elevationImage.getWidth(), elevationImage.getHeight(), BufferedImage.TYPE_INT_ARGB);
				nodeContainer.addBufferedImage("DummyTopCap", img);
		}
		nodeContainer.add(new Ice2DImageNode(getElevationImageLayerName(), this, m, img));
		nodeContainer.add(sideBImageNode);
		
		
 		if (shouldDrawSelectionCube()) {
			drawSideBSelectionCube(nodeContainer);

		}
	}

	public String getDefaultLayerName() {
		return "Topcap";
	}

	
	public void addToCutSolution(Vector cutList, Vector geomList, Solution s, boolean includeTopCaps) {
		//don't bother the cutlist for top caps.. this is for intersection support
	}

	public boolean contributeGeomCenter() {
		return false;
	}

	/**
	 * Only the generic "Other" category is replaced; any more specific category from super is
	 * kept.
	 */
	public String getAttributeExplorerCategory(){
		String cat = super.getAttributeExplorerCategory();
		if("Other".equals(cat)){
			cat ="Top Cap" ;
		}
		return cat;
	}
	/**
	 * A preconfigured parent panel supplies the extra attributes and the frame is then skipped, so
	 * at most one of the two contributes.
	 */
	protected void addAdditionalAttributes(HashMap<Long,EntityObject>map ,Collection<AttributeExplorerEntityObjectWrapper>attList,AttributeExplorerMode.AE_MODES mode){
		super.addAdditionalAttributes(map,attList,mode);
		if(alsoCheckPanelOrFrame()){
			boolean bypass = false;
			BasicPanel panel = getParent(BasicPanel.class);
			if(panel!=null && panel.isPreconfigured()){
				attList.addAll(panel.contributeToAttributeExplorer(map,mode));
				bypass = true;
			}
			if(!bypass){
				BasicFrame frame = getParent(BasicFrame.class);
				if(frame!=null){
					attList.addAll(frame.contributeToAttributeExplorer(map,mode));
				}
			}
			
		}
		
	}
	protected boolean alsoCheckPanelOrFrame(){
		return true;
	}
	public String getPropertyEditorCategoryDefault(){
		return "Top Cap";
	}
	
	/**
	 * With no segment it returns the current length. With no Transaction_Shelf_Width attribute it
	 * returns the segment's available width. A non-numeric attribute value throws
	 * NumberFormatException.
	 */
	public float getTransactionShelfWidth() {
		float shelfWidthPerPanel = 0;
		//First check if the user changed the width for the shelf, if so use the user defined width
		Segment segment = getParentSegment();
		if(segment == null) return getZDimension();
		float dimension = segment.getAvailableExpandedShelfWidth();
		shelfWidthPerPanel = dimension;
		Attribute a = getAttributeObject("Transaction_Shelf_Width");
		if(a!=null){
			float userWidth = Float.parseFloat(a.getValueAsString());
			// A requested width at or below the available width (within 0.5) simply gets the
			// available width.
			if(userWidth<dimension || MathUtilities.isSameFloat(userWidth,dimension,.5f)){
				return dimension;
			}else{
				float width = 0;
				int counter = 0;
				boolean firstValidTopCap = true;
				boolean spanPostEnable = false;
				
				float heightRef = segment.getHeight();
				// walk adjacent segments of the same height, accumulating their shelf widths
				while(segment != null && MathUtilities.isSameFloat(heightRef, segment.getHeight(), .001f)){
					counter++;
					dimension = segment.getAvailableExpandedShelfWidth();
					if(counter != 1)
						dimension -= getMidGap();
					width += dimension;					
					GeneralIntersectionInterface oneDIntersection = segment.getIntersectionForSegment(spanToStart);
					segment = segment.getAdjacentSegment(spanToStart);
					float pullBack = 0;
					// The first two-way intersection enables span-post mode and records its
					// pull-back. A later one stops the walk, returning the width if it fits the
					// max or dropping the last segment otherwise.
					if(segment != null && oneDIntersection != null && !oneDIntersection.isOneWayIntersection()){						
						if(!firstValidTopCap){
							if(width<getMaxShelfWidth()||MathUtilities.isSameFloat(width, getMaxShelfWidth(), .5f))
								return width;
							return width-dimension;
						}
						spanPostEnable = true;
						pullBack = oneDIntersection.getPullBack(segment.getRotation());
						
						// Without span posts, width stops at the first two-way intersection.
						if(!allowSpanPost())
							return width;
						
						if(segment != null && (userWidth - width) > segment.getAvailableExpandedShelfWidth()/2){
							width += (pullBack > 0 ? getSpanPostSize(): 0);
						}
					}
					firstValidTopCap = false;
					// In span-post mode at most two segments are joined.
					if(spanPostEnable && counter == 2){
						segment = null;
					}
					if(segment != null && (userWidth - width) > segment.getAvailableExpandedShelfWidth()/2){
						segment.setFrameWithoutTopcap();
					}else{
						// In span-post mode the width must match the post list exactly; otherwise
						// the last segment and any post allowance are removed when more than one
						// segment was joined.
						if(spanPostEnable){
							if(isValidTopcap(width))
								return width;
							if(counter>1)
								width = width-dimension-(pullBack > 0 ? getSpanPostSize(): 0);
							return width;
						}
						if(width<getMaxShelfWidth()||MathUtilities.isSameFloat(width, getMaxShelfWidth(), .5f))
							return width;
						return width-dimension;						
					}					
				}
			}
		}
		return shelfWidthPerPanel;
	}
	protected float getMidGap(){
		return 0;
	}
	protected float getMinShelfWidth(){
		return 20;
	}	
	protected float getMaxShelfWidth(){
		return 72;
	}
	/**
	 * The frame width sets the default length. When spanning is enabled, that length is
	 * overwritten by the walked shelf width, which is then written back to
	 * Transaction_Shelf_Width, rounded half-up.
	 */
	protected void calculateDimensions() {
		super.calculateDimensions();
		FrameInterface frame = getParentFrame();
		if(frame!=null){			
				setZDimension(frame.getXDimension());			
		}
		if(allowSpanMultiplePanels()){				
			this.setZDimension(getTransactionShelfWidth());	
			modifyAttributeValue("Transaction_Shelf_Width",(int)(getZDimension()+0.5f)+"");
		}
	}
	protected boolean allowSpanMultiplePanels(){
		return false;
	}
	protected boolean allowSpanPost(){
		return false;
	}
	protected float getSpanPostSize(){
		return 3f;
	}
	protected float getMaxShelfWidthIncludePost(){
		return 75f;
	}
	protected float[] getTopcapSpanPostList(){
		return new float[]{};
	}
	/**
	 * True only for lengths up to getMaxShelfWidthIncludePost that equal a listed size within
	 * 0.001; with the base class's empty list it is always false.
	 */
	protected boolean isValidTopcap(float zdimension){
		boolean isValid = false;
		if(zdimension<=getMaxShelfWidthIncludePost()){
			float[] spanPostList = getTopcapSpanPostList();
			for(float value:spanPostList){
				if(MathUtilities.isSameFloat(value, zdimension, .001f))
					return true;
			}
		}
		return isValid;
	}
	public void setModified(boolean x) {
		super.setModified(x);
		// Marking the cap modified also marks the segment's intersections and sub-ILine; clearing
		// the flag does not propagate.
		if(x){//append the modify for it's relative parents.
			setIntersectionAndSubILineModifiedForTopCapPositionFrame();
		}
	}
	/**
	 * Only runs when the parent segment can specify a top cap position frame. It marks each
	 * intersection, its direct children and the enclosing BasicSubILine as modified, and skips any
	 * entity that is already modified.
	 */
	public void setIntersectionAndSubILineModifiedForTopCapPositionFrame(){
		BasicSegment segment = getParent(BasicSegment.class); 
		if(segment!=null&&segment.canSpecifyTopCapPositionFrame()){
			List<GeneralIntersectionInterface> intersectionList = segment.getIntersectionsForSegment();
			for(GeneralIntersectionInterface inter:intersectionList){
				if(!inter.isModified())inter.setModified(true);
				
				//for intersection 1D intersections.
				GeneralIntersectionInterface gInter = null;
				for(int i=0;i<inter.getChildCount();i++){
					EntityObject entity = inter.getChildEntityAt(i);
					if(entity!=null && !entity.isModified())entity.setModified(true);
				}
			}
			
			BasicSubILine subILine = segment.getParent(BasicSubILine.class);
			if(subILine!=null){
				if(!subILine.isModified()){
					subILine.setModified(true);
				}
			}
		}
	}
	public void afterSolve(Collection<EntityObject> finalCompleteList) {
		// updateGrips returns at once on a null grip, so this call leaves grip positions
		// unchanged.
		updateGrips(null);
		super.afterSolve(finalCompleteList);
	}
	
	/**
	 * Both width grips get one point per allowed Transaction_Shelf_Width value, each carrying a
	 * cloned attribute set to that value. The width is truncated, so "48.7" gives 48. Points are
	 * measured from z 0, or back from the far end when spanToStart: with length 72 a value of 48
	 * sits at z 24.
	 */
	public SortedSet<AttributeGripPoint> getAttributeMap(BasicAttributeGrip grip) {
		SortedSet<AttributeGripPoint> value = new TreeSet<AttributeGripPoint>();
		if(allowSpanMultiplePanels()){
			if(grip.equals(rightWidthGrip) || grip.equals(leftWidthGrip)) {
				String key = getWidthKey();
				Attribute rawAttribute = getAttributeObject(key);
				if(rawAttribute != null){
					Vector stackedOptions = getCurrentType().getPossibleOptionVector();
					Vector contributors= new Vector();
					Collection values=IndicatorUtilities.getPossibleAttributeValuesConsideringHigherPriorities(key, this, contributors,stackedOptions);
					for(Iterator iter = values.iterator(); iter.hasNext();){
						String possibleValue = (String) iter.next();
						//Create a clone of the attribute
						Attribute possibleAttribute = (Attribute)rawAttribute.clone();
						possibleAttribute.setCurrentValueAsString(possibleValue);
						int width = (int) Float.parseFloat(possibleValue);
						AttributeGripPoint afp = null;
						if(!spanToStart){
							afp = new AttributeGripPoint(new Point3f(0, getYDimension()/2, width),width, new Attribute[]{possibleAttribute});
						}else{
							afp = new AttributeGripPoint(new Point3f(0, getYDimension()/2, getZDimension()-width),width, new Attribute[]{possibleAttribute});
						}
						value.add(afp);
					}
				}
			}
		}
		return value;
	}
	private String getWidthKey(){
		return "Transaction_Shelf_Width";
	}
	/**
	 * Right grip first, then left; the list is empty when spanning is disabled.
	 */
	public List<BasicAttributeGrip> getGrips(){
		List<BasicAttributeGrip> list = new LinkedList<BasicAttributeGrip>();
		if(allowSpanMultiplePanels()){
			list.add(rightWidthGrip);
			list.add(leftWidthGrip);
		}
		return list;
	}
	public void setupGripPainters(){
		if(allowSpanMultiplePanels()){
			rightWidthGrip = new RelativeAttributeGrip(this,0);
			leftWidthGrip = new RelativeAttributeGrip(this,0);
		}
	}
	/**
	 * Each grip is drawn on its own end with its anchor on the opposite end, and it shows the
	 * formatted current length. Nothing happens when spanning is disabled or the grip is null.
	 */
	public void updateGrips(BasicAttributeGrip grip){
		if(!allowSpanMultiplePanels()){
			return;
		}
		if(grip==null){
			return;
		}
		Attribute raw = getAttributeObject(getWidthKey());
		if(raw!=null){
			AttributeGripPoint ap = new AttributeGripPoint(raw);
			ap.setDisplayValue(MeasurementUtility.parseUnitToString(getZDimension()));
			if(grip.equals(rightWidthGrip)){
				rightWidthGrip.updateGrip(ap);
				rightWidthGrip.setLocation(new Point3f(0, getYDimension()/2, getZDimension()));
				rightWidthGrip.setAnchorLocation(new Point3f(0, getYDimension()/2, 0));				
			}else if(grip.equals(leftWidthGrip)){
				leftWidthGrip.updateGrip(ap);
				leftWidthGrip.setLocation(new Point3f(0, getYDimension()/2, 0));
				leftWidthGrip.setAnchorLocation(new Point3f(0, getYDimension()/2, getZDimension()));
			}
		}
	}
	/**
	 * The dirty flag is read before super.draw3D runs. Only the grip on the free end is drawn: the
	 * right one when spanning toward the end, the left one otherwise.
	 */
	public void draw3D(Group parent, int recurseCurrent) {
		boolean dirty = isDirty(recurseCurrent);
		super.draw3D(parent, recurseCurrent);
		if(dirty){
			if(allowSpanMultiplePanels()){
					if(!spanToStart)rightWidthGrip.draw3D(parent, recurseCurrent);
				else leftWidthGrip.draw3D(parent, recurseCurrent);
			}
		}
	}
	public void destroy3D() {
		super.destroy3D();
		if(allowSpanMultiplePanels()){
			rightWidthGrip.destroy3D();
			leftWidthGrip.destroy3D();		
		}
	}
	
 	/**
 	 * Grips follow the cap's selection state, even when spanning is disabled and they are null.
 	 */
 	public void setSelected(boolean x, Solution s){
		super.setSelected(x,s);
		if(rightWidthGrip!=null)rightWidthGrip.setSelected(x);
		if(leftWidthGrip!=null)leftWidthGrip.setSelected(x);
	}
 	/**
 	 * Files without the element load as false, the direction used by new caps; the element name
 	 * must match the one written in writeXMLFields.
 	 */
 	protected void setFieldInfoFromXML(Node device, DefaultMutableTreeNode node, PersistentFileManager.FileReader reader) {
		super.setFieldInfoFromXML(device, node, reader);
		spanToStart = getBooleanValueFromXML("spanToStart", device, false);
	}
 	protected void writeXMLFields(XMLWriter writer, PersistentFileManager.FileWriter fileWriter) throws IOException {
		super.writeXMLFields(writer, fileWriter);		
		writer.writeTextElement("spanToStart",spanToStart+"");
	}

	/**
	 * Only flips the flag; length, position and grips change on the next dimension, space and grip
	 * update.
	 */
	@Override
	public void reverseSpanDirection() {
		spanToStart = !spanToStart;
	}
	public boolean isSpanToStart() {
		return spanToStart;
	}
	
}
