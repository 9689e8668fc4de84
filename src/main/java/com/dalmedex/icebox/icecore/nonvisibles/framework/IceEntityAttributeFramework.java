/*
 * Static helpers that check, display and write attribute values on an IceEntity or its
 * IceAttributesProvisoryAspect. Editor text goes through tryToApplyValue, which dispatches on the
 * attribute's proxy type. Float values are validated by testAttributeValue against the proxy's
 * minimum and maximum before they are applied. String, option, image-selector and boolean values
 * are written without checks. Failures come back as AttributeConversationError objects rather than
 * exceptions, and null means success. isAttributeEditable and isNumericValid answer their
 * questions directly from an entity and an attribute key.
 */
package com.dalmedex.icebox.icecore.nonvisibles.framework;

import com.dalmedex.icebox.icecore.aspects.IceAttributesProvisoryAspect;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.nonvisibles.constants.CustomCatalogItemConstants;
import com.dalmedex.icebox.icecore.nonvisibles.ui.attributes.AttributeDisplayComponent;
import com.dalmedex.icebox.icecore.nonvisibles.ui.attributes.FloatAttributeDisplayComponent;
import com.dalmedex.icebox.icecore.nonvisibles.ui.attributes.StringAttributeDisplayComponent;

import net.lanmerex.icelib.main.AttributeUtilities;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.FloatAttribute;
import net.lanmerex.icelib.main.attributes.IntegerAttribute;
import net.lanmerex.icelib.main.attributes.StringAttribute;
import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;
import net.lanmerex.icelib.main.attributes.proxy.BooleanAttributeProxy;
import net.lanmerex.icelib.main.attributes.proxy.FloatAttributeProxy;
import net.lanmerex.icelib.main.attributes.proxy.ImageSelectorAttributeProxy;
import net.lanmerex.icelib.main.attributes.proxy.IntegerAttributeProxy;
import net.lanmerex.icelib.main.attributes.proxy.NumericAttributeProxy;
import net.lanmerex.icelib.main.attributes.proxy.OptionAttributeProxy;
import net.lanmerex.icelib.main.attributes.proxy.StringAttributeProxy;

public class IceEntityAttributeFramework {

    /**
     * Returns false for a null key or for a key the entity's attributes aspect does not hold;
     * otherwise the attribute's proxy decides.
     */
    public static boolean isAttributeEditable(IceEntity sheet, String key) {
        if (key == null) {
			return false;
		}

        // Expects the entity to carry an IceAttributesProvisoryAspect, since the result is used
        // without a check.
        IceAttributesProvisoryAspect attrsAspect = sheet
                .findAspect(IceAttributesProvisoryAspect.class);
        Attribute attr = attrsAspect.getAttributeObject(key);
        if (attr != null) {
            AttributeProxy attributeProxy = attr.getAttributeProxy();
            return attributeProxy.isEditable();
        }
        return false;
    }

    /**
     * Returns null, meaning no error, for a null key, for an unknown key, or when the value lies
     * inside the editor bounds, inclusive. The value and both bound strings must parse as floats;
     * a parse exception is not caught here.
     */
    public static AttributeConversationError isNumericValid(IceEntity sheet, String key, String value) {
        if (key == null) {
			return null;
		}

        IceAttributesProvisoryAspect attrsAspect = sheet
                .findAspect(IceAttributesProvisoryAspect.class);
        Attribute attr = attrsAspect.getAttributeObject(key);
        if (attr != null) {
            AttributeProxy attributeProxy = attr.getAttributeProxy();

            float val = Float.parseFloat(value);
            // Perform min and max checks

            String minValueString = attributeProxy.getMinValueForEditor();
            float minValue = Float.parseFloat(minValueString);
            String maxValueString = attributeProxy.getMaxValueForEditor();
            float maxValue = Float.parseFloat(maxValueString);

            // For an IntegerAttribute the bounds are cast to int for the message. For example, min
            // 1.0 and max 10.0 read "between 1 and 10" rather than "1.0 and 10.0".
            if ((val < minValue) || (val > maxValue)) {
                if (attr instanceof IntegerAttribute) {
                    return new AttributeConversationError("Value must be between " + (int) minValue + " and "
                            + (int) maxValue);
                } else {
                    return new AttributeConversationError("Value must be between " + minValue + " and " + maxValue);
                }
            }

        }
        return null;
    }

    /**
     * Only FloatAttribute and StringAttribute get a component, both with the info-panel gray
     * background. Any other type yields null, which callers must handle. numberInOtherColumn is
     * passed through unchanged.
     */
    public static AttributeDisplayComponent createDisplayComponentForAttributeProxy(IceAttributesProvisoryAspect aspect,
            Attribute attr, int numberInOtherColumn) {

        if (attr instanceof FloatAttribute) {
            return new FloatAttributeDisplayComponent(aspect, (FloatAttribute) attr, numberInOtherColumn,
                    CustomCatalogItemConstants.INFO_PANEL_BACKGROUND_GRAY);
        } else if (attr instanceof StringAttribute) {
            return new StringAttributeDisplayComponent(aspect, (StringAttribute) attr, numberInOtherColumn,
                    CustomCatalogItemConstants.INFO_PANEL_BACKGROUND_GRAY);
        }

        return null;
    }

    public static AttributeConversationError tryToApplyValue(IceAttributesProvisoryAspect aspect, Attribute attr,
            String value) {
        AttributeConversationError conversionError = null;

        // Dispatch follows the proxy's type, not the attribute's. A FloatAttributeProxy is taken
        // to belong to a FloatAttribute, and the cast below fails if it does not.
        AttributeProxy attributeProxy = attr.getAttributeProxy();

        if (attributeProxy instanceof FloatAttributeProxy) {
            conversionError = tryToApplyFloatValue(aspect, (FloatAttribute) attr, value);

        } else if ((attributeProxy instanceof StringAttributeProxy) ||
                (attributeProxy instanceof OptionAttributeProxy) ||
                (attributeProxy instanceof ImageSelectorAttributeProxy)) {

            conversionError = tryToApplyStringValue(aspect, attr, value);
        } else if (attributeProxy instanceof BooleanAttributeProxy) {
            String booleanValue = "false";
            // Only the exact strings "Yes" and "true" count as true. Anything else, including
            // "yes", "TRUE" or null, is stored as "false".
            if (("Yes".equals(value)) || ("true".equals(value))) {
				booleanValue = "true";
			}

            conversionError = tryToApplyStringValue(aspect, attr, booleanValue);
        } else {
            // Any other proxy type lands here: nothing is written, and the error names the proxy
            // class.
            conversionError = new AttributeConversationError("Unsupported Attribute Proxy - "
                    + attr.getAttributeProxy().getClass().getName());
        }

        return conversionError;
    }

    /**
     * Only NumericAttributeProxy values are checked; every other proxy passes with null. Bounds
     * are inclusive. Take an integer proxy with min 1 and max 10: "5" passes, and "11" fails with
     * the whole-number message. "2.5" also fails with that message, because Integer.parseInt
     * rejects it. "abc" fails Float.parseFloat first and reaches the outer catch, which returns
     * the "Please enter a valid number" message.
     */
    public static AttributeConversationError testAttributeValue(Attribute attr, AttributeProxy proxy, String value) {

        if (proxy instanceof NumericAttributeProxy) {
            try {
                String prompt = AttributeUtilities.getPrompt(attr);
                // Parsing happens before the messages are built, so a non-number skips straight to
                // the outer catch.
                float val = Float.parseFloat(value);
                String promptText = "The value for " + prompt + " must be between "
                        + ((NumericAttributeProxy) proxy).getMinValue() + " and "
                        + ((NumericAttributeProxy) proxy).getMaxValue();
                String intPromptText = "The value for " + prompt + " must be a whole number between "
                        + (int) ((NumericAttributeProxy) proxy).getMinValue() + " and "
                        + (int) ((NumericAttributeProxy) proxy).getMaxValue();
                // The whole-number check runs before the range check, so an in-range fraction is
                // still rejected for integer proxies.
                if (proxy instanceof IntegerAttributeProxy) {
                    try {
                        Integer.parseInt(value);
                    } catch (NumberFormatException e) {
                        return new AttributeConversationError(intPromptText);
                    }
                }
                if (!(val >= ((NumericAttributeProxy) proxy).getMinValue()
                        && val <= ((NumericAttributeProxy) proxy).getMaxValue())) {
                    if (proxy instanceof IntegerAttributeProxy) {
                        return new AttributeConversationError(intPromptText);
                    } else {
                        return new AttributeConversationError(promptText);
                    }
                }

            } catch (NumberFormatException ex) {
                return new AttributeConversationError("Please enter a valid number for "
                        + AttributeUtilities.getPrompt(attr));
            }
        }
        return null;
    }

    /**
     * Writes the value only when testAttributeValue returns null. Otherwise that error is returned
     * unchanged and nothing is written.
     */
    public static AttributeConversationError tryToApplyFloatValue(IceAttributesProvisoryAspect aspect,
            FloatAttribute floatAttr, String value) {
        AttributeConversationError conversationError = testAttributeValue(floatAttr, floatAttr.getAttributeProxy(),
                value);
        if (conversationError == null) {
			// Uses the same flag values as tryToApplyStringValue, so once validated, float and
			// string writes reach applyChangesForAttribute in the same way.
			aspect.applyChangesForAttribute(floatAttr.getKey(), value, true, true, false);
		} else {
			return conversationError;
		}

        return null;
    }

    /**
     * Writes without validation and always returns null. Any rejection of a string, option, image
     * or boolean value has to come from applyChangesForAttribute itself.
     */
    private static AttributeConversationError tryToApplyStringValue(IceAttributesProvisoryAspect aspect,
            Attribute attr, String value) {
        aspect.applyChangesForAttribute(attr.getKey(), value, true, true, false);
        return null;
    }

}
