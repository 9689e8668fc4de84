/*
 * Power source entity that, after its inherited solve, can wire itself to each outlet in its wall
 * snap set that has no connection to a power source yet. The switch is the boolean attribute
 * AutoPoweredPowerSource: solve reads it through isAutoPower, and runAutoPower hands each
 * unconnected outlet to the solution's wire intent factory. That factory is created on demand. If
 * there is no snap set, or no factory can be obtained, nothing is wired.
 */
package net.lanmerex.icelib.electrical;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.BooleanAttribute;
import net.lanmerex.icelib.undo.iceobjects.Point3fWithUndo;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;

public class PowerSourceIntent extends PowerIntent {

    public PowerSourceIntent(String id, TypeObject typeObject) {
        super(id, typeObject);
    }

    public PowerSourceIntent(String id, TypeObject typeObject, OptionObject optionObject) {
        super(id, typeObject, optionObject);
    }

    public PowerSourceIntent(String id, String name, TypeObject typeObject, OptionObject optionObject) {
        super(id, name, typeObject, optionObject);
    }

    public PowerSourceIntent(String id, String name, TypeObject typeObject, OptionObject optionObject, Point3fWithUndo basePoint3fWithUndo) {
        super(id, name, typeObject, optionObject, basePoint3fWithUndo);
    }

    //-----------------------------------------------------------------------------------------------------------------
    //-- Utility methods
    //-----------------------------------------------------------------------------------------------------------------
    public TransformableEntity buildClone(PowerSourceIntent entToClone) {
        // Delegates the copying to the superclass and returns the same object it was given; this
        // class declares no fields of its own to copy.
        super.buildClone(entToClone);
        return entToClone;
    }

    public TransformableEntity buildClone2(PowerSourceIntent entToClone) {
        super.buildClone2(entToClone);
        return entToClone;
    }

    public Object clone() {
        // The copy keeps the id, current type and current option, then goes through buildClone.
        return buildClone(new PowerSourceIntent(getId(), currentType, currentOption));
    }

    public EntityObject buildFrameClone(PowerSourceIntent entToClone, EntityObject entToCloneFrom) {
        super.buildFrameClone(entToClone, entToCloneFrom);

        return entToClone;
    }

    public void solve(){
        super.solve();
        // Runs on every solve while the attribute is true; outlets already connected to a power
        // source are skipped inside runAutoPower.
        if(isAutoPower()){
            runAutoPower();
        }
    }

    public boolean isAutoPower(){
        Attribute autoPowerAttribute = getAttributeObject("AutoPoweredPowerSource");
        // A missing attribute, or one of another attribute type, counts as off, so entities
        // without the setting never auto wire.
        if(autoPowerAttribute == null || !(autoPowerAttribute instanceof BooleanAttribute)){
            return false;
        }
        return ((BooleanAttribute)autoPowerAttribute).getCurrentValue();
    }

    public void setAutoPower(boolean powerOn){
        // Stored as text: true becomes "true" and false becomes "false".
        modifyAttributeValue("AutoPoweredPowerSource", powerOn+"");
    }

    public void runAutoPower(){
        for (Iterator iterator = getAllOutletIntentsInSnapSet().iterator(); iterator.hasNext();) {
            OutletIntent outletIntent = (OutletIntent) iterator.next();
            // Only outlets that report no connection to any power source get a wire, each running
            // from this source to the outlet.
            if(!outletIntent.hasConnectionToAPowerSourceIntent()){
                addWireIntent(this, outletIntent);
            }
        }
    }

    private void addWireIntent(PowerIntent powerIntent1, PowerIntent powerIntent2) {
        WireIntentFactory wireIntentFactory = getWireIntentFactory();
        // Falls back to asking the solution for a new factory when none exists yet.
        if(wireIntentFactory == null){
            wireIntentFactory = createWireIntentFactory();
        }
        // If there is no solution either, the wire is skipped without any error.
        if(wireIntentFactory != null){
            wireIntentFactory.addWireIntent(powerIntent1, powerIntent2);
        }
    }

    private WireIntentFactory createWireIntentFactory(){
        WireIntentFactory wireIntentFactory = null;
        Solution solution = getSolution();
        if(solution != null){
            wireIntentFactory = solution.createWireIntentFactory();
        }
        return wireIntentFactory;
    }

    private Collection<OutletIntent> getAllOutletIntentsInSnapSet(){
        // The empty default means a source without a wall snap set wires nothing; when a snap set
        // exists, its own outlet collection is returned instead.
        Collection<OutletIntent> outletIntents = new Vector<OutletIntent>();
        GeneralSnapSet snapSet = getWallSnapSet();
        if(snapSet != null){
            outletIntents = snapSet.getOutletIntents();
        }
        return outletIntents;
    }

}
