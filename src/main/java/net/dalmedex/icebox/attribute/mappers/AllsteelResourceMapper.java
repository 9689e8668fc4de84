/*
 * Builds Attribute objects from catalog attribute maps for typeable entities. An inject map yields
 * an injected attribute holding the resolved default. A reference map reads the option's
 * referenced attribute. For Finish_Texture_File it also builds "description + resource" from the
 * option description and ancestor values. Then placeholders are resolved, the modifier is applied,
 * hyphens are turned into spaces, and the attribute is created from the world proxy's class. The
 * OptionObject overload always returns null.
 */
package net.dalmedex.icebox.attribute.mappers;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.main.AttributeMap;
import net.lanmerex.icelib.main.Catalog;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;
import net.dalmedex.icecore.basemodule.baseclasses.BasicCatalogOption;

import java.util.regex.Matcher;

public class AllsteelResourceMapper extends DefaultResourceMapper {

    @Override
    public Attribute createMappedAttribute(Catalog catalog, TypeableEntity option,
            AttributeMap map) {
        AttributeMap.Type type = map.getType();
        String mapName = map.getMappedId();

        if (type == AttributeMap.Type.inject) {
            return createInjectedAttribute(mapName,
                    validateResource(catalog, mapName, map.getDefaultValue()));
        } else if (type == AttributeMap.Type.reference) {
            String referenceValue =
                    getAttributeValue(option, map.getReferenceId(), map.getDefaultValue());

            // For example, the description "AB: Warm Grey 12-3/Matte" keeps " Warm Grey
            // 12-3/Matte" after the colon. Dropping from "/" leaves " Warm Grey 12-3", and
            // removing digits and hyphens leaves " Warm Grey ". The generated resource is then
            // appended after one more space. Only the part after the first colon is kept; later
            // colon parts are discarded.
            if (mapName.equals("Finish_Texture_File")) {
                String generateResource =
                        generateResource(option, map.getReferenceId(), referenceValue,
                                catalog.getProduceCode());

                String description = option.getDescription();
                String[] vals;
                if (description.contains(":")) {
                    vals = description.split(":");

                    if (vals.length > 1) {
                        description = vals[1];
                    }
                }

                if (description.contains("/")) {
                    description = description.replaceAll("/.*", "");
                }

                description = description.replaceAll("[0123456789-]", "");

                description = description + " " + generateResource;

                referenceValue = description;
            }



            // Resolution order matters: placeholders first, then the modifier wraps the result,
            // then hyphen replacement and the final trim.
            String resource = validateResource(catalog, mapName, referenceValue);

            resource = modifyString(map.getModifier(), resource);

            // If the string contains "De-emphasized" anywhere, every hyphen is kept.
            if (!resource.contains("De-emphasized")) {
                resource = resource.replaceAll("-", " ");
            }

            resource = resource.trim();

            // Requires a world attribute proxy registered under mapName.
            return Attribute.createAttributeObject(
                    Solution.getWorldAttributeProxy().get(mapName)
                            .getAttributeClass(), mapName, resource);
        }

        // Map types other than inject and reference yield null.
        return null;
    }

    @Override
    public Attribute createMappedAttribute(Catalog catalog, OptionObject option, AttributeMap map) {
        return null;
    }

    /**
     * Walks up the BasicCatalogOption ancestors, prefixing their values for the same attribute. A
     * value starting with "." stops the walk with that first period removed. A parent value that
     * is null or contains "$" stops the walk with the value unchanged. A parent value with no "."
     * is prefixed and the walk recurses from that parent. A parent value containing "." has all
     * its periods removed, is prefixed, and ends the walk. For example, option "12", parent "AB"
     * and grandparent ".X" give "XAB12".
     */
    private String generateResource(TypeableEntity option, String attribute,
            String referenceValue, String producedcode) {

        if (option == null) {
            return referenceValue;
        }

        if (referenceValue.startsWith(".")) {
            return referenceValue.replaceFirst("\\.", "");
        } else {

            BasicCatalogOption bco = option.getParent(BasicCatalogOption.class);

            if (bco == null) {
                return referenceValue;
            }

            String parentValue = bco.getAttributeValueAsString(attribute);

            if (parentValue == null) {
                return referenceValue;
            } else if (!parentValue.contains("$")) {

                if (!parentValue.contains(".")) {
                    referenceValue =
                            generateResource(bco, attribute, parentValue + referenceValue,
                                    producedcode);
                } else {
                    // trim all of the periods from the parent value

                    parentValue = parentValue.replaceAll("\\.", "");

                    referenceValue = parentValue + referenceValue;
                }

            } else {
                return referenceValue;
            }

        }

        return referenceValue;
    }

    /**
     * Each "%" in the modifier is replaced by the value and every other character is copied. For
     * example, "%_LG" with "OAK" gives "OAK_LG". An empty modifier yields "", and the modifier
     * must not be null.
     */
    final protected String modifyString(String modifier, String value) {

        StringBuffer returnString = new StringBuffer();

        for (int i = 0; i < modifier.length(); i++) {
            char ch = modifier.charAt(i);

            if (ch == '%') {
                returnString.append(value);

                continue;
            }

            returnString.append(ch);
        }

        return returnString.toString();
    }

    /**
     * Parentheses are dropped for map names containing "File"; then %root%, %productcode% and
     * %manufacturercode% in any letter case are substituted. The substituted values are inserted
     * literally, so '$' or '\' in them are kept as is.
     */
    final protected String validateResource(Catalog catalog, String mapName, String resourceLocation) {
        // The "File" test is case-sensitive, and every parenthesis in the string is removed, not
        // only matched pairs.
        if (mapName.contains("File")) {
            resourceLocation = resourceLocation.replace("(", "").replace(")", "");
        }

        resourceLocation =
                resourceLocation.replaceAll("%[rR][oO]{2}[tT]%",
                        Matcher.quoteReplacement(IceBoxApp.CATALOG_ROOT)).replaceAll(
                        "%[pP][rR][oO][dD][uU][cC][tT][cC][oO][dD][eE]%",
                        Matcher.quoteReplacement(catalog.getProduceCode()))
                        .replaceAll("%[mM][aA][nN][uU][fF][aA][cC][tT][uU][rR][eE][rR][cC][Oo][dD][eE]%",
                                Matcher.quoteReplacement(catalog.getManufacturerCode()));

        return resourceLocation;
    }


}
