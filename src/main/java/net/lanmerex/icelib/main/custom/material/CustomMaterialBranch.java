/*
 * Represents the material area that sits beneath a custom library entity and supplies description
 * suffixes, custom cost keys and the tile-set rule. appendExtraDescription reads a comma-separated
 * list of attribute names and appends each value, skipping values already present as a " - "
 * separated segment. Each key getter switches to its custom costing attribute name when the
 * current option holds that attribute, and otherwise keeps the superclass key.
 */
package net.lanmerex.icelib.main.custom.material;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.MaterialAreaEntity;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.custom.upgraders.CustomCostAttributeUpgrader;

public class CustomMaterialBranch extends MaterialAreaEntity {

    private static final long serialVersionUID = 8472791648173009983L;

    public CustomMaterialBranch(String unit, TypeObject type, OptionObject option) {
        super(unit, type, option);
    }

    public Object clone() {
        return buildClone(new CustomMaterialBranch(getId(), currentType, currentOption));
    }

    public CustomMaterialBranch buildClone(CustomMaterialBranch panel) {
        super.buildClone(panel);
        return panel;
    }

    public EntityObject frameClone(EntityObject frame) {
        return buildFrameClone(new CustomMaterialBranch(getId(), currentType, currentOption), frame);
    }

    public EntityObject buildFrameClone(CustomMaterialBranch cabinet, EntityObject frame) {
        super.buildFrameClone(cabinet, frame);
        return cabinet;
    }

    public String appendExtraDescription(String originalText) {
        StringBuffer buf = new StringBuffer(originalText);
        //Read the attribute DWL_Appended_Description on custom branch and append each value
        // of the attribute after description seperated by -
        String appendedDescription = getAttributeValueAsString("DWL_Appended_Description");
        if (appendedDescription != null) {
            // For example, a list of "Finish, Grade" with Finish "Oak", Grade blank and original
            // "K1" gives "K1 - Oak". Names are trimmed, and missing or blank values are skipped.
            String[] keySet = appendedDescription.split(",");
            for (String key : keySet) {
                String valueToAppend = getAttributeValueAsString(key.trim());
                if (valueToAppend != null) {
                    valueToAppend = valueToAppend.trim();
                    if (!valueToAppend.isEmpty() && !isAdditionAlreadyIn(buf, valueToAppend)) {
                        buf.append(" - ").append(valueToAppend);
                    }
                }
            }
        }
        return buf.toString();
    }

    private boolean isAdditionAlreadyIn(StringBuffer original, String addition) {
        boolean ret = false;
        // Each occurrence is checked; one counts when preceded by " - ", followed by " -
        // ", or equal to the whole buffer.
        int index = original.indexOf(addition);
        while (index > -1 && !ret) {
            // For a buffer of "K1 - Oak" and the addition "Oak", the match at 5 is preceded by " -
            // ", so the value counts as present.
            if (index > 3 && original.substring(index - 3, index).equals(" - ")) {
                //Text to be added already exists prefixed by " - "
                ret = true;
            } else {
                //Text is the whole buffer or is followed by " - "
                int end = index + addition.length();
                // Equal lengths together with a match mean the buffer is exactly the addition.
                if (original.length() == addition.length()
                        || (end + 3 <= original.length() && original.substring(end, end + 3).equals(" - "))) {
                    ret = true;
                }
            }
            // The search resumes one past the current match. In "Oaken - Oak", the first "Oak" at
            // 0 is followed by "en" and does not count, but the one at 8 does.
            index = original.indexOf(addition, index + 1);
        }
        return ret;
    }

    protected void handleUpgrades() {
        // Custom cost attributes are upgraded through the upgrader with this branch as the target.
        CustomCostAttributeUpgrader.upgradeCustomCost(this);
    }

    public String getCostKey() {
        String key = super.getCostKey();
        OptionObject option = getCurrentOption();
        // The custom key is chosen only when the option defines it. The other key getters follow
        // the same pattern.
        if (option != null && option.containsAttributeKey("Cost_Custom_SQFT_Cost")) {
            key = "Cost_Custom_SQFT_Cost";
        }
        return key;
    }

    public String getMaterialFactorKey() {
        String key = super.getMaterialFactorKey();
        OptionObject option = getCurrentOption();
        if (option != null && option.containsAttributeKey("MaterialPriceFactor_CustomCostingUsers")) {
            key = "MaterialPriceFactor_CustomCostingUsers";
        }
        return key;
    }

    public String getWasteFactorKey() {
        String key = super.getWasteFactorKey();
        OptionObject option = getCurrentOption();
        if (option != null && option.containsAttributeKey("DWL_WasteFactor_CustomCostingUsers")) {
            key = "DWL_WasteFactor_CustomCostingUsers";
        }
        return key;
    }

    public String getCurrencyKey() {
        String key = super.getCurrencyKey();
        OptionObject option = getCurrentOption();
        if (option != null && option.containsAttributeKey("Cost_Currency_CustomCostingUsers")) {
            key = "Cost_Currency_CustomCostingUsers";
        }
        return key;
    }

    @Override
    public boolean isReportAsATileSet() {
        boolean tileSetRuleApplies = false;

        final String bomRuleValue = getAttributeValueAsString("ApplyTileSetRule_Attr");

        if (bomRuleValue != null) {
            // The comparison is case-sensitive, so any non-null value other than "Yes" turns the
            // rule off. When the attribute is absent, the superclass decides.
            tileSetRuleApplies = "Yes".equals(bomRuleValue);
        } else {
            tileSetRuleApplies = super.isReportAsATileSet();
        }
        return tileSetRuleApplies;
    }

}
