/*
 * Wraps a caller-supplied map from keys to Attribute objects and provides lookups, a visible-only
 * view, typed reads and replacement of values. The map is stored as given, so changes made through
 * this handler and by any other holder of the same map are seen by both. Both public float readers
 * go through one private parser, which either throws or falls back to a default depending on the
 * overload used.
 */
package net.dalmedex.icecore.basemodule.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.TransformAttribute;

import org.apache.log4j.Logger;

/**
 * Handles the proper handling of attributes.
 */
public class AttributeHandler
{

    private final Map<String, Attribute> attributeMap;
    private final static Logger logger = Logger.getLogger(AttributeHandler.class);

    public AttributeHandler(Map<String, Attribute> attributeMap)
    {
        this.attributeMap = attributeMap;
    }

    public Map<String, Attribute> getAttributeMap()
    {
        return attributeMap;
    }

    /**
     * values() is a live view backed by the map, so later puts and removals show up in it.
     */
    public Collection<Attribute> getAttributes()
    {
        return attributeMap.values();
    }

    /**
     * A new list is built on each call, so the result is a snapshot that later changes to the map
     * do not affect.
     */
    public Collection<Attribute> getVisibleAttributes()
    {
        Collection<Attribute> visibleAttributes = new ArrayList<Attribute>();
        for (Attribute attribute : attributeMap.values())
        {
            if (attribute.isVisible())
            {
                visibleAttributes.add(attribute);
            }
        }
        return visibleAttributes;
    }

    public Attribute getAttribute(String key)
    {
        return attributeMap.get(key);
    }

    /**
     * Sets the attribute value of the passed in key.
     */
    public void setAttributeValue(String key, String attrValue)
    {
        // A new attribute object is created on every call and replaces any existing entry under
        // the key.
        Attribute attribute = Attribute.createAttributeObject(key, attrValue);
        attributeMap.put(key, attribute);
    }

    /**
     * Retrieves the transform attribute, or null, if it doesn't exist.
     */
    public TransformAttribute getTransformAttribute(String key)
    {
        TransformAttribute transformAttribute = null;
        Attribute attribute = attributeMap.get(key);
        // Returns null both when the key is missing and when the stored attribute is of another
        // kind, so callers cannot tell those two cases apart.
        if (attribute != null && attribute instanceof TransformAttribute)
        {
            transformAttribute = (TransformAttribute) attribute;
        }
        return transformAttribute;
    }

    /**
     * @param key
     * @return null if the key is not found in the attributeMap
     */
    public String getAttributeValueAsString(String key)
    {
        String ret = null;
        Attribute attribute = attributeMap.get(key);
        if (attribute != null)
        {
            ret = attribute.getValueAsString();
        }

        return ret;
    }

    /**
     * Strict form: a missing key or a value that is not a number throws NumberFormatException
     * instead of returning 0.
     */
    public float getAttributeValueAsFloat(String key)
    {
        return getAttributeValueAsFloat(key, 0f, true);
    }

    /**
     * Lenient form: with a default of 1.5, a missing key or the value "abc" both give 1.5, while
     * the value "2.5" gives 2.5.
     */
    public float getAttributeValueAsFloat(String key, float defaultValue)
    {
        return getAttributeValueAsFloat(key, defaultValue, false);
    }

    private float getAttributeValueAsFloat(String key, float defaultValue, boolean strict)
    {
        float attrValFloat = defaultValue;

        String attrVal = getAttributeValueAsString(key);
        if (attrVal != null)
        {
            try
            {
                attrValFloat = Float.parseFloat(attrVal);
            }
            catch (NumberFormatException nfe)
            {
                // In lenient mode the parse error is swallowed, and attrValFloat still holds
                // defaultValue.
                if (strict)
                    throw new NumberFormatException("Attribute value=" + attrVal + " for attribute=" + key + " is not a number");
            }
        }
        else
        {
            // This branch is also taken when the attribute exists but getValueAsString returns
            // null, because both cases reach here as a null string.
            if (strict)
                throw new NumberFormatException("Attribute does not exists: " + key);
        }

        return attrValFloat;
    }
}
