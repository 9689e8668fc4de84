/*
 * Models a material area whose pricing, appearance and description values come from a linked
 * custom library entry. A CustomLibraryLink is created on first use and resolves the CustomEntity.
 * The CustomMaterialBranch child of that entity, when there is one, overrides cost per unit,
 * labour and waste factors, orientation, cut type, texture values and tile-set reporting; without
 * a branch the superclass values stand. Reads of attributes named in the control map return a
 * clone that the link fills in. Color is looked up on the branch, then its materials, then the
 * custom entity, and styles reached with no custom entity are collected in a static map.
 */
package net.lanmerex.icelib.main.custom.material;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lanmerex.icebox.ice3dviewer.IceMaterial;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.MaterialAreaEntity;
import net.lanmerex.icelib.main.MaterialEntity;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.custom.CustomControlEntity;
import net.lanmerex.icelib.main.custom.CustomEntity;
import net.lanmerex.icelib.main.custom.CustomLibraryLink;
import net.lanmerex.icelib.report.CustomReportableEntity;
import net.lanmerex.icelib.report.compare.CompareNode;
import net.lanmerex.icelib.ui.StyleInterface;
import net.lanmerex.icelib.warnings.WarningReason0117;
import net.lanmerex.icelib.warnings.underwood.IceReviewAspect;
import net.dalmedex.industry.walls.StyleInterfaceFilter;
import net.dalmedex.industry.walls.tiles.GenericTile;

import org.apache.log4j.Logger;

public class CustomMaterialAreaEntity extends MaterialAreaEntity implements CustomControlEntity, CustomReportableEntity {
    private static Logger logger = Logger.getLogger(CustomMaterialAreaEntity.class);

    /**
     * Shared by all instances and keyed by style name; only the first style seen for a name is
     * stored, and the shown code only adds entries to it.
     */
    private static Map<String, StyleInterface> missedColorDWLFrameStyleMap = new HashMap<>();

    /**
     * Stays null until getCustomLibraryLink first runs; read it through that method rather than
     * directly.
     */
    private CustomLibraryLink customLibraryLink = null;


    public CustomMaterialAreaEntity(String unit, TypeObject type, OptionObject option) {
        super(unit, type, option);
    }

    /**
     * Builds a fresh instance with the same id, type and option, then lets the superclass chain
     * copy the remaining state into it.
     */
    public Object clone() {
        return buildClone(new CustomMaterialAreaEntity(getId(), currentType, currentOption));
    }

    public CustomMaterialAreaEntity buildClone(CustomMaterialAreaEntity panel) {
        super.buildClone(panel);
        return panel;
    }

    public EntityObject frameClone(EntityObject frame) {
        return buildFrameClone(new CustomMaterialAreaEntity(getId(), currentType, currentOption), frame);
    }

    public EntityObject buildFrameClone(CustomMaterialAreaEntity cabinet, EntityObject frame) {
        super.buildFrameClone(cabinet, frame);
        return cabinet;
    }

    @Override
    public Attribute getAttributeObject(String name) {
        Attribute attributeObject = super.getAttributeObject(name);

        // Only names listed in the control map are adjusted, and a null from the superclass is
        // returned untouched. The adjustment is made on a clone, so the link writes into the copy
        // rather than into the object the superclass returned.
        if (attributeObject != null && getAttributeControlMap().containsKey(name)) {
            attributeObject = adjustAttributeObjects((Attribute) attributeObject.clone());
        }
        return attributeObject;
    }

    protected Attribute adjustAttributeObjects(Attribute attr) {
        getCustomLibraryLink().setValueFromCustomEntity(attr);
        return attr;
    }

    public float getSFN() {
        return super.getSFN();
    }

    public CustomLibraryLink getCustomLibraryLink() {
        // Lazy creation means this getter never returns null, so the null checks on its result in
        // getColor and getCustomEntity never take their null branch.
        if (customLibraryLink == null) {
            customLibraryLink = new CustomLibraryLink(this);
        }
        return customLibraryLink;
    }

    /**
     * Maps each controlled attribute name to the custom attribute key that the link reads for it.
     * A new map is built on every call. Both description entries share the key read from the
     * current option.
     */
    public Map<String, String> getAttributeControlMap() {
        Map<String, String> map = new HashMap<>();
        String descriptionKey = getDescriptionKey();

        map.put("Manufacturing_Description", descriptionKey);
        map.put("Material_Description", descriptionKey);
        map.put("MaterialPriceFactor", "MaterialPriceFactor_CustomCostingUsers");
        map.put("Cost", "Cost_Custom_SQFT_Cost");
        map.put("Cost_Currency", "Cost_Currency_CustomCostingUsers");
        map.put("Pricing_Comment", "Pricing_Comment_CustomCostingUsers");
        map.put("DWL_WasteFactor", "DWL_WasteFactor_CustomCostingUsers");
        map.put("MaxHeight", "Custom_MaxHeight");
        map.put("MinHeight", "Custom_MinHeight");
        map.put("MaxWidth", "Custom_MaxWidth");
        map.put("MinWidth", "Custom_MinWidth");
        map.put("MinDiagonal", "Custom_MinDiagonal");
        map.put("DWL_MaxSizeForStandardLeadTime", "DWL_MaxSizeForStandardLeadTime");
        return map;
    }

    private String getDescriptionKey() {
        return getCurrentOption().getAttributeValueAsString("Description_CustomKey", "Description_CustomCostingUsers");
    }

    @Override
    public String getDescriptionText() {
        return getManufacturingDescription();
    }

    /**
     * Two entities match only if, besides the superclass checks, their custom entity keys and
     * material descriptions agree. These are the same two values
     * populateCompareNodeWithExtraValues records, so a change to one method must be made in the
     * other too.
     */
    protected boolean compareExtraValues(Class compareClass, CompareNode node) {
        return super.compareExtraValues(compareClass, node)
                && node.compareRequiredValue("CustomEntityKey", getCustomLibraryLink().getCustomEntityKey())
                && node.compareRequiredValue("Material_Description", getAttributeValueAsString("Material_Description"));
    }


    protected void populateCompareNodeWithExtraValues(Class compareClass, CompareNode node) {
        super.populateCompareNodeWithExtraValues(compareClass, node);
        node.addCompareValue("CustomEntityKey", getCustomLibraryLink().getCustomEntityKey());
        node.addCompareValue("Material_Description", getAttributeValueAsString("Material_Description"));
    }


    /**
     * The custom entity key comes first, extended in turn by the custom entity's and then the
     * branch's appended text. The superclass values follow it.
     */
    public void getManufacturingDescription(Collection<String> set) {
        String key = getCustomLibraryLink().getCustomEntityKey();
        CustomEntity cEntity = getCustomEntity();
        if (cEntity != null) {
            key = cEntity.appendExtraDescription(key);
        }
        CustomMaterialBranch branch = getBranch(cEntity);
        if (branch != null) {
            key = branch.appendExtraDescription(key);
        }
        set.add(key);
        super.getManufacturingDescription(set);
        float thickness = getThickness();
        // A nonzero thickness is added scaled by 25.4, so 0.75 becomes about 19.05; a thickness of
        // 0 adds nothing.
        if (thickness != 0)
            set.add(String.valueOf(thickness * 25.4f));
    }

    @Override
    public String getComparableNodeMaterialID() {
        return getCustomLibraryLink().getCustomEntityKey();
    }

    protected void registerWarnings(IceReviewAspect aspect) {
        super.registerWarnings(aspect);
        aspect.register(WarningReason0117.class);
    }

    @Override
    public String getColor() {
        // The lookup runs in this order: the branch's own Color, then the first branch material
        // with a non-null Color, then the custom entity's Color.
        String color = null;
        try {
            CustomMaterialBranch branch = getBranch();
            if (branch != null) {
                color = branch.getAttributeValueAsString("Color");
                if (color == null) {
                    // The arguments false and true are passed through to getChildrenByClass as
                    // they stand; the loop stops at the first material that has a Color.
                    for (MaterialEntity material : branch.getChildrenByClass(MaterialEntity.class, false, true)) {
                        color = material.getAttributeValueAsString("Color");
                        if (color != null) {
                            break;
                        }
                    }
                }
            }
            if (color == null) {
                CustomLibraryLink customLibaryLink = getCustomLibraryLink();
                CustomEntity entity = null;
                if (customLibaryLink != null) {
                    entity = customLibaryLink.getCustomEntity();
                } else {
                    logger.trace("Custom Library is null in getColor");
                }
                if (entity != null)
                    color = entity.getAttributeValueAsString("Color");
                else {

                    // With no custom entity, the enclosing style is remembered so callers of
                    // getMissedColorFrameStyleMap can see which styles produced areas without a
                    // color.
                    StyleInterface style = getParent(new StyleInterfaceFilter());
                    if (style != null) {
                        String styleName = style.getStyleName();
                        if (missedColorDWLFrameStyleMap.get(styleName) == null) {
                            missedColorDWLFrameStyleMap.put(styleName, style);
                        }
                    }
                    logger.trace("Custom Entity is null in getColor");
                }
            }
        } catch (Exception e) {
            logger.error("Automatically Generated Exception Log(CustomMaterialAreaEntity.java,281)[" + e.getClass() + "]: " + e.getMessage());
            e.printStackTrace();
        }
        return color;
    }

    @Override
    public boolean isCustomMaterial() {
        return true;
    }

    @Override
    public IceMaterial getMaterial() {
        IceMaterial m = super.getMaterial();
        if (m != null) {
            // Uses getColor(), so the branch and custom entity lookup in getColor is
            // applied to the rendered material.
            m.setCustomColor(getColor());
        }
        return m;
    }

    public boolean isValidMaterial() {
        boolean ret = true;

        GenericTile tile = getParent(GenericTile.class);
        if (tile != null) {
        }
        return ret;
    }

    @Override
    public String getCustomDescription() {
        String descr = super.getCustomDescription();
        if (descr == null || descr.trim().isEmpty()) {
            descr = "Custom";
        }
        return descr;
    }

    public List<EntityObject> getChildrenForReport() {
        return getChildrenVector();
    }

    /**
     * The branch is listed ahead of the superclass materials. When depth is true, the branch's own
     * direct materials follow it in the list.
     */
    @Override
    public void getDirectMaterials(List<MaterialEntity> materials, boolean depth) {
        // Custom Branch is a material class that could be the branch that
        // resembles a "DWL Material".
        CustomMaterialBranch branch = getBranch();
        if (branch != null) {
            materials.add(branch);
            if (depth) {
                branch.getDirectMaterials(materials, depth);
            }
        }
        super.getDirectMaterials(materials, depth);
    }

    public CustomEntity getCustomEntity() {
        CustomEntity cEntity = null;
        CustomLibraryLink customLibraryLink = getCustomLibraryLink();
        if (customLibraryLink != null) {
            cEntity = customLibraryLink.getCustomEntity();
        }
        return cEntity;
    }

    public CustomMaterialBranch getBranch(CustomEntity cEntity) {
        // A null entity yields a null branch, so callers need only one null check on the result.
        return (cEntity == null ? null : cEntity.getChild(CustomMaterialBranch.class, true));
    }

    public CustomMaterialBranch getBranch() {
        return getBranch(getCustomEntity());
    }

    /**
     * With a branch, the cost of each child material at this entity's item quantity is added to
     * the base. For example, a base of 10 with children costing 3 and 2 gives 15. Without a
     * branch, only the base is returned.
     */
    @Override
    public float getCost() {
        float baseCost = super.getCost();
        float quantity = getItemQuantity();
        if (getBranch() != null) {
            Collection<MaterialEntity> materials = getChildMaterials(false);

            for (MaterialEntity mat : materials) {
                baseCost += mat.getCost(quantity);
            }
        }
        return baseCost;
    }

    @Override
    public float getCostPerUnit() {
        float cost = super.getCostPerUnit();
        CustomMaterialBranch branch = getBranch();
        // The branch overrides only when it carries a Cost attribute, so a branch without pricing
        // leaves the superclass value in place.
        if (branch != null && branch.containsAttributeKey("Cost")) {
            cost = branch.getCostPerUnit();
        }
        return cost;
    }

    @Override
    public float getMaterialLabourFactor() {
        float sf = super.getMaterialLabourFactor();
        // Subclasses can return false from usingBranchMaterialLaborFactor to keep the superclass
        // factor even when a branch defines MaterialPriceFactor.
        if (usingBranchMaterialLaborFactor()) {
            CustomMaterialBranch branch = getBranch();
            if (branch != null && branch.containsAttributeKey("MaterialPriceFactor")) {
                sf = branch.getMaterialLabourFactor();
            }
        }
        return sf;
    }

    /**
     * @return true if branch material labor factor should be honored
     */
    protected boolean usingBranchMaterialLaborFactor() {
        return true;
    }

    @Override
    public float getWasteFactor() {
        float wsf = super.getWasteFactor();
        CustomMaterialBranch branch = getBranch();
        if (branch != null && branch.containsAttributeKey("DWL_WasteFactor")) {
            wsf = branch.getWasteFactor();
        }
        return wsf;
    }

    @Override
    public String getVeneerSpecies() {
        CustomEntity cs = getCustomEntity();
        // A description of "Custom" and an entity key of "K1" give "Custom - K1"; with no custom
        // entity, only the description is returned.
        return getCustomDescription() + (cs == null ? "" : " - " + cs.getKey());
    }

    @Override
    public boolean isHorizontal() {
        boolean horiz = super.isHorizontal();
        CustomMaterialBranch branch = getBranch();
        if (branch != null) {
            horiz = branch.isHorizontal();
        }
        return horiz;
    }

    /**
     * The branch value is preferred. This entity's own attribute is used when there is no branch
     * or the branch value is null. The texture and scale getters below rely on this fallback.
     */
    public String getAttributeValueFromBranch(String key) {
        String value = null;
        CustomMaterialBranch branch = getBranch();
        if (branch != null) {
            value = branch.getAttributeValueAsString(key);
        }
        if (value == null) {
            value = getAttributeValueAsString(key);
        }
        return value;
    }

    @Override
    public String getTextureFileName() {
        return getAttributeValueFromBranch("Finish_Texture_File");
    }

    @Override
    public String getTextureFilePath() {
        return getAttributeValueFromBranch("Finish_Texture_Path");
    }

    @Override
    public String getUScale() {
        return getAttributeValueFromBranch("U_Scale");
    }

    @Override
    public String getVScale() {
        return getAttributeValueFromBranch("V_Scale");
    }

    @Override
    public boolean isZeroPricingIgnored() {
        CustomMaterialBranch branch = getBranch();
        // Whenever a branch exists, its setting replaces the inherited one entirely.
        return branch == null ? super.isZeroPricingIgnored() : branch.isZeroPricingIgnored();
    }

    @Override
    public String getCutType() {
        // The empty initial value is always overwritten by one of the two branches below.
        String cutType = "";
        CustomMaterialBranch branch = getBranch();
        if (branch == null) {
            cutType = super.getCutType();
        } else {
            cutType = branch.getCutType();
        }
        return cutType;
    }

    public static Map<String, StyleInterface> getMissedColorFrameStyleMap() {
        return missedColorDWLFrameStyleMap;
    }

    @Override
    public boolean isReportAsATileSet() {
        // The branch's rule, when there is a branch, wins over the inherited one.
        // isValidThermofoilDirection depends on this result.
        boolean tileRule = super.isReportAsATileSet();
        CustomMaterialBranch branch = getBranch();
        if (branch != null) {
            tileRule = branch.isReportAsATileSet();
        }
        return tileRule;
    }

    /**
     * Without a branch no thermofoil direction is valid. With a branch, a strict
     * direction is always valid and a non-strict one only when this entity is not
     * reported as a tile set.
     */
    @Override
    protected boolean isValidThermofoilDirection(String thermofoilDirection, boolean strict) {
        boolean ret = false;
        if (getBranch() != null) {
            ret = (!strict) ? !isReportAsATileSet() : true;
        }
        return ret;
    }


}
