package net.dalmedex.icecore.basemodule.baseclasses.panels;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;
import net.lanmerex.icelib.main.AutoDimensionable;
import net.lanmerex.icelib.main.BoundingCube;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.InfoPaintable;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.undo.iceobjects.VectorWithUndo;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.Ray;
import net.lanmerex.xmlFiles.XmlFileUtilities;
import net.dalmedex.icebox.utilities.Element;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icebox.utilities.NodeList;
import net.dalmedex.icecore.basemodule.baseclasses.TransformableTriggerUser;
import net.dalmedex.icecore.basemodule.interfaces.Segment;
import net.dalmedex.icecore.basemodule.interfaces.Splitable;
import net.dalmedex.icecore.basemodule.interfaces.panels.ExtrusionGroupInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.InnerExtrusionSetInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.PanelChildrentInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.PanelInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.StickLineInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.TileGroupInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.TileInterface;

import org.apache.log4j.Logger;

public class BasicTile extends  TransformableTriggerUser implements TileInterface , Splitable , InfoPaintable , AutoDimensionable , PanelChildrentInterface {

	private static Logger logger = Logger.getLogger(BasicTile.class);

	private Vector<Point3f> corners = new Vector<Point3f>(4, 1);

	protected VectorWithUndo<StickLineInterface> edges = new VectorWithUndo<StickLineInterface>(4, 1);

	private BoundingCube elevationCube = new BoundingCube();

	private BoundingCube sideBSelectionCube;
	
	protected boolean heightExtendedTile = false;

	/**
	 * Four null slots are added first so setElementAt can fill by index. Any edge not read stays
	 * null.
	 */
	private Vector loadExtrusionVectorFromXML(Node node, DefaultMutableTreeNode rootCut){
		Vector retVector = new Vector(4, 1);
		for(int i=0;i<4;i++){
			retVector.add(null);
		}
		
		NodeList nodeList = ((Element) node).getElementsByTagName("edges");
		try{
			if (nodeList.getLength() > 0) {
				nodeList = nodeList.item(0).getChildNodes();
				Node valuesChildNode = null;
				int cornerCount = nodeList.getLength();
				// Edges are read only when there are exactly four children. Any other count leaves
				// all four entries null.
				if(cornerCount == 4){
					for (int i = 0; i < cornerCount; i++) {
						valuesChildNode = nodeList.item(i);
						retVector.setElementAt(BasicExtrusion.getReferenceToExtrusion(rootCut, 
								XmlFileUtilities.getBooleanValueFromXML("referenceExtrusionType", valuesChildNode, true),
								XmlFileUtilities.getIntValueFromXML("referenceExtrusionIndex", valuesChildNode, 0),
								XmlFileUtilities.getIntValueFromXML("referenceExtrusionSide", valuesChildNode, 0)
									), i);
					}
				}
			}
		}catch (Exception e) {
			// Exceptions are logged and the vector is returned as filled so far. Entries not yet
			// set stay null.
			System.out.println("Automatically Generated Exception Log(BasicTile.java,3008)[" + e.getClass() + "]: "
					+ e.getMessage());
			logger.error("Exception caught in Tile.loadExtrusionVectorFromXML():");
			e.printStackTrace();
		}
		return retVector;
	}

	/**
	 * A missing tag gives an empty vector. A child without a value becomes the origin point.
	 */
	private Vector loadPointVectorFromXML(Node node, DefaultMutableTreeNode rootCut, String tag){
		Vector retVector = new Vector(4, 1);
		NodeList nodeList = ((Element) node).getElementsByTagName(tag);
		if (nodeList.getLength() > 0) {
			nodeList = nodeList.item(0).getChildNodes();
			Node valuesChildNode = null;
			for (int i = 0; i < nodeList.getLength(); i++) {
				valuesChildNode = nodeList.item(i);
				retVector.add(XmlFileUtilities.getTuple3fValueFromXML("value", valuesChildNode, new Point3f(0, 0, 0)));
			}
		}
		return retVector;
	}

	protected void loadHeightExtendedFlag(Node node, DefaultMutableTreeNode rootCut){
		// Only "true", in any case, sets the flag. A missing or other value clears it.
		String sHeightExtendedTile = getStringValueFromXML("heightExtendedTile", node, "");
		if( "true".equalsIgnoreCase(sHeightExtendedTile)){
			heightExtendedTile = true;
		}	
		else{
			heightExtendedTile = false;
		}
	}
	
	public void horizontalSplit(int splitCount) {
		horizontalSplit(splitCount, false);
	}
	
	/*
	 * The createdByUser parameter indicates that the split is initiated by the user manually.
	 * The parent is always updated after the split.
	 */
	public void horizontalSplit(int splitCount, boolean createdByUser) {
		horizontalSplit(splitCount, null, null, null, true, createdByUser);
	}
	
	public void horizontalSplit(int splitCount, Point3f startPoint, Point3f endPoint, TypeObject iObject, boolean updateParent,boolean createdByUser) {
		
		// a height extended tile is not split; it is reverted
		// to a regular tile and the parent panel is solved again
		if(isHeightExtendedTile()){
			setHeightExtendedTile(false);
			PanelInterface panel = getParentPanel();
			panel.setResized(true);
			panel.setModified(true);
			panel.setChildrenModified(true);
			panel.solve();
			Segment segment = panel.getSegment();
			if(segment!=null){
				segment.solve();
			}
			return;
		}
		
		
		
		try {
			int startIndex = 0;
			// More than one split gives ratio values (type 0). A single split gives absolute
			// distances (type 1).
			int pointSwitch = splitCount > 1 ? 0 : 1;
			int selector = 0;
			// A given start or end point yields a one-element array, as does
			// calculateNextSplitPoint. The loop indexes these arrays up to splitCount, so
			// splitCount must not exceed their length.
			Point3f startPoints[];
			if (startPoint != null) {
				Point3f temp[] = { startPoint };
				startPoints = temp;
			}
			else{
				startPoints = getSplitStartPoints(splitCount);
			}

			if (getStartEdge() == null || getEndEdge() == null) return;
			
			Point3f edgeStartPoint = getStartEdge().getStickStartExtrusionPoint().getPoint();
			Point3f edgeEndPoint = getStartEdge().getStickEndExtrusionPoint().getPoint();
			
			Point3f endPoints[];
			if (endPoint != null) {
				Point3f temp[] = { endPoint };
				endPoints = temp;
			}
			else{
				endPoints = getSplitEndPoints(splitCount);
			}
			
			Point3f edgeEndStartPoint = getEndEdge().getStickStartExtrusionPoint().getPoint();
			Point3f edgeEndEndPoint = getEndEdge().getStickEndExtrusionPoint().getPoint();
			
			ExtrusionPoint s, e;
			PanelInterface tempPanel = getParentPanel();
			TileGroupInterface tileGroup = getTileGroup();
			

			ExtrusionGroupInterface extrusionGroup = tempPanel.getExtrusionGroup();
			InnerExtrusionSetInterface iesi;
			for (int i = 0; i < splitCount; i++) {
				
				// Selector 0 measures from the start of each edge. The start points lie on the
				// start edge and the end points on the end edge.
				float startSplitLocationValue =	calculateExtrusionPointValue(pointSwitch, selector, startPoints[i], edgeStartPoint, edgeEndPoint);
				s = new ExtrusionPoint(pointSwitch, startSplitLocationValue, selector, getStartEdge());
					
				float endSplitLocationValue =	calculateExtrusionPointValue(pointSwitch, selector, endPoints[i],	edgeEndStartPoint, edgeEndEndPoint);
				e = new ExtrusionPoint(pointSwitch, endSplitLocationValue, selector, getEndEdge());

				
				
					// An existing extrusion at the same pair of points is reused rather than
					// duplicated.
					iesi = (InnerExtrusionSetInterface) extrusionGroup.findExtrusionAt(s, e);

					if (iesi == null) {
						iesi = createNewSplitExtrusion(extrusionGroup, s, e, iObject);
						// Returning here skips the parent solve. Clones added in earlier
						// iterations stay in the tree.
						if(iesi == null)
							return;
					}
					
					iesi.setBreakAttributes(getSide(),true);
					iesi.setCreatedByUser(getSide(), createdByUser);
					// The clone is taken before this tile's top edge is replaced. This tile then
					// ends at the new extrusion and the clone starts from it.
					BasicTile t = (BasicTile) frameClone((EntityObject) tileGroup);
					setTopEdge(iesi);
					t.setBottomEdge(iesi);
					
					iesi.setCurrentLocation(s.getPoint().y);
					tileGroup.addToTree(t);
			}
			
			// With updateParent false, the caller must mark and solve the panel and segment
			// itself.
			if (updateParent){
				tempPanel.setResized(true);
				tempPanel.setModified(true);
				tempPanel.setChildrenModified(true);
				tempPanel.solve();
				
				Segment segment = tempPanel.getSegment();
				if(segment!=null)
					segment.solve();
			}
			
		} catch (NullPointerException npe) {
			npe.printStackTrace();
			logger
					.error("WARNING [BasicTile:horizontalSplit] Could not get an option for the split extrusion.");
		}
		
	}

	public InnerExtrusionSetInterface createNewSplitExtrusion(ExtrusionGroupInterface parent, ExtrusionPoint startX, ExtrusionPoint endX){
		return createNewSplitExtrusion(parent, startX, endX, null);
	}
	
	public InnerExtrusionSetInterface createNewSplitExtrusion(ExtrusionGroupInterface parent, ExtrusionPoint startX, ExtrusionPoint endX, TypeObject iObject){
		// default if parameter is null
		if(iObject==null){			
			iObject = Solution.typeObjectByName(getSplitInnerExtrusionTypeName());
		}
			
		// The instance must be a BasicInnerExtrusionSet, or the cast throws ClassCastException.
		InnerExtrusionSetInterface tExtrusion = (BasicInnerExtrusionSet)getTypeableEntityInstance("", iObject, iObject.getDefaultOption());
		if(tExtrusion != null){
			tExtrusion.setStartPoint(startX);
			tExtrusion.setEndPoint(endX);
			
			parent.addToTree((EntityObject) tExtrusion);
			return tExtrusion;
		}
		return null;
	}
	
	/*
	 * No assumption is made on the direction in which it is going to span, so all the 
	 * location data is passed in.
	 */
	
	public InnerExtrusionSetInterface createUniversalVerticalExtrusion(ExtrusionGroupInterface parent, ExtrusionPoint startX, ExtrusionPoint endX){
		TypeObject iObject = Solution.typeObjectByName(getSplitVerticalInnerExtrusionTypeName());
		
		InnerExtrusionSetInterface tExtrusion = (BasicInnerExtrusionSet)getTypeableEntityInstance("", iObject, iObject.getDefaultOption());
		if(tExtrusion != null){
			tExtrusion.setStartPoint(startX);
			tExtrusion.setEndPoint(endX);
			
			parent.addToTree((EntityObject) tExtrusion);
			return tExtrusion;
		}
		return null;
	}
	
	
	protected String getSplitInnerExtrusionTypeName(){
		String name = "Base_InnerExtrusion_Type";
		
		// The type name comes from the tile's attribute when present, otherwise from the base
		// type.
		Attribute att = getAttributeObject("Split_InnerExtrusion_Type");
		if(att!=null)
			name = att.getValueAsString();
			
		return name;
		
	}
	
	protected String getSplitVerticalInnerExtrusionTypeName(){
		String name = "Base_Vertical_InnerExtrusion_Type";
		
		Attribute att = getAttributeObject("Split_Vertical_InnerExtrusion_Type");
		if(att!=null)
			name = att.getValueAsString();
			
		return name;
		
	}

	protected Point3f[] getSplitStartPoints(int splitCount) {
		if (isCalculateFixedLocations()){
			return calculateNextSplitPoint(1);
		}
		
		// Start points run from corner 1 toward corner 0, and end points run from corner 2 toward
		// corner 3.
		return MathUtilities.calculateInbetweenPoints(getCorner(1), getCorner(0), splitCount);
		
	}

	protected Point3f[] getSplitEndPoints(int splitCount) {
		if (isCalculateFixedLocations()){
			return calculateNextSplitPoint(2);
		}
		return MathUtilities.calculateInbetweenPoints(getCorner(2), getCorner(3), splitCount);
		
	}
	
	public boolean isCalculateFixedLocations(){
		return false;
	}
	
	/**
	 * Only the first fixed location is used. An empty list leaves nextLocation at 0.
	 */
	protected Point3f[] calculateNextSplitPoint(int refCornerIndex){
		Point3f[] splitPointArray = new Point3f[1];
		float nextLocation = 0;
		String fixedLocationName = "Panel_Height_Indicator";
		
		float tileLength = getYDimension();
		
		List<Float> vFixedLocations = BasicInnerExtrusionSet.calculateFixedLocations(
				fixedLocationName, tileLength, tileLength, 
				getPossibleOptionsVectorExcludingNoneOption(), getPossibleOptionsVectorExcludingNoneOption());
		Iterator<Float> locIter = vFixedLocations.iterator();
		
		if(locIter.hasNext()){
			nextLocation = locIter.next();
		}
		
		Point3f currentCorner = getCorner(refCornerIndex);
		// -1.5707964F is -π/2 in radians.
		Point3f nextPoint = MathUtilities.calculateNextPoint(-1.5707964F, nextLocation, currentCorner);
		
		splitPointArray[0] = nextPoint;
		
		return splitPointArray;
	}
	
	public Vector<OptionObject> getPossibleOptionsVectorExcludingNoneOption(){
		Vector<OptionObject> possOptVector = getCurrentType().getPossibleOptionVector();
		// skip the options whose tile material is "No Tile"
		Vector <OptionObject> validTypeVector = new Vector<OptionObject>();
		for(OptionObject opt : possOptVector){
			if(!"No Tile".equals(opt.getAttributeValueAsString(getTileMaterialKey()))){
				validTypeVector.add(opt);
			}
		}
		
		return validTypeVector;
	}
	
	protected boolean isHorizontallySplitableBasedOnCalculatedLocations(){

		String fixedLocationName = "Panel_Height_Indicator";

		// use the attribute value as the tile length
		float tileLength = Float.parseFloat(getAttributeValueAsString(fixedLocationName));

		List<Float> vFixedLocations = BasicInnerExtrusionSet.calculateFixedLocations(
				fixedLocationName, tileLength, tileLength, 
				getCurrentType().getPossibleOptionVector(), getCurrentType().getPossibleOptionVector());

		return (vFixedLocations.size() > 0);
	}
	
	public void calculateLocalSpace() {
		super.calculateLocalSpace();
		
		// Sub tiles return before calculateEntityParentSpaceMatrix is called.
		if(isSubTile()) 
			return;
		
		try {
			Point3f p0 = new Point3f(getCorner(0));
			int side = getSide();
			// Side 1 takes corner 3 as its base point instead of corner 0.
			if(side == 1)
				p0 = new Point3f(getCorner(3));

			EntityObject parentE = getParentEntity();
			PanelInterface panel = getParentPanel();
			if(parentE != null && panel != null){
				// the base point is relative to the parent object
				p0 = MathUtilities.convertSpaces(p0, (EntityObject) panel, parentE);
			}
			// The base point is kept at z = 0 whatever the converted depth.
			p0.z = 0;
			
			setBasePoint(p0);
		}catch (Exception e) {
			System.out.println("Automatically Generated Exception Log(BasicTile.java,3417)[" + e.getClass() + "]: "
					+ e.getMessage());
			logger.error("Exception caught in Tile.calculateLocalSpace():");
			logger.error ("  Tile: " + getOptionId());
			e.printStackTrace();
		}

		calculateEntityParentSpaceMatrix();
	}

	public String getStringCutWidth() {
		return super.getStringCutWidth();
	}

	public String getStringCutLength() {
		return super.getStringCutLength();
	}
	
	/**
	 * Each location is an x offset from the local "Start Bottom Corner". Bottom points use the
	 * bottom edge start y, and top points use the top edge start y.
	 */
	public void verticalSplit(List<Float> splitLocations, int normalizeType) {
		
		Point3f edgeStartPointBottom = getBottomEdge().getStickStartExtrusionPoint().getPoint();
		Point3f edgeEndPointBottom = getBottomEdge().getStickEndExtrusionPoint().getPoint();
		
		Point3f edgeStartPointTop = getTopEdge().getStickStartExtrusionPoint().getPoint();
		Point3f edgeEndPointTop = getTopEdge().getStickEndExtrusionPoint().getPoint();
		

		PanelInterface tempPanel = getParentPanel();
		TileGroupInterface tileGroup = getTileGroup();

		Point3f newStartLocation;
		ExtrusionGroupInterface extrusionGroup = tempPanel.getExtrusionGroup();

		for(float splitLocation : splitLocations){ 
			Point3f delta = getNamedPointLocal("Start Bottom Corner");
			// Splits always measure from the edge start (selector 0). normalizeType selects ratio
			// (0) or absolute (1) values.
			newStartLocation = new Point3f(splitLocation + delta.x, edgeStartPointBottom.y, 0);
			Point3f newEndLocation = new Point3f(splitLocation + delta.x, edgeStartPointTop.y, 0);
				
				float bottomSplitLocationValue =	calculateExtrusionPointValue(normalizeType, 0, newStartLocation, edgeStartPointBottom, edgeEndPointBottom);
				ExtrusionPoint bottom = new ExtrusionPoint(normalizeType, bottomSplitLocationValue, 0, getBottomEdge());

				float topSplitLocationValue =	calculateExtrusionPointValue(normalizeType, 0, newEndLocation,	edgeStartPointTop, edgeEndPointTop);
				ExtrusionPoint top = new ExtrusionPoint(normalizeType, topSplitLocationValue, 0, getTopEdge());

				InnerExtrusionSetInterface iesi = (InnerExtrusionSetInterface) extrusionGroup.findExtrusionAt(bottom, top);

				if (iesi == null) {
					iesi = createUniversalVerticalExtrusion(extrusionGroup, bottom, top);
					if(iesi == null)
						return;
				}
				
				iesi.setBreakAttributes(getSide(),true);
				// This tile's end edge becomes the new extrusion, and the clone starts at it. With
				// several locations this tile is cut again on each pass.
				BasicTile newTile = (BasicTile) frameClone((EntityObject) tileGroup);
				setEndEdge(iesi);
				newTile.setStartEdge(iesi);

				tileGroup.addToTree(newTile);
			
		}

		tempPanel.setResized(true);
		tempPanel.setModified(true);
		tempPanel.setChildrenModified(true);
		
		tempPanel.solve();
		
	}
	
	/*
	 * Master and slave tiles do not allow a vertical split, so the call is ignored for them.
	 * 
	 * 	@see net.dalmedex.icecore.basemodule.interfaces.Splitable#verticalSplit(float)
	 */
	public void verticalSplit(float length) {
		if(isMasterTile() || isSlaveTile()){
			return;
		}
		
		try {
			int normalizeType = 0;
			// A length split always uses absolute distances.
			normalizeType = 1;

			if (getStartEdge() == null || getBottomEdge() == null)	return;
			List<Float> vSplitLocations = new Vector<Float>();
			vSplitLocations.add(length);
			verticalSplit(vSplitLocations, normalizeType);

		} catch (NullPointerException npe) {
			logger.error("WARNING [BasicTile:verticalSplit] Could not get an option for the split extrusion.");
			npe.printStackTrace();
		} 
	}

	public void verticalSplit(int maxVerticalSubDivisions) {

		try {
			// More than one subdivision gives ratio values. Otherwise absolute values are used.
			int pointSwitch = maxVerticalSubDivisions > 1 ? 0 : 1;

			if (getStartEdge() == null || getBottomEdge() == null)
				return;

			List<Float> vSplitLocations = new Vector<Float>();
			vSplitLocations.add(getVerticalSplitLocation());
			verticalSplit(vSplitLocations, pointSwitch);
		} catch (NullPointerException npe) {
			logger
					.error("WARNING [BasicTile:verticalSplit] Could not get an option for the split extrusion.");
			npe.printStackTrace();
		}
	}

	protected Float getVerticalSplitLocation() {
		float splitLocation = 0;
		// Example: envelope width 48 and minimum width 12 give a split at 36.
		splitLocation = getEnvelopeWidth() - getTileMinWidth();
		return splitLocation;
	}
	
	
	public Point3f getCorner(int index) {
		return corners.get(index);
	}

	private Point3f calculateMidPointOfOneEdge (Point3f startPoint, Point3f endPoint){
		return MathUtilities.calculateMidpoint(startPoint, endPoint);
	}
	
	/**
	 * Selector 0 measures the distance from start, and any other selector measures from end. Type
	 * 0 divides by the edge length. Example: a point 30 from start on an edge 120 long gives 0.25
	 * for type 0 and 30 otherwise. A zero-length edge with type 0 divides by zero, giving Infinity
	 * or NaN as float arithmetic does.
	 */
	public static float calculateExtrusionPointValue(int type, int selector,	Point3f point, Point3f start, Point3f end) {

		float returnValue = 0.0f;

		switch (selector) {
		case 0:
			returnValue = MathUtilities.calculate3DLength(point, start);
			break;

		default:
			returnValue = MathUtilities.calculate3DLength(point, end);
			break;
		}

		if (type == 0)// it is a ratio
		{
			returnValue = returnValue / MathUtilities.calculate3DLength(start, end);
		}

		return returnValue;
	}
	
	public boolean isHorizontallySplitable() {
		
		if(isCalculateFixedLocations()){
			// Master and slave tiles are never split horizontally. With fixed locations, at least
			// one location must also be found.
			return (isHorizontallySplitableBasedOnCalculatedLocations() && ! isMasterTile() && !isSlaveTile());
		}
		
		return (! isMasterTile() && !isSlaveTile());
	}

	public boolean isVerticallySplitable() {
		// allowSplitVertically is false here, so this tile is never vertically splitable unless a
		// subclass overrides it.
		return (allowSplitVertically() && !isMasterTile() && !isSlaveTile());
	}
	
	protected boolean allowSplitVertically(){
		return false;
	}

	public boolean allowSpanHorizontally() {
		return false;
	}

	public boolean contains(Ray ray) {
		if(getSide() == 0 && elevationCube == null){
			if(sideBSelectionCubeNode==null)
				return super.cubeContains(ray);
			
			return super.cubeContains(ray) || cubeContains(ray);
		}

		return cubeContains(ray);
	}
	
	public String toString(){
		
		return getManufactureAssemblyTypeTag() + getTagNameAttribute() + getId() + " @ " + hashCode() + " LeftLowerCorner:" + getCorner(0) + " RightUpperCorner:" + getCorner(2) + " StartEdge: " + getStartEdge() + " TopEdge: " + getTopEdge() + " EndEdge: " + getEndEdge() + " BottomEdge: " + getBottomEdge();
	}

	protected boolean cubeContains(Ray ray) {
		Matrix4f m = new Matrix4f();
		m.setIdentity();
		
		PanelInterface panel= getParentPanel();
	
		int side = getSide();
		
		
		// Side 1 is rotated by π about Z and shifted along x by twice the panel X dimension plus
		// 12. Example: a panel 40 wide gives an offset of 92.
		if(side == 1){
			float xOffset = 0;
			Matrix4f rotation = new Matrix4f();
			rotation.setIdentity();
			rotation.rotZ((float)Math.PI);
			
			m.mul(rotation);
			if(panel!=null){
				xOffset = panel.getXDimension();
				xOffset +=xOffset;
				xOffset +=12.0F; 
			}
			Vector3f offsetTranslation = new Vector3f(xOffset, 0,0);
			m.setTranslation(offsetTranslation);
		}
		
		m.mul(getEntWorldSpaceMatrix());
		
		// The inverse brings the ray into tile space before the cube test.
		m.invert();
		if (sideBSelectionCubeNode != null ){
			return sideBSelectionCube.intersect(ray.transform(m),true) || elevationCube.intersect(ray.transform(m),true);
		}else{
			return elevationCube.intersect(ray.transform(m),true);
		}
		
	}

	public void calculate() {
		super.calculate();
		calcSelectionCubeSize();
	}

	/**
	 * Edge slots are 0 start, 1 top, 2 end and 3 bottom. A null edge leaves its slot unchanged.
	 */
	public void calculateEdges() {
		if (getEndEdge() != null)
			edges.set(2, getEndEdge());
		if (getStartEdge() != null)
			edges.set(0, getStartEdge());
		if (getTopEdge() != null)
			edges.set(1, getTopEdge());
		if (getBottomEdge() != null)
			edges.set(3, getBottomEdge());
	}

	public void calculateBoundingCube() {
		super.calculateBoundingCube();
		Point3f geometricCenterPoint = getGeometricCenterPointLocal();

		if (geometricCenterPoint == null)
			geometricCenterPoint = new Point3f();
	}



}
