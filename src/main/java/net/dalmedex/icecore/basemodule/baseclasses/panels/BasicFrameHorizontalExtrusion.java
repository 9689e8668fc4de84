/*
 * A horizontal frame extrusion that, when modified, applies its current option and child types
 * again before the normal solve. It also reads its top and bottom adjustment values from its
 * adjustment control extrusion. Named points, named scales, cloning and 2D drawing all pass
 * straight through to the superclass.
 */
package net.dalmedex.icecore.basemodule.baseclasses.panels;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icelib.main.AdjustmentValue;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TypeObject;

public class BasicFrameHorizontalExtrusion extends BasicSurroundingStickExtrusion {


    public BasicFrameHorizontalExtrusion(String identifiers, TypeObject typeObj, OptionObject optionObj) {
        super(identifiers, typeObj, optionObj);

        // Called from the constructor. The override only calls the superclass, so the named points
        // are those of BasicSurroundingStickExtrusion.
        setupNamedPoints();
    }


    public BasicFrameHorizontalExtrusion buildClone(BasicFrameHorizontalExtrusion newObj) {
        super.buildClone(newObj);
        return newObj;
    }

    public Object clone() {
        // A new instance with the same id, type and option is created, and buildClone copies state
        // into it.
        return buildClone(new BasicFrameHorizontalExtrusion(getId(), currentType, currentOption));
    }


    public EntityObject frameClone(EntityObject start) {
        return buildFrameClone(new BasicFrameHorizontalExtrusion(getId(), currentType, currentOption), start);
    }

    /*
    *****************************************************
    Begin NamedPoint
    *****************************************************
    */

    public void setupNamedPoints() {
        super.setupNamedPoints();
    }

    protected void calculateNamedPoints() {
        super.calculateNamedPoints();
    }

    /*
    *****************************************************
    End NamedPoint
    *****************************************************
    */

    /*
    *****************************************************
    Begin NamedScale 
    *****************************************************
    */

    protected void setupNamedScales() {
        super.setupNamedScales();
    }

    protected void calculateNamedScales() {
        super.calculateNamedScales();
    }

    /*
    *****************************************************
    End NamedScale
    *****************************************************
    */


    /*
   *******************************************************
   Solve method
   *******************************************************
   */

    // A modified extrusion re-applies its current option and child types before solving.

    public void solve(){
         
        // The option is applied before child types are validated, so validation sees the new
        // option. super.solve runs either way.
        if (isModified()){
               modifyCurrentOption();
               validateChildTypes();
        }
        super.solve();

    }


    /*
    *****************************************************
    Begin Painting section 
    *****************************************************
    */
    public synchronized void draw2DImageNode(Ice2DContainer canvas, SolutionSetting solution) {
        super.draw2DImageNode(canvas, solution);
    }



    /**
     * Both getters look up a named adjustment attribute ("DWL_AdjustmentValueBottom" or
     * "DWL_AdjustmentValueTop") on the adjustment control extrusion for the given point name.
     */
    public AdjustmentValue getBottomExtrusionAdjValue(String pointName){return getAdjustmentControlExtrusion().getAdjustmentAttributeCurrentValue("DWL_AdjustmentValueBottom", pointName);}
    public AdjustmentValue getTopExtrusionAdjValue(String pointName){return getAdjustmentControlExtrusion().getAdjustmentAttributeCurrentValue("DWL_AdjustmentValueTop", pointName);}
}
