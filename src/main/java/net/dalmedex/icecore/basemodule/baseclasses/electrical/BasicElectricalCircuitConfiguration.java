/*
 * An electrical entity that stores one circuit type as its Generic_Visible_Circuit_type attribute
 * and takes no part in geometry. It cannot be deleted, never shows as selected, cuts nothing and
 * adds nothing to extreme points, the geometric centre or autofloor bounds. Its ECC named point is
 * re-anchored on each calculation to the snap set's origin. The circuit type is shown as an
 * on-the-fly attribute whose choices are rebuilt from the type's option definitions, and edits to
 * it made in the editor are applied back to the attribute before the superclass handles them.
 */
package net.dalmedex.icecore.basemodule.baseclasses.electrical;

import java.util.Collection;
import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.proxy.OptionAttributeProxy;
import net.lanmerex.icelib.ui.attribute.explorer.ui.entity.PossibleValue;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.TransformableTriggerUser;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;

/**
 * An entity that stores state about the various circuits that exist on an intersection.
 */
public class BasicElectricalCircuitConfiguration extends TransformableTriggerUser {

	public BasicElectricalCircuitConfiguration(String id, TypeObject typeObject, OptionObject optionObject) {
		super(id, typeObject, optionObject);
		// ECC has to be registered here, because calculateNamedPoints later fetches it with
		// getNamedPointLocal("ECC").
		setupNamedPoints();
	}

	public TransformableEntity buildClone(BasicElectricalCircuitConfiguration entityObject) {
		super.buildClone(entityObject);
		return entityObject;
	}

	public EntityObject frameClone(EntityObject frame) {
		return buildFrameClone(new BasicElectricalCircuitConfiguration(getId(), getCurrentType(), getCurrentOption()), frame);
	}
	
	public TransformableEntity buildClone2(BasicElectricalCircuitConfiguration entityObject){
		super.buildClone2(entityObject);
		return entityObject;
	}
	public Object clone(){
		return buildClone(new BasicElectricalCircuitConfiguration(getId(),currentType,currentOption));
	}
	public EntityObject buildFrameClone(BasicElectricalCircuitConfiguration entityObject, EntityObject frame){
		super.buildFrameClone(entityObject, frame);
		return entityObject;
	}

	public void solve(){
		// Flagging the entity as modified before the superclass solve means every solve runs as
		// though something changed.
		setModified(true);
		super.solve();
	}
	
	public boolean isUserDeletable() {
		return false;
	}
	
	public void handle2DDragStart() {
		// this entity is not user selectable so should never give the impression that it is
		// selected.
		setSelected(false);
	}
	
	
	public void addToCutSolution(Vector startPoints, Vector normalPoints, Solution solution,
			boolean slice) {
		// never cut any bricks with this.
		return;
	}

	protected void setupNamedPoints() {
		addNamedPoint("ECC", new Point3f(0, 0, 0));
	}

	protected void calculateNamedPoints() {

		super.calculateNamedPoints();
		
		GeneralSnapSet snapSet = getGeneralSnapSet();
		Point3f origin = new Point3f();
		if(snapSet != null) {
			// The snap set's local origin (0,0,0) is converted into this entity's space, so ECC
			// marks the snap set origin wherever this entity sits; if there is no snap set, ECC
			// keeps its previous value.
			getNamedPointLocal("ECC").set(MathUtilities.convertSpaces(origin, snapSet, this));
		}

	}
	
	public void getExtremePoints(float[] extremePoints) {
		// do-nothing override else we use the generic/weak version.
	}
	
	public String getAttributeExplorerCategory() {
		return "Electrical";
	}
	
	public String getPropertyEditorCategoryDefault() {
		return "Electrical";
	}

	public void setLocalVariables(String localVariables) {
		
		return;
		
		// Don't do anything with local variables.
	}
	
	/**
	 * Keeps this invisible entity out of its parent's geometric centre.
	 */
	public boolean contributeGeomCenter() {
		return false;
	}
	
	/**
	 * Likewise keeps it out of autofloor bound calculations.
	 */
	public boolean contributeToAutofloorBounds() {
		return false;
	}
    
    public void addOnTheFlyAttribute() {
        super.addOnTheFlyAttribute();
        String attributeID = getCircuitConfigurationAttributeID();
        if(attributeID != null) {
            // our circuit config names are configured in the option definitions
            OptionAttributeProxy proxy = (OptionAttributeProxy) Solution.getWorldAttributeProxy().get(attributeID);
            if(proxy != null) {
                // The list is cleared before it is refilled, so each call rebuilds the choices
                // from the current options and old entries do not pile up.
                proxy.getPossibleValues().clear();
                for(OptionObject option : getCurrentType().getPossibleOptionVector()) {
                    // Each possible option adds its circuit type value, and options without one
                    // are skipped.
                    String possibleValue = option.getAttributeValueAsString("Generic_Visible_Circuit_type");
                    if(possibleValue != null) {
                        proxy.addPossibleValue(possibleValue);
                    }
                }
                // create the new attribute using the proxy of the same id
                createNewAttribute(attributeID, getAttributeValueAsString("Generic_Visible_Circuit_type"));
            }
        }
    }
    
    public void getOnTheFlyAttributes(Collection<Attribute> collection) {
        super.getOnTheFlyAttributes(collection);
        // Adds whatever attribute object is stored under the configuration attribute id.
        collection.add(getAttributeObject(getCircuitConfigurationAttributeID()));
    }
    
    public void removeOnTheFlyAttribute() {
        String attributeID = getCircuitConfigurationAttributeID();
        if(attributeID != null) {
            // Only this one attribute is removed from the map, so the attributes the superclass
            // added stay in place.
            getAttributeHashMap().remove(attributeID);
        }
    }
    
    protected String getCircuitConfigurationAttributeID() {
        // this should probably go into BaseAttributeNameConstants
        return "Generic_Visible_Circuit_type";
    }
    
    public void applyChangesFromEditor(String attributeName, PossibleValue value, 
            Collection<PossibleValue> possibleValues, Collection<String> multipleValues, 
            String currentCategory) {
        // A change to the circuit type attribute is applied directly, and the superclass still
        // receives every edit afterwards, this one included.
        if(attributeName.equals(getCircuitConfigurationAttributeID())) {
            applyChangesForAttribute("Generic_Visible_Circuit_type", value.getValue());
        }
        super.applyChangesFromEditor(attributeName, value, possibleValues, multipleValues, currentCategory);
    }

}
