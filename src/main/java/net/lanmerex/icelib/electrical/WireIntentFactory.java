/*
 * Container entity for wire intents. It builds WireIntent children between pairs of power intents,
 * finds the wires that touch a given intent, and destroys itself on solve once it holds no
 * children. The two-argument addWireIntent picks a base point just off the straight line between
 * the endpoints. WireIntent.calculateShape then bends the drawn curve through that point, so each
 * wire bows by an amount proportional to its length.
 */
package net.lanmerex.icelib.electrical;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeValidatorEntity;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.utilities.MathUtilities;

public class WireIntentFactory extends TypeValidatorEntity {

    public WireIntentFactory(String factoryId, TypeObject typeObject, OptionObject optionObject) {
        super(factoryId, typeObject, optionObject);
    }

    public WireIntentFactory(String factoryId, TypeObject typeObject) {
        // Without an explicit option, the type's default option is used.
        this(factoryId, typeObject, typeObject.getDefaultOption());
    }

    //-----------------------------------------------------------------------------------------------------------------
    //-- Util methods
    //-----------------------------------------------------------------------------------------------------------------
    public EntityObject frameClone(EntityObject entityToClone) {
        // Builds a fresh factory with the same id, type and option, then fills it from the given
        // entity through buildFrameClone.
        WireIntentFactory newTypeTEnt = new WireIntentFactory(getId(), getCurrentType(), getCurrentOption());
        return buildFrameClone(newTypeTEnt, entityToClone);
    }

    public EntityObject buildFrameClone(WireIntentFactory entToClone, EntityObject entToCloneFrom) {
        super.buildFrameClone(entToClone, entToCloneFrom);

        return entToClone;
    }

    public Object clone() {
        WireIntentFactory entToClone = new WireIntentFactory(getId(), currentType, currentOption);
        return buildClone(entToClone);
    }

    public TypeableEntity buildClone(WireIntentFactory entToClone) {
        super.buildClone(entToClone);
        return entToClone;
    }

    //-----------------------------------------------------------------------------------------------------------------
    //-- Methods
    //-----------------------------------------------------------------------------------------------------------------

    public void addWireIntent(PowerIntent powerIntent1, PowerIntent powerIntent2, Point3f basePoint){
        // Every wire gets the same id string and the type looked up by the name "WireIntentType".
        WireIntent wireIntent = new WireIntent("Wire Intent", Solution.typeObjectByName("WireIntentType"));
        wireIntent.setOne(powerIntent1);
        wireIntent.setTwo(powerIntent2);
        wireIntent.setBasePoint(basePoint);
        // The wire is flagged modified and its endpoints and base point are set before it is
        // inserted as a child through addToTree.
        wireIntent.setModified(true);
        addToTree(wireIntent);
    }

    public void addWireIntent(PowerIntent powerIntent1, PowerIntent powerIntent2){
        Point3f one = powerIntent1.getGeometricCenterPointWorld();
        Point3f two = powerIntent2.getGeometricCenterPointWorld();
        // The endpoints are the world-space geometric centers of the two intents.
        Point3f midPoint = MathUtilities.calculateMidpoint(one, two);
        // The control base point is offset from the midpoint by a tenth of the endpoint distance.
        // Ends 10 apart give an offset of 1.
        float offsetDistance = (one.distance(two)/10);
        // control point sits perpendicular to the line between the two intents
        Point3f nextPoint = MathUtilities.calculateNextPoint(MathUtilities.calculateRotation(one, two) + MathUtilities.HALF_PI, offsetDistance, midPoint);
        // Because a wire's curve passes through its base point, the drawn wire bows to one side by
        // a tenth of the distance between its ends.
        addWireIntent(powerIntent1, powerIntent2, nextPoint);
    }

    public void solve(){
        super.solve();
        // Validation runs after the inherited solve, so an empty factory destroys itself at the
        // end of its own solve. The callers shown here that find no factory create a new one
        // through the solution.
        validateFactory();
    }

    private void validateFactory(){
        if(getChildCount() <= 0){
            destroy();
        }
    }

    public Collection<WireIntent> getWireIntentsForPowerIntent(PowerIntent powerIntent){
        Collection<WireIntent> outWireIntents = new Vector<WireIntent>();
        for (Iterator iterator = getChildren(); iterator.hasNext();) {
            WireIntent wireIntent = (WireIntent) iterator.next();
            // Identity comparison against either end, so each matching wire is added once. Every
            // child is assumed to be a WireIntent, as the cast requires.
            if(wireIntent.getOne() == powerIntent || wireIntent.getTwo() == powerIntent){
                outWireIntents.add(wireIntent);
            }
        }
        return outWireIntents;
    }

    public Collection<WireIntent> getAllWireIntents(){
        // Returns the children collection itself through an unchecked cast, so changing the
        // returned collection changes the factory's children.
        return (Collection) children;
    }

}
