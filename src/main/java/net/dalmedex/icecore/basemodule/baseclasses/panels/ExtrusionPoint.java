/*
 * Places a point along a reference stick line, either as a fraction of its length or as a
 * distance, measured from its start or end. calculateLocalPoint turns the stored value into
 * localPoint from the reference's end points; the constructor, setValue and pointSolve call it.
 * setRefPoint and setType convert the stored number so the same position is kept when the
 * measuring end or unit changes, but they leave localPoint alone. transformToWorld maps localPoint
 * into worldPoint from a wall's placement, and writeToXMLFile and createExtrusionPointFromXML save
 * and restore the fields and the reference.
 */
package net.dalmedex.icecore.basemodule.baseclasses.panels;

import java.awt.Graphics2D;
import java.io.IOException;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.undo.iceobjects.FloatWithUndo;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.xmlFiles.XMLWriter;
import net.lanmerex.xmlFiles.XmlFileUtilities;
import net.dalmedex.icebox.utilities.Element;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icebox.utilities.NodeList;
import net.dalmedex.icecore.basemodule.interfaces.panels.StickLineInterface;

public class ExtrusionPoint {
	public static final int REF_START_POINT = 0;
	public static final int REF_END_POINT = 1;
	public static final int PERCENT_TYPE = 0;
	public static final int DISTANCE_INCH_TYPE = 1;
	
	/**
	 * The stick line the value is measured along; while it is null, calculateLocalPoint does
	 * nothing and localPoint keeps its last value.
	 */
	private StickLineInterface refExt;
	/**
	 * REF_START_POINT or REF_END_POINT, the end of the stick the value is measured from.
	 */
	private int refPoint;
	private FloatWithUndo value;
	/**
	 * With PERCENT_TYPE the value is a fraction of the stick length; with DISTANCE_INCH_TYPE it is
	 * a length along the stick.
	 */
	private int type;
	/**
	 * Position in the stick's frame, filled by calculateLocalPoint or copied in; worldPoint
	 * changes only through transformToWorld or its setter.
	 */
	private Point3f localPoint;
	private Point3f worldPoint;
	
	//
	// Constructor
	//
	public ExtrusionPoint(){
		// Percent 0 from the start with no reference, so localPoint stays at the origin until a
		// reference is set and the point is recomputed.
		this(PERCENT_TYPE, 0.0f, REF_START_POINT, null);
	}
	public ExtrusionPoint(int type, float value, int pointIndex, StickLineInterface ref){
		this.value= new FloatWithUndo(value);
		this.type = type;
		this.refPoint = pointIndex;
		refExt = ref;
		localPoint = new Point3f();
		worldPoint = new Point3f();
		if (refExt != null) {
			calculateLocalPoint();
		}
	}
	public void calculateLocalPoint()
	{
		if (refExt == null) return;		
		// Only x and y are computed from the end points; localPoint.z keeps whatever it held.
		Point3f start = refExt.getStickStartExtrusionPoint().getPoint();
		Point3f end = refExt.getStickEndExtrusionPoint().getPoint();
		float extLength = MathUtilities.calculateLength(start.x, start.y, end.x, end.y);

		// A zero-length stick skips both branches and leaves localPoint unchanged, so extLength is
		// never a divisor. Distance example: start (0,0), end (10,0), value 3 gives x = 0 +
		// (10/10)*3 = 3 from the start, and 10 + (-10/10)*3 = 7 from the end.
		if (type == DISTANCE_INCH_TYPE && extLength > 0) {
			if (refPoint == REF_START_POINT) {
				// it's ref start point so we need to make sure that localPoint is on the right side 
				localPoint.x = start.x + ((end.x - start.x) / extLength) * this.value.getValue();
				localPoint.y = start.y + ((end.y - start.y) / extLength) * this.value.getValue();
			}
			else {
				// it's ref end point so we need to make sure that localPoint is on the right side 
				localPoint.x = end.x + ((start.x - end.x) / extLength) * this.value.getValue();
				localPoint.y = end.y + ((start.y - end.y) / extLength) * this.value.getValue();
			}
		}
		else if (type == PERCENT_TYPE && extLength > 0) {
			// Percent example on the same stick: value 0.25 gives x = 2.5 from the start and 10 -
			// 2.5 = 7.5 from the end.
			if (refPoint == REF_START_POINT) {
				// it's ref start point so we need to make sure that localPoint is on the right side 
				localPoint.x = start.x + (end.x - start.x) * this.value.getValue();
				localPoint.y = start.y + (end.y - start.y) * this.value.getValue();
			}
			else {
				// it's ref end point so we need to make sure that localPoint is on the right side 
				localPoint.x = end.x + (start.x - end.x) * this.value.getValue();
				localPoint.y = end.y + (start.y - end.y) * this.value.getValue();
			}
		}
		
	}
	
	public Object clone() {
		
		// The constructor recomputes localPoint from the shared reference, while worldPoint starts
		// at the origin instead of taking this point's value.
		ExtrusionPoint clone = new ExtrusionPoint(type, value.getValue(), refPoint, refExt);
		return clone;
	}
	public void merge(ExtrusionPoint extrusionPt){
		// Copies reference, end, type and value only; localPoint and worldPoint keep their old
		// values until something recomputes them.
		this.refExt = extrusionPt.getRefExt();
		this.refPoint = extrusionPt.getRefPoint();
		this.type = extrusionPt.getType();
		this.value.setValue(extrusionPt.getValue());
	}
	public Object clone(boolean dontCloneRef) {
		return extrusionClone(null, dontCloneRef);
	}
	public ExtrusionPoint extrusionClone(EntityObject mainFrame, boolean dontCloneRef) {
		
		ExtrusionPoint clone ;
		// With no reference, or when asked not to copy it, the clone has none; otherwise
		// cloneReference resolves it against mainFrame, which is null when called from
		// clone(boolean).
		if (refExt == null || dontCloneRef) {
			clone = new ExtrusionPoint(type, value.getValue(), refPoint, null);
		}
		else {
			clone = new ExtrusionPoint(type, value.getValue(), refPoint, refExt.cloneReference(mainFrame));
		}
		
		// Copies of this point's local and world points replace the ones the constructor computed,
		// so the clone sits where this point is and shares no Point3f with it.
		clone.setPoint(new Point3f(this.localPoint));
		clone.setWorldPoint(new Point3f(this.worldPoint));
		return clone;
	}
	public boolean pointSolve(){
		boolean somethingChanged = false;
		
		// refExt must be non-null here; true means localPoint was recomputed, not that it moved.
		if (refExt.isSolved()){  // The ref Wall is solved.
			calculateLocalPoint();
			somethingChanged = true;
		}
		return somethingChanged;
	}	

	public Point3f getPoint() {
		// Returns the live object; calculateLocalPoint writes into it in place, so holders see
		// later changes.
		return localPoint;
	}
	public void setPoint(Point3f newLocalPoint) {
		// Stores the given object itself, so a later calculateLocalPoint also changes it for
		// whoever else holds it.
		localPoint = newLocalPoint;
	}
	
	public StickLineInterface getRefExt() {
		return refExt;
	}

	
	public void setRefExt(StickLineInterface refExt) {
		this.refExt = refExt;
	}

	public int getRefPoint() {
		return refPoint;
	}
	public boolean setRefPoint(int refPoint){
		// Only -1 is turned away; any other value is reduced to 0 or 1 by the %2 below.
		if (refPoint == -1) {  // this value will never be valid
			System.err.println("Error: ExtrusionPoint.setRefPoint(), Wrong parameter for refPoint: "+refPoint);
			return false;
		}
		
		// Switching ends flips the value so the point stays put: a percent of 0.3 from the end
		// becomes 1 - 0.3 = 0.7 from the start, and a distance of 30 on a stick of length 100
		// becomes 70.
		float length = 1;
		if (type == DISTANCE_INCH_TYPE && getRefExt() != null) {
			length = getRefExt().getStickLength();
		}
		
		if (this.refPoint == REF_END_POINT && refPoint%2 == 0) {
			// the old ref point is REF_END_POINT which is 1, and the new one if changed to REF_START_POINT
			value.setValue(length - value.getValue());
		}
		else if (this.refPoint == REF_START_POINT && refPoint%2 == 1) {
			// it is changed to REF_END_POINT
			value.setValue(length - value.getValue());
		}

		// localPoint is not recomputed here; it changes only on a later calculateLocalPoint.
		this.refPoint = refPoint % 2;
		return true;
	}
	public int getType() {
		return type;
	}
	public boolean setType(int newType) {

		// An unchanged type returns false; among new types only -1 is turned away.
		if(type != newType) {
			
			if (newType == -1) {  // this value will never be valid
				System.err.println("Error: ExtrusionPoint.setType(), Wrong parameter for refType: "+newType);
				return false;
			}

			// Converting keeps the position: from percent, 0.25 on a stick of length 40 becomes
			// 10; from any other type, 10 becomes 0.25. Without a reference the number is kept as
			// is, and localPoint is not recomputed.
			if (type == PERCENT_TYPE) {
				if (getRefExt() != null) {
					value.setValue(value.getValue() * getRefExt().getStickLength());
				}
			}
			else {
				if (getRefExt() != null) {
					value.setValue(value.getValue() / getRefExt().getStickLength());
				}
			}
			type = newType;
			return true;
		}
		else
			return false;
		
	}

	public float getValue() {
		return value.getValue();
	}

	public void setValue(float newValue) {
		// Changes within the 1e-05 tolerance of isSameFloat skip both the undoable set and the
		// recomputation.
		if (!MathUtilities.isSameFloat(value.getValue(), newValue, 1e-05f)){
			value.setValue(newValue);
			calculateLocalPoint();
		}
	}
	public void setValue(float newValue, float min, float max){
		// Both bounds are inclusive; a value outside them is dropped without notice.
		if (newValue>=min && newValue<=max)
			setValue(newValue);
	}
	
	
	public Point3f getWorldPoint() {
		return worldPoint;
	}

	public void setWorldPoint(Point3f worldPoint) {
		this.worldPoint = worldPoint;
	}

	public String toString(){
		if (refExt!=null)
			return " RefExt: "+refExt.getId()+" "+refExt.hashCode()+" RefPnt: "+refPoint+" Val: " + value+ 
			" LocPnt: "+localPoint+";";
		else
			return "RefExt: null; ";
	}
	
	
	/**
	 * localPoint.x runs from one end of the wall, so subtracting half the length measures it from
	 * the wall centre; the result is rotated by rzAngle about z and moved by wallLocation.
	 * Example: length 10, local (10,0), angle 0 gives world x = wallLocation.x + 5.
	 */
	public void transformToWorld(Point3f wallLocation, float wallLength, float wallThickness, float wallHeight, float rzAngle)
	{
		// Transform coordinates to world coordinates
		worldPoint.x = wallLocation.x + (localPoint.x - wallLength/2)*(float)Math.cos(rzAngle) - localPoint.y*(float)Math.sin(rzAngle);
		worldPoint.y = wallLocation.y + (localPoint.x - wallLength/2)*(float)Math.sin(rzAngle) + localPoint.y*(float)Math.cos(rzAngle);
		worldPoint.z = wallLocation.z + localPoint.z;
	}
	
	protected void writeToXMLFile(XMLWriter xmlFile, boolean dontCloneReference) throws IOException {
		// The element is named after the runtime class, so subclasses write their own tag; with
		// dontCloneReference the reference is left out, and reading it back keeps whatever refExt
		// the object already had.
		xmlFile.writeElement(this.getClass().getName());

		xmlFile.writeTextElement("type", type+"");
		xmlFile.writeTextElement("refPoint", refPoint+"");
		xmlFile.writeTextElement("value", value+"");
		xmlFile.writeTextElement("localPoint", this.localPoint+"");
		xmlFile.writeTextElement("worldPoint", this.worldPoint+"");
		if (refExt != null && !dontCloneReference) {
			xmlFile.writeElement("refExt");
			refExt.writeReferenceToXML(xmlFile);
			xmlFile.closeElement("refExt");
		}

		xmlFile.closeElement(this.getClass().getName());

	}
	
	/**
	 * Fills this object, not a new one, from the first element named tagName and returns this.
	 * Missing fields read as zero; a missing refExt element keeps the current reference, otherwise
	 * it is resolved against the tree through BasicExtrusion. The stored localPoint is used as
	 * read, not recomputed.
	 */
	public ExtrusionPoint createExtrusionPointFromXML(Node node, DefaultMutableTreeNode treeRefNode, String tagName) {
    	// In case the node of the feature does not exist in the save file, we leave the old node object the same.
    	NodeList idsList = ((Element) node).getElementsByTagName(tagName);
    	Node idNode = null;
        Node refExtNode = null;
        if(idsList.getLength() > 0){
        	idNode = idsList.item(0);
            		type = XmlFileUtilities.getIntValueFromXML("type", idNode, new Integer(0));
            		refPoint = XmlFileUtilities.getIntValueFromXML("refPoint", idNode, new Integer(0));
            		value.setValue(XmlFileUtilities.getFloatValueFromXML("value", idNode, new Float(0.0f)));
            		setPoint(XmlFileUtilities.getTuple3fValueFromXML("localPoint", idNode, new Point3f(0.0f, 0.0f, 0.0f)));
            		setWorldPoint(XmlFileUtilities.getTuple3fValueFromXML("worldPoint", idNode, new Point3f(0.0f, 0.0f, 0.0f)));
            		
            		NodeList refExts = ((Element) idNode).getElementsByTagName("refExt");
            		if (refExts.getLength() > 0) {
            			refExtNode = refExts.item(0);
                		boolean refExtType = XmlFileUtilities.getBooleanValueFromXML("referenceExtrusionType", refExtNode, new Boolean(true));
                		int refExtIndex = XmlFileUtilities.getIntValueFromXML("referenceExtrusionIndex", refExtNode, new Integer(0));
                		int refExtSide = XmlFileUtilities.getIntValueFromXML("referenceExtrusionSide", refExtNode, new Integer(0));
                		
                		setRefExt(BasicExtrusion.getReferenceToExtrusion(treeRefNode, refExtType, refExtIndex, refExtSide));
            		}
        }
        return this;
	}
    
    public void drawExtrusionPoint(Graphics2D g, float scale) {
    	// The label is shifted 4 units right and up before scaling, and y is negated because
    	// Graphics2D y grows downward.
    	g.drawString(localPoint+"",
    			(localPoint.x+4.0f)*scale,
    			-(localPoint.y+4.0f)*scale);
    }
    public boolean sameAs(ExtrusionPoint point) {
    	// Needs the very same reference object and local points within 0.5 of each other according
    	// to isSamePoint.
    	if (refExt == point.refExt) {
    		if (MathUtilities.isSamePoint(localPoint, point.localPoint, 0.5f)) {
    			return true;
    		}
    	}
    	return false;
    }
	public BasicInnerExtrusionSet.ReferenceInfo saveReferenceInfo() {
		// Points with no reference give null.
		if (refExt != null) {
			return refExt.saveReferenceInfo();
		}
		return null;
	}
}
