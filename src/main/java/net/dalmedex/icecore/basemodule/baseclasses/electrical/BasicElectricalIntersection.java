/*
 * Holds the electrical information for one intersection and expects a
 * BasicElectricalIntersectionArea as its direct parent. It copies its dimensions from that area
 * and reaches the BasicIntersection and arm segments through it. On solve it updates two
 * attributes, Generic_Has_Electrical and Generic_Electrical_Intersection_Type, from the
 * overridable hooks isElectricalPresent and getElectricalArmsCount. Their defaults give "No" and
 * "0". It also lists its direct child cable connectors, and the position in that list serves as a
 * connector's index.
 */
package net.dalmedex.icecore.basemodule.baseclasses.electrical;

import java.util.Iterator;
import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.dalmedex.icecore.basemodule.baseclasses.BasicIntersection;
import net.dalmedex.icecore.basemodule.baseclasses.TransformableTriggerUser;
import net.dalmedex.icecore.basemodule.baseclasses.panels.BasicElectricalRun;
import net.dalmedex.icecore.basemodule.constants.BaseAttributeNameConstants;
import net.dalmedex.icecore.basemodule.interfaces.Segment;

/**
 * This class is the basic representation of any intersection's electrical information.
 */
public class BasicElectricalIntersection extends TransformableTriggerUser implements BaseAttributeNameConstants {

	public BasicElectricalIntersection(String id, TypeObject typeObject, OptionObject optionObject) {
		super(id, typeObject, optionObject);
	}

	public TransformableEntity buildClone(BasicElectricalIntersection entityObject){
		super.buildClone(entityObject);
		return entityObject;
	}
	public EntityObject frameClone(EntityObject frame){
		return buildFrameClone(new BasicElectricalIntersection( getId(),getCurrentType(),getCurrentOption()),frame);
	}
	public TransformableEntity buildClone2(BasicElectricalIntersection entityObject){
		super.buildClone2(entityObject);
		return entityObject;
	}
	public Object clone(){
		return buildClone(new BasicElectricalIntersection( getId(),currentType,currentOption));
	}
	public EntityObject buildFrameClone(BasicElectricalIntersection entityObject, EntityObject frame){
		super.buildFrameClone(entityObject,frame);
		return entityObject;
	}
	
	protected void calculateDimensions(){
		super.calculateDimensions();
		BasicElectricalIntersectionArea area = getIntersectionArea();
		if(area != null){
			// The size is copied from the parent area; without such a parent, whatever the
			// superclass computed is kept.
			setXDimension(area.getXDimension());
			setYDimension(area.getYDimension());
			setZDimension(area.getZDimension());
		}
	}
	
	protected void calculateGeometricCenter(){
		super.calculateGeometricCenter();

		// The centre is at half width, half depth and negative half height; for example 100×60×40
		// gives (50, 30, -20).
		setGeometricCenterPointLocal(new Point3f(getXDimension() / 2.0f, getYDimension() / 2.0f, - getZDimension() / 2.0f));
	}
	
	public BasicElectricalIntersectionArea getIntersectionArea(){
		EntityObject parent = getParentEntity();
		// Only the direct parent is checked, not further ancestors.
		return parent instanceof BasicElectricalIntersectionArea ? (BasicElectricalIntersectionArea)parent : null;
	}
	
	public BasicIntersection getIntersection(){
		BasicElectricalIntersectionArea area = getIntersectionArea();
		return area != null ? area.getIntersection() : null;
	}
	
	public Vector<Segment> getSegments(){
		Vector<Segment> segments = new Vector<Segment>();
		BasicIntersection intersection = getIntersection();
		if(intersection != null){
			// The arm segments are copied into a new vector, so callers can change the result
			// without touching the intersection's own list.
			segments.addAll(intersection.getSegmentsFromArms());
		}
		return segments;
	}
	public void solve(){
		if(isModified()){
			// Option and indicator updates run only when the entity is modified, while child types
			// are validated on every solve before the superclass.
			modifyCurrentOption();
		}
		validateChildTypes();
		super.solve();
	}
	public void modifyCurrentOption(){
		// The indicator attributes are updated before the superclass changes the current option,
		// so the option change sees their current values.
		validateIndicators();
		super.modifyCurrentOption();
	}
	
	/**
	 * Updates the electrical presence and the electrical intersection type attributes.
	 * See also getElectricalArmsCount().
	 */
	protected void validateIndicators(){
		setNeeded(isElectricalPresent());

		setElectricalIntersectionType(getElectricalArmsCount());
	}

	public boolean validateAdjacentCables(){
        return false;
    }
	
	public boolean isElectricalPresent(){
		return false;
	}
	
	public void setNeeded(boolean value){
		Attribute attribute = getAttributeObject("Generic_Has_Electrical");
		if(attribute != null){
			// The value is written only when it differs, which avoids needless changes to the
			// attribute; if the attribute is missing, nothing happens.
			String stringValue = value ? "Yes" : "No";
			if(!stringValue.equals(attribute.getValueAsString())){
				attribute.setCurrentValueAsString(stringValue);
			}
		}
	}
	
	/*
	 * This finds the BasicElectricalCable associated with a BasicElectricalRun. 
	 */
	public BasicElectricalCable getElectricCable(BasicElectricalRun run){
		return run != null ? run.getElectricCable() : null;
	}
	
	public void setElectricalIntersectionType(int type){
		// The count is stored as text; for example 3 arms stores "3".
		setElectricalIntersectionType(String.valueOf(type));
	}
	
	protected void setElectricalIntersectionType(String type){
		Attribute attribute = getAttributeObject("Generic_Electrical_Intersection_Type");
		// Uses the same compare-before-write rule as setNeeded.
		if(attribute != null && !type.equals(attribute.getValueAsString())){
			attribute.setCurrentValueAsString(type);
		}
	}
	
	/**
	 * Used by validateIndicators() to set the electrical intersection type.
	 * 
	 * @return - the number of electrical arms of this intersection; none by default
	 */
	public int getElectricalArmsCount(){
		return 0;
	}
	
	public int getElectricalArmsCountIncludingJumpers(){
	    // Defaults to 0, like getElectricalArmsCount.
	    return 0;
	}
	
	public Vector<BasicElectricalIntersectionCableConnector> getCableConnectors(){
		Vector<BasicElectricalIntersectionCableConnector> connectors = new Vector<BasicElectricalIntersectionCableConnector>();
		// Only direct children are scanned, in child order, so deeper connectors are not included.
		for(Iterator c = getChildren(); c.hasNext(); ){
			Object child = c.next();
			if(child instanceof BasicElectricalIntersectionCableConnector){
				connectors.add((BasicElectricalIntersectionCableConnector)child);
			}
		}
		return connectors;
	}
	
	public int getCableConnectorIndex(BasicElectricalIntersectionCableConnector connector){
		// Returns -1 when the connector is not a direct child; the index is recomputed from the
		// list on every call.
		return getCableConnectors().indexOf(connector);
	}
}
