/*
 * Defines a handle entity that adds its own option and child-type upkeep to the solve pass of
 * TransformableEntity, and puts the quote SKU in front of its description. Copying goes through
 * clone(), which builds a new handle from this one's id, current type and current option and then
 * passes it to buildClone so the parent can copy more state into it. buildClone, buildClone2 and
 * buildFrameClone each delegate to the parent and return the handle they were given, not this
 * object.
 */
package net.dalmedex.icecore.basemodule.baseclasses;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;

public class BasicHandle extends TransformableEntity {

    // *********************************************************************************
    // * Constructor
    // *********************************************************************************
    public BasicHandle(String name, TypeObject type, OptionObject option) {
        super(name,  type,  option);
    }
    
    // *********************************************************************************
    // * buildClone
    // *********************************************************************************
    public BasicHandle buildClone(BasicHandle BasicHandle) {
        super.buildClone(BasicHandle);

        return BasicHandle;
    }

    public BasicHandle buildClone2(BasicHandle BasicHandle) {
        super.buildClone2(BasicHandle);

        return BasicHandle;
    }
    
    @Override
    public Object clone() {
        // The id goes in the constructor's name position, so the copy is created under this
        // handle's id.
        BasicHandle BasicHandle = new BasicHandle(this.getId(), this.currentType, this.currentOption);
        return buildClone(BasicHandle);
    }
    
    // *********************************************************************************
    // * buildFrameClone
    // *********************************************************************************    
    public EntityObject buildFrameClone(BasicHandle BasicHandle, EntityObject myDesc) {
        super.buildFrameClone(BasicHandle, myDesc);
        return BasicHandle;
    }
    
    // *********************************************************************************
    // * Solve
    // *********************************************************************************
    @Override
    public void solve() {
        // Option and child-type adjustments run only when the entity reports a modification, and
        // they finish before super.solve() runs.
        if (isModified()) {
            modifyCurrentOption();
            validateChildTypes();
        }
        super.solve();
    }

    // *********************************************************************************
    // * getDescriptionText
    // *********************************************************************************
    @Override
    public String  getDescriptionText()
    {
        // SKU and parent text are joined by one space; for example, SKU "H-1" and parent text
        // "Handle" give "H-1 Handle".
        return this.getSkuForQuote() + " " + super.getDescriptionText();
    }    
}
