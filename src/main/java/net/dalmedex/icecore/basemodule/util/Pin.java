/*
 * Defines a pin entity that draws in 2D only while its Is_Pinned attribute reads "true" and that
 * belongs on the Pins layer. Its clone helpers return the passed clone after the base class fills
 * it in. The ordinary destroy does not remove the pin itself but asks a Pinnable parent to remove
 * its pin, while specialDestroy runs the inherited destroy.
 */
package net.dalmedex.icecore.basemodule.util;

import java.util.Vector;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;

public class Pin extends TransformableEntity {

    public Pin(String id, TypeObject defaultType) {
        // Uses the type's default option as the current option.
        this(id, defaultType, defaultType.getDefaultOption());
    }

    public Pin(String id, TypeObject currentType, OptionObject currentOption) {
        super(id,currentType,currentOption);
    }

    public TransformableEntity buildClone(Pin clone)
    {
        super.buildClone(clone);
        return clone;
    }

    @Override
    public EntityObject frameClone(EntityObject logicParentClone) {
        Pin unframedClone = new Pin(getId(), getCurrentType(), getCurrentOption());
        return buildFrameClone(unframedClone,logicParentClone);
    }

    public TransformableEntity buildClone2(Pin clone)
    {
        super.buildClone2(clone);
        return clone;
    }

    @Override
    public Object clone(){
        // Reads the fields directly, whereas frameClone goes through the getters.
        Pin unframedClone = new Pin(getId(), currentType, currentOption);
        return buildClone(unframedClone);
    }

    public EntityObject buildFrameClone(Pin clone, EntityObject logicParentClone)
    {
        super.buildFrameClone(clone, logicParentClone);
        return clone;
    }

    @Override
    public void draw2D(int viewSettings, Ice2DContainer container, SolutionSetting setting) {
        // The comparison ignores case, so "TRUE" also draws, and any other value skips drawing.
        if(!getAttributeValueAsString("Is_Pinned").equalsIgnoreCase("true")){
            return;
        }

        super.draw2D(viewSettings, container, setting);
    }

	/**
	 * The empty body means a pin adds nothing to a cut solution.
	 */
	@Override
	public void addToCutSolution(Vector items, Vector options, Solution solution, boolean acceptChanges){

	}

    @Override
    public void solve() {
        super.solve();
    }

    @Override
    public void destroy() {
        // Destruction is routed through the parent; a parent that is not Pinnable leaves the pin
        // untouched.
        Object logicalParent = getParentEntity();
        if(logicalParent instanceof Pinnable){
            Pinnable parent = (Pinnable)logicalParent;
            if(parent != null)
                parent.removePin();
        }
    }

    /**
     * Runs the inherited destroy, which the overridden destroy never calls.
     */
    public void specialDestroy(){
        super.destroy();
    }

    @Override
    public String getDefaultLayerName() {
        return "Pins";
    }
}
