/*
 * Acts as a custom library whose link settings are string values kept on its attribute aspect. Its
 * main job is building the link attribute: it reads the configured attribute name, looks up that
 * attribute's option proxy, fills the proxy's choices from its child entities' keys, and returns
 * an option attribute holding the given or default key.
 */
package net.lanmerex.icelib.main.custom.quotements;

import com.dalmedex.icebox.icecore.aspects.IceAttributesProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.utilities.EntityClassFilter;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;

import java.util.Iterator;
import java.util.Vector;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.OptionAttribute;
import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;
import net.lanmerex.icelib.main.attributes.proxy.OptionAttributeProxy;
import net.lanmerex.icelib.main.custom.CustomEntity;
import net.lanmerex.icelib.main.custom.CustomLibrary;
import net.lanmerex.icelib.main.custom.CustomLibraryLinkAspectManager;
import net.lanmerex.icelib.ui.OptionProxyValue;

public class CustomQuoteLabelLibrary extends CustomLibrary implements CustomLibraryLinkAspectManager {

    public CustomQuoteLabelLibrary(String name, TypeObject currentType, OptionObject currentOption) {
        super(name, currentType, currentOption);
    }

    /**
     * Lets the superclass copy its state into the given instance; this class adds no state, so the
     * same object comes back.
     */
    public CustomQuoteLabelLibrary buildClone(CustomQuoteLabelLibrary clone) {
        super.buildClone(clone);
        return clone;
    }

    @Override
    public Object clone() {
        // The copy takes getId() as its name and shares the current type and option, then
        // buildClone fills it.
        return buildClone(new CustomQuoteLabelLibrary(getId(), currentType, currentOption));
    }

    public String getLibraryLinkCode() {
        return getAspect(IceAttributesProvisoryAspect.class).stringValue("CustomLibraryLink_LinkCode");
    }

    /**
     * Returns null when no key name is configured or the named attribute has no option proxy.
     * Otherwise the proxy's possible values are replaced on every call with the library's current
     * keys. A null argument falls back to the configured default, which may itself be null.
     */
    public Attribute createLinkAttribute(String connectedCustomEntityKey) {
        String value = connectedCustomEntityKey;
        if (value == null) {
            value = getDefaultAttributeKeyValue();
        }

        String attributeName = getAspect(IceAttributesProvisoryAspect.class).stringValue(
                "CustomEntityKeyName", null);
        if (attributeName != null) {
            AttributeProxy proxy = Solution.attributeProxyByName(attributeName);
            if (proxy != null && proxy instanceof OptionAttributeProxy) {
                Vector possibleValues = new Vector();
                // Only CustomEntity children count, and those without a CustomEntityKey are
                // skipped: for children keyed A, none and B the list holds A and B.
                for (Iterator iter = NodeAspectUtilities.getFilteredChildren(this,
                        new EntityClassFilter(CustomEntity.class)).iterator(); iter.hasNext();) {
                    CustomEntity customEntity = (CustomEntity) iter.next();
                    String key = customEntity.getAspect(IceAttributesProvisoryAspect.class).stringValue(
                            "CustomEntityKey", null);
                    if (key != null) {
                        possibleValues.add(new OptionProxyValue(key, proxy));
                    }
                }
                OptionAttributeProxy optionProxy = (OptionAttributeProxy) proxy;
                optionProxy.setPossibleValues(possibleValues);
                return new OptionAttribute(attributeName, value);
            }
        }

        return null;
    }

    public String getDefaultAttributeKeyValue() {
        return getAspect(IceAttributesProvisoryAspect.class).stringValue("CustomEntityKeyDefaultValue", null);
    }

    public String getLinkAttributeID() {
        return getAspect(IceAttributesProvisoryAspect.class).stringValue("CustomEntityKeyName", null);
    }

    /**
     * Always true, so the entity node offers its link selection item whenever the entity is in
     * use.
     */
    public boolean allowLinkSelection() {
        return true;
    }

}
