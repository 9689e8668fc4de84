/*
 * Abstract string attribute proxy that reports property box type 4 and leaves subclasses to build
 * the custom chooser action for a given owner entity.
 */
package net.lanmerex.icelib.main.attributes.proxy;

import net.lanmerex.icelib.main.EntityObject;

public abstract class SelectorAttributeProxy extends StringAttributeProxy {

    public SelectorAttributeProxy(String prompt, String description) {
        super(prompt, description);
    }

    @Override
    public int getPropertyBoxType() {
        return 4;
    }

    public abstract CustomChooserAttributeAction getCustomChooserEditorAction(EntityObject owner);
}
