/*
 * One alternate-value rule for a named attribute, carrying a priority, a value, a modifier and a
 * description. perform derives a new attribute value from the rule's modifier: a regex
 * replacement, an evaluated "=" expression, or the description as a fixed value. compareTo sorts
 * rules by descending priority, then by descending attribute name, then by descending value.
 * equals matches another rule on value, name and priority, and matches a plain object such as a
 * String against the value alone.
 */
package net.dalmedex.icebox.attribute.filters;

import java.util.HashMap;

import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.ui.attribute.explorer.ui.entity.PossibleValue;
import net.lanmerex.utilities.MeasurementUtility;
import net.dalmedex.icebox.utilities.AttributeUtilities;

public class AlternateAttributeValue implements Comparable{

    private int priority = 0;
    private String value;
    private String attributeName;
    private String modifier;
    private String description;

    public AlternateAttributeValue(int priority, String attName, String value, String modifier, String description)
    {
        this.value = value;
        this.priority = priority;
        this.attributeName = attName;
        this.modifier = modifier;
        this.description = description;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }



    /**
     * Replaces a null name with "" and stores it. getModifier and getDescription return "" without
     * storing it.
     */
    public String getAttributeName() {
        if(attributeName == null)
            attributeName = "";
        return attributeName;
    }

    public void setAttributeName(String attributeName) {
        this.attributeName = attributeName;
    }

    public String getModifier() {
        if(modifier == null)
            return "";
        return modifier;
    }

    public void setModifier(String modifier) {
        this.modifier = modifier;
    }

    public boolean equals(Object object)
    {
        if(object instanceof AlternateAttributeValue)
        {
          // Both name and value take part. A PossibleValue falls back to identity, and any other
          // object is compared directly with this rule's value.
          return value.equals(((AlternateAttributeValue)object).getValue()) &&
                  attributeName.equals(((AlternateAttributeValue)object).getAttributeName()) &&
                  priority==((AlternateAttributeValue)object).getPriority();

        }
        else if(object instanceof PossibleValue)
            return super.equals(object);

        return value.equals(object);
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDescription() {
        if(description == null)
            return "";
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Null inputs are treated as "". An empty modifier yields the description if it is non-empty,
     * otherwise attValue unchanged. A modifier that does not start with "=" is a regex whose
     * matches are all replaced. For example, attValue "Oak-Light", modifier "-Light" and
     * newAttValue "-Dark" give "Oak-Dark". Because replaceAll is used, "$" in newAttValue is read
     * as a group reference.
     */
    public String perform(String attValue, String attModifier, String newAttValue, TypeObject typeObject)
    {
        if(attValue == null)
            attValue = "";

        if(attModifier == null)
            attModifier = "";

        if(newAttValue == null)
            newAttValue = "";

        String value = attValue;

        // either perform regex or use mapped value

        if(!attModifier.equals(""))
        {
            if(!attModifier.startsWith("="))
                value = attValue.replaceAll(attModifier, newAttValue);

            else
            {
               // Variables given to the "=" expression: existingValue is attValue parsed as a
               // measurement and then stringified, newValue is the raw new value, and typeId is
               // "type" when no type object is given.
               HashMap map = new HashMap();

                map.put("existingValue", MeasurementUtility.parseUnitToDouble(attValue) + "");
                map.put("newValue", newAttValue);
                map.put("typeId", (typeObject != null ? typeObject.getId() : "type"));

                // The expression result must parse as a float, otherwise a NumberFormatException
                // is thrown. It is then formatted back as a measurement string.
                value = MeasurementUtility.parseUnitToString(Float.parseFloat(AttributeUtilities.performFunction(attModifier, map)));
            }
        }
        else
        {
            if(description != null && !description.equals(""))
            value = description;
        }

        return value;
    }

    /**
     * If the other rule has a higher priority, this one compares as greater, so higher priorities
     * sort first. Ties compare the other's name against this name, and then the values, in that
     * reversed order. A null or non-rule argument always gives -1.
     */
    public int compareTo(Object object)
    {
        int compared = -1;

        if(object != null && object instanceof AlternateAttributeValue)
        {
            AlternateAttributeValue crule = (AlternateAttributeValue) object;

            compared = crule.getPriority() > getPriority() ? 1 : (crule.getPriority() == getPriority() ? 0 : -1);

            if(compared == 0)
            {
                String compValue = crule.getAttributeName();

                if(compValue != null && attributeName != null)
                    compared = compValue.compareTo(attributeName);

                if(compared == 0)
                {
                    compValue = crule.getValue();

                    if(compValue != null && value != null)
                        compared = compValue.compareTo(value);
                }


            }

        }

        return compared;
    }


}
