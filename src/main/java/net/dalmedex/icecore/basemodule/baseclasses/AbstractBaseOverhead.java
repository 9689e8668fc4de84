/*
 * Overhead storage entity built on the trigger-user base: it reads the worksurface widths from its
 * attributes, files itself under the Overhead Storage editor category and reports that it is not a
 * panel-mount task light.
 */
package net.dalmedex.icecore.basemodule.baseclasses;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSupportContainer;
import net.dalmedex.icecore.basemodule.interfaces.OverheadInterface;

public class AbstractBaseOverhead extends TransformableTriggerUser implements OverheadInterface {

    public AbstractBaseOverhead(String argId, TypeObject argType, OptionObject argOption) {
        super(argId, argType, argOption);
    }


    private GeneralSupportContainer getGeneralSupportContainer() {
        GeneralSnapSet gss = getGeneralSnapSet();
        if (gss != null) {
            return gss.getGeneralSupportContainer();
        }
        return null;
    }


    /** @return get worksurface width A */
    public float getWidthA() {
        Attribute a = getAttributeObject("Worksurface_WidthA");
        if (a != null) {
            // The attribute's string form is parsed, so "30" gives 30.0f, a non-numeric value
            // throws NumberFormatException, and -1 marks a missing attribute.
            return Float.parseFloat(a.getValueAsString());
        }
        return -1;
    }

    /** @return the width B */
    public float getWidthB() {
        // Same parsing and -1 result as getWidthA, using the WidthB attribute.
        Attribute a = getAttributeObject("Worksurface_WidthB");
        if (a != null) {
            return Float.parseFloat(a.getValueAsString());
        }
        return -1;
    }

    @Override
    public String getPropertyEditorCategoryDefault() {
        return "Overhead Storage";
    }

    @Override
    public boolean isPanelMountTaskLight() {
        return false;
    }
}
