/*
 * Builds custom-material attributes. The resource location from the inherited helpers is resolved
 * and then classified by bracketed "pattern:value" rules in the map's modifier. The attribute is
 * created through the proxy named by the map. The typeable overload reuses an attribute the entity
 * already has. When that attribute's value is "true", it registers a Custom_Material_Type child
 * with the catalog once, marking the option modified and flagging the type as having a COM.
 */
package net.dalmedex.icebox.attribute.mappers;

import java.util.StringTokenizer;

import net.lanmerex.icelib.main.AttributeMap;
import net.lanmerex.icelib.main.Catalog;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.PossibleSifChild;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.attributes.Attribute;

public class COMResourceMapper extends DefaultResourceMapper {

    private static String COM_TYPE = "Custom_Material_Type";

    @Override
    public Attribute createMappedAttribute(Catalog catalog, OptionObject option, AttributeMap map) {

        if (option.getId().contains("CAT_GBL_EFG_COM")) {
            System.out.println();
        }
        String attributeReferenceName = map.getReferenceId();
        String attName = map.getMappedId();

        String referenceValue =
                getAttributeValue(option, attributeReferenceName, map.getDefaultValue());

        String resourceLocation = getResourceLocation(catalog, option);

        resourceLocation =
                validateResource(catalog, resourceLocation, map.getMappedId(), referenceValue);

        resourceLocation = modifyString(map, resourceLocation);

        Attribute att = null;
        // When no proxy has this name, null is returned and a message goes to standard error.
        if (Solution.attributeProxyByName(attName) != null)
            att =
                    Attribute.createAttributeObject(Solution.attributeProxyByName(attName)
                            .getAttributeClass(), attName, resourceLocation);
        else
            System.err.println("Attribute Proxy: " + attName + "does not exist, COM's will not load");

        return att;
    }

    @Override
    public Attribute createMappedAttribute(Catalog catalog, TypeableEntity option, AttributeMap map) {

        if (option.getId().contains("CAT_GBL_EFG_COM")) {
            System.out.println();
        }
        // An attribute already on the entity takes precedence, and the mapping is computed only
        // when it is absent.
        Attribute att = option.getAttributeObject(map.getMappedId());

        if (att == null) {
            String attributeReferenceName = map.getReferenceId();
            String attName = map.getMappedId();

            String referenceValue =
                    getAttributeValue(option, attributeReferenceName, map.getDefaultValue());

            String resourceLocation = getResourceLocation(catalog, option);

            resourceLocation =
                    validateResource(catalog, resourceLocation, map.getMappedId(), referenceValue);

            resourceLocation = modifyString(map, resourceLocation);

            if (Solution.attributeProxyByName(attName) != null)
                att =
                        Attribute.createAttributeObject(Solution.attributeProxyByName(attName)
                                .getAttributeClass(), attName, resourceLocation);
            else
                System.err
                        .println("Attribute Proxy: " + attName + "does not exist, COM's will not load");

        }


        // The exact, case-sensitive string "true" is required.
        if (att != null && att.getValueAsString().equals("true")) {
            TypeObject typeObject = option.getCurrentType();
            TypeObject possibleSifChild = Solution.typeObjectByName(COM_TYPE);

            // The child is keyed by the current option's id, the current type's id and the
            // Custom_Material_Type type.
            PossibleSifChild sifChild =
                    new PossibleSifChild(option.getCurrentOption().getId(), typeObject.getId(),
                            possibleSifChild.getId(), possibleSifChild,
                            possibleSifChild.getEntityClass(), 1, 1, 1);

            // The existence check keeps repeated calls from adding duplicates, so the option and
            // type are flagged only the first time.
            if (!catalog.exists(sifChild)) {
                catalog.addPossibleSifChild(sifChild);
                option.setModified(true);

                typeObject.hasCOM(true);
            }
        }



        return att;
    }

    /**
     * The modifier is split on commas. Each token of the form [pattern:replacement] is tried in
     * order, and the first pattern that matches the whole value returns its replacement. If no
     * rule matches, the map's default value is returned, so the input value itself is never
     * returned. For example, "[.*Leather.*:LTH],[.*:FAB]" with "Cat/Leather/1" gives "LTH". Tokens
     * without brackets or a colon are skipped, and patterns cannot contain commas.
     */
    public String modifyString(AttributeMap map, String value) {
        String defaultValue = map.getDefaultValue();
        String modifier = map.getModifier();
        StringTokenizer st = new StringTokenizer(modifier, ",");

        while (st.hasMoreTokens()) {
            String tok = st.nextToken();

            if (tok.startsWith("[") && tok.endsWith("]") && tok.contains(":")) {
                tok = tok.substring(1); // trim off the [
                tok = tok.substring(0, tok.length() - 1); // trim off the
                                                          // ending
                // bracket

                String[] strVals = tok.split(":", -1);
                String pattern = strVals[0];
                String replaceVal = strVals[1];


                if (value.matches(pattern)) {
                    return replaceVal;
                }

            }

        }

        return defaultValue;
    }

}
