/*
 * Models one node in a tree of materials, where a material can hold further material children.
 * Many lookups either follow first non-tile-edge children down to the final (leaf) material, or
 * climb parents to the nearest MaterialApplicable ancestor. Attributes on the current option drive
 * descriptions, direction suffixes, cut types, manufacturing text, option XML and the IceMaterial
 * built for display; missing string attributes are replaced by defaults before being parsed as
 * floats. Report buckets supply finish tags, material ids and paint flags, while cost and quantity
 * come from the applicable parent's option and length usage. Each instance owns a
 * TriggerIndicatorManager that filters possible options and supplies geometry from the first
 * transformable parent.
 */
package net.lanmerex.icelib.main;

import com.dalmedex.icebox.icecore.aspects.IceModificationProvisoryAspect;

import java.io.File;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.icebox.ice3dviewer.IceMaterial;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.BooleanAttribute;
import net.lanmerex.icelib.main.attributes.LinearUnitAttribute;
import net.lanmerex.icelib.main.attributes.OptionAttribute;
import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;
import net.lanmerex.icelib.main.custom.material.CustomMaterialAreaEntity;
import net.lanmerex.icelib.report.Report;
import net.lanmerex.icelib.report.ReportNode;
import net.lanmerex.icelib.report.compare.CompareNode;
import net.lanmerex.icelib.ui.attribute.explorer.ui.entity.PossibleValue;
import net.lanmerex.icelib.warnings.WarningReason0298;
import net.lanmerex.utilities.IceFileUtilities;
import net.lanmerex.utilities.TypeIterator;
import net.dalmedex.icebox.utilities.Path;
import net.dalmedex.icebox.utilities.Resource;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.IndicatorUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.TriggerIndicatorManager;
import net.dalmedex.icecore.basemodule.interfaces.NamedPoint;
import net.dalmedex.icecore.basemodule.triggersystem.TriggerInterface;
import net.dalmedex.icecore.basemodule.triggersystem.TriggerManager;
import net.dalmedex.icecore.basemodule.triggersystem.TriggerRequest;
import net.dalmedex.icecore.basemodule.triggersystem.TriggerUser;
import net.dalmedex.icecore.plugin.util.PluginUtilities;
import net.dalmedex.industry.walls.tiles.GenericTile;
import net.dalmedex.industry.walls.tiles.GenericTileEdge;

import org.openmali.vecmath2.Colorf;

/**
 * Cost lookup, item quantity and quote manufacturer depend on a MaterialApplicable ancestor. The
 * trigger-user role is served through tim rather than through geometry of the material's own.
 */
public class MaterialEntity extends TypeValidatorEntity implements MaterialReportable, CostLookupable,
        TriggerUser, FabricReportable
{

    /**
     * Matched case-insensitively against veneer, thermofoil and glass directions in
     * getMaterialDirection. isHorizontal and isHorizontalGlass compare the same word
     * case-sensitively.
     */
    private static final String HORIZONTAL_INDICATOR = "Horizontal";
    /**
     * Fabric direction value that counts as horizontal for fabric.
     */
    private static final String FABRIC_HORIZONTAL_INDICATOR = "Railroaded";
    /**
     * Created with this entity. It narrows the options returned by getPossibleOptions, joins
     * trigger debug collection and trigger cutting, and finds the first transformable parent that
     * answers geometry queries.
     */
    private TriggerIndicatorManager tim = new TriggerIndicatorManager(this);
    /**
     * Suffixes that getPromptForAttribute appends to tell the two sides apart when sides are
     * split. These are non-final static fields, so they are shared by every instance.
     */
    private static String SIDE_A_INDICATOR = " (Side A)";
    private static String SIDE_B_INDICATOR = " (Side B)";

    public MaterialEntity(String id, TypeObject type, OptionObject option)
    {
        super(id, type, option);
    }

    @Override
    public Object clone()
    {
        // Builds a fresh entity with the same id, type and option, then fills it through
        // buildClone.
        return buildClone(new MaterialEntity(getId(), currentType, currentOption));
    }

    public MaterialEntity buildClone(MaterialEntity createLWEntity)
    {
        // Type and option are assigned after super.buildClone, so they are the last values written
        // to the copy.
        super.buildClone(createLWEntity);

        createLWEntity.currentType = currentType;
        createLWEntity.currentOption = currentOption;

        return createLWEntity;
    }

    @Override
    public EntityObject frameClone(EntityObject parent)
    {
        return buildFrameClone(new MaterialEntity(getId(), currentType, currentOption), parent);
    }

    public EntityObject buildFrameClone(MaterialEntity entity, EntityObject parent)
    {
        // Unlike buildClone, type and option are not reassigned here; the new entity keeps the
        // ones passed to its constructor.
        super.buildFrameClone(entity, parent);

        return entity;
    }

    public String getOrderCode()
    {
        // Returns an empty string rather than null when Order_Code is absent, so getOFDAXML can
        // concatenate the result directly.
        String orderCode = "";
        String key = getAttributeValueAsString("Order_Code");
        if (key != null)
        {
            orderCode = key;
        }
        return orderCode;
    }

    public String getFinishFamily()
    {
        String finishFamily = "";
        // First look in the attribute in the current option.
        Attribute hook = getAttributeObject("DWL_FinishFamily");
        if (hook == null)
        {
            hook = getAttributeObject("JC_FinishFamily");
        }
        if (hook != null)
        {
            // A present attribute ends the search even when its value is empty.
            finishFamily = hook.getValueAsString();
        } else if (getParentEntity() instanceof MaterialEntity)
        {
            // Recursion stops at the first ancestor that has either attribute. If the parent is
            // not a material, it returns "".
            finishFamily = ((MaterialEntity) getParentEntity()).getFinishFamily();
            // Bubble up the tree until we find a filled attribute or bubble
            // out of a Material Entity.
        }
        return finishFamily;
    }

    @Override
    public String getAttributeExplorerCategory()
    {
        String category = super.getAttributeExplorerCategory();
        // "Other" is treated as no category and replaced by the nearest MaterialApplicable
        // ancestor's category. It stays "Other" when there is no such ancestor.
        if (category.equals("Other"))
        {
            MaterialApplicable materialParent = getParent(MaterialApplicable.class);
            if (materialParent != null)
            {
                category = materialParent.getAttributeExplorerCategory();
            }
        }
        return category;
    }

    public float getPatternRepeatLength()
    {
        float patternRepeatLength = 0f;

        // A local PatternRepeatLength wins. Otherwise the value comes recursively from the first
        // non-tile-edge child: in a chain A → B → C with the length set only on C, all three
        // report C's value. The result is 0 when no material along that chain has it.
        LinearUnitAttribute at = (LinearUnitAttribute) getAttributeObject("PatternRepeatLength");
        if (at != null)
        {
            patternRepeatLength = at.getCurrentValue();
        } else
        {
            MaterialEntity nonTileEdgeChildMaterial = getNonTileEdgeChildMaterial();
            if (nonTileEdgeChildMaterial != null && nonTileEdgeChildMaterial instanceof MaterialEntity)
            {
                patternRepeatLength = nonTileEdgeChildMaterial.getPatternRepeatLength();
            }
        }
        return patternRepeatLength;
    }

    public String getOFDAXML(int level, String spacing)
    {
        // Emits one Option element and nests the first non-tile-edge child's element inside it at
        // level + 1 with one extra tab. For example, a two-deep chain called with level 1 and
        // spacing "" yields a level 1 element that contains a tab-indented level 2 element.
        StringBuffer xmlBuffer = new StringBuffer();

        xmlBuffer.append(spacing + "<Option sequence=\"0\" level=\"" + level + "\">\n");
        // Code is the order code, a space, then the option id. With no Order_Code the text starts
        // with the space.
        xmlBuffer.append(spacing + "\t<Code>" + getOrderCode() + " " + getCurrentOption().getId() + "</Code>\n");
        xmlBuffer.append(spacing + "\t<Type></Type>\n");
        xmlBuffer.append(spacing + "\t<GroupDescription></GroupDescription>\n");
        xmlBuffer.append(spacing + "\t<Description>" + getCurrentOption().getDescription() + "</Description>\n");

        MaterialEntity materialEntity = getNonTileEdgeChildMaterial();
        if (materialEntity != null)
        {
            xmlBuffer.append(materialEntity.getOFDAXML(level + 1, spacing + "\t"));
        }

        xmlBuffer.append(spacing + "</Option>\n");

        return xmlBuffer.toString();
    }

    public String getMaterialDirection()
    {
        // Each matching source appends its own parenthesised suffix, so more than one can appear.
        // For example, a horizontal veneer plus a horizontal glass direction gives " (Horizontal)
        // (Horizontal)"; no match gives "". The veneer and fabric suffixes echo the attribute's
        // own text, keeping its case.
        String direction = "";

        OptionAttribute attr = (OptionAttribute) getAttributeObject("DWL_VeneerDirection");
        if (isVeneer() && attr != null && attr.getCurrentValue().equalsIgnoreCase(HORIZONTAL_INDICATOR))
        {
            direction = direction + " (" + attr.getCurrentValue() + ")";
        }

        // Check to see if this a thermofoil material
        if (HORIZONTAL_INDICATOR.equalsIgnoreCase(getAttributeValueAsString("DWL_Thermofoil_Direction"))
                && isThermofoilWithDirectionKey(true))
        {
            // Reached only when this entity's own thermofoil direction reads horizontal and the
            // descendant scan finds a thermofoil material with a non-empty direction. Here the
            // constant is appended, not the attribute text.
            direction += " (" + HORIZONTAL_INDICATOR + ")";
        }

        // Check to see if this is a fabric material
        OptionAttribute attr1 = (OptionAttribute) getAttributeObject("DWL_FabricDirection");
        // Needs a Railroaded direction on this entity, and isFabric must find the fabric flag
        // somewhere in the descendant scan.
        if (isFabric() && attr1 != null && attr1.getCurrentValue().equalsIgnoreCase(FABRIC_HORIZONTAL_INDICATOR))
        {
            direction += " (" + attr1.getCurrentValue() + ")";
        }

        // Look for any glass direction in the hierarchy.
        String glassDir = getGlassDirection();
        // getGlassDirection returns "" when no container carries a direction, and that fails the
        // comparison. hasGlassDirection also demands a Direction child under the final material.
        if (hasGlassDirection() && glassDir.equalsIgnoreCase(HORIZONTAL_INDICATOR))
        {
            direction += " (" + glassDir + ")";
        }

        return direction;
    }

    /**
     * Predicate to determine whether this material or any of its descendants is
     * a thermofoil material with a valid direction key.
     *
     * @param expectValue if true, this method will return true if a non-null
     * non-empty thermofoil direction is found. If false, this only returns true
     * if thermofoil had a null direction.
     * @return true if a thermofoil material is found with a valid direction key
     * as specified by expectValue.
     */
    public boolean isThermofoilWithDirectionKey(boolean expectValue)
    {
        // Both the thermofoil flag and the direction are read from each descendant's current
        // option rather than through the entity. The scan breaks at the first match, and a
        // material without the flag is skipped whatever its direction.
        boolean result = false;

        Iterator iter = getAllDescendantsOfType(new MaterialEntityFilter());
        while (iter.hasNext())
        {
            MaterialEntity decendent = (MaterialEntity) iter.next();
            OptionObject decendentOption = decendent.getCurrentOption();
            String thermofoilOptionDirection = decendentOption.getAttributeValueAsString("DWL_Thermofoil_Direction");
            boolean isThermofoil = decendentOption.getAttributeValueAsBoolean("DWL_Is_Thermofoil", false);
            if (isThermofoil)
            {
                if (isValidThermofoilDirection(thermofoilOptionDirection, expectValue))
                {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    protected boolean isValidThermofoilDirection(String thermofoilOptionDirection, boolean expectValue)
    {
        // The empty string fails in both modes. With expectValue true it is rejected as empty;
        // with false it is rejected because only null passes.
        boolean result;
        if (expectValue)
        {
            result = thermofoilOptionDirection != null && !thermofoilOptionDirection.equals("");
        } else
        {
            result = thermofoilOptionDirection == null;
        }
        return result;
    }

    /**
     * Determine if this MaterialEntity is horizontal or not, based on its
     * veneer, fabric, thermofoil or glass direction.
     *
     * @return boolean - true := is horizontal; false otherwise.
     */
    public boolean isHorizontal()
    {
        // The first key found in the current option decides, in the order veneer, fabric,
        // thermofoil, then glass. For example, an option carrying both veneer and fabric keys is
        // judged by veneer alone. These comparisons are case-sensitive, unlike those in
        // getMaterialDirection.
        boolean flag;
        if (getCurrentOption().containsAttributeKey("DWL_VeneerDirection"))
        {
            flag = getAttributeValueAsString("DWL_VeneerDirection").equals("Horizontal");
        } else if (getCurrentOption().containsAttributeKey("DWL_FabricDirection"))
        {
            flag = getAttributeValueAsString("DWL_FabricDirection").equals("Railroaded");
        } else if (getCurrentOption().containsAttributeKey("DWL_Thermofoil_Direction"))
        {
            flag = getAttributeValueAsString("DWL_Thermofoil_Direction").equals("Horizontal");
        } else
        {
            flag = isHorizontalGlass();
        }
        return flag;
    }

    /**
     * Determine if this MaterialEntity has a horizontal glass direction.
     *
     * @return boolean - true := horizontal glass; false otherwise.
     */
    private boolean isHorizontalGlass()
    {
        boolean horizontalGlass = false;

        // Requires a direction exactly equal to the constant and a Direction or
        // Direction_Horizontal_Default child under the final material.
        if ((getGlassDirection().equals(HORIZONTAL_INDICATOR)) && (hasGlassDirection()))
        {
            horizontalGlass = true;
        }
        return horizontalGlass;
    }

    protected boolean hasGlassDirection()
    {
        // The Direction child is looked up on the leaf reached through first non-tile-edge
        // children, not on this entity.
        MaterialEntity finalMaterial = getFinalMaterial();
        if (finalMaterial != null)
        {
            return (finalMaterial.getChildByType("Direction") != null)
                    || (finalMaterial.getChildByType("Direction_Horizontal_Default") != null);
        }
        return false;
    }

    public int getQuoteItemType()
    {
        // Delegates to the parent entity, so a material reports the item type of whatever holds
        // it.
        return getParentEntity().getQuoteItemType();
    }

    public String getMaterialImage()
    {
        String materialImage = "";
        // Both keys must resolve on this entity. The values are then read from the current option
        // and joined with nothing between them.
        if (containsAttributeKey("Option_Icon_Path") && containsAttributeKey("Finish_Texture_File"))
        {
            String path = getCurrentOption().getAttributeValueAsString("Option_Icon_Path");
            String file = getCurrentOption().getAttributeValueAsString("Finish_Texture_File");
            materialImage = path + file;
        } else
        // the option does not contain the info so lets look in the children.
        {
            // Each MaterialEntity child overwrites the previous result, so the last such child's
            // final material supplies the image. With no material children the result stays "".
            Iterator childIt = getChildren();
            while (childIt.hasNext())
            {
                EntityObject child = (EntityObject) childIt.next();
                if (child instanceof MaterialEntity)
                {
                    materialImage = ((MaterialEntity) child).getFinalMaterial().getMaterialImage();
                }
            }
        }
        return materialImage;
    }

    public MaterialEntity getFinalMaterial()
    {
        // Follows first non-tile-edge material children down until a node has none. For a chain A
        // → B → C it returns C; a material with no such child returns itself.
        MaterialEntity materialEntity = getNonTileEdgeChildMaterial();
        if (materialEntity == null)
        {
            return this;
        } else
        {
            return materialEntity.getFinalMaterial();
        }
    }

    public MaterialEntity getNonTileEdgeChildMaterial()
    {
        // Children are scanned in index order, and the first MaterialEntity that is not a
        // GenericTileEdge is returned. Returns null when no child qualifies.
        for (int i = 0; i < getChildCount(); i++)
        {
            if (getChildEntityAt(i) instanceof MaterialEntity)
            {
                if (!(getChildEntityAt(i) instanceof GenericTileEdge))
                {
                    return (MaterialEntity) getChildEntityAt(i);
                }
            }
        }
        return null;
    }

    public String getTintColorR()
    {
        // Missing tint components fall back to "0" through returnSubsituteValue, so getMaterial
        // can always parse them.
        return returnSubsituteValue(getAttributeValueAsString("Tint_Color_R"), null, "0", "");
    }

    public String getTintColorG()
    {
        return returnSubsituteValue(getAttributeValueAsString("Tint_Color_G"), null, "0", "");
    }

    public String getTintColorB()
    {
        return returnSubsituteValue(getAttributeValueAsString("Tint_Color_B"), null, "0", "");
    }

    public String getUVRotation()
    {
        return returnSubsituteValue(getAttributeValueAsString("UV_Rotation"), null, "0", "");
    }

    public String getUScale()
    {
        // Missing scales fall back to "1" rather than the "0" used for tint, rotation and
        // transparency.
        return returnSubsituteValue(getAttributeValueAsString("U_Scale"), null, "1", "");
    }

    public String getVScale()
    {
        return returnSubsituteValue(getAttributeValueAsString("V_Scale"), null, "1", "");
    }

    public String getTransparency()
    {
        return returnSubsituteValue(getAttributeValueAsString("Transparency"), null, "0", "");
    }

    public String getPresetMaterialID()
    {
        return getAttributeValueAsString("PresetMaterialID");
    }

    public String getTextureFileName()
    {
        return getAttributeValueAsString("Finish_Texture_File");
    }

    public String getTextureFilePath()
    {
        return getAttributeValueAsString("Finish_Texture_Path");
    }

    public String getSmallImageFile()
    {
        // Concatenates two lookups. When both are missing, Java string concatenation gives
        // "nullnull", which returnSubsituteValue also treats as missing.
        return getAttributeValueAsString("Option_Icon_Path") + getAttributeValueAsString("Option_Small_Icon_File");
    }

    public String getSmallImageIcon()
    {
        return getAttributeValueAsString("Option_Small_Icon_File");
    }

    public String getLargeImageIcon()
    {
        return getAttributeValueAsString("Option_Large_Icon_File");
    }

    public String getLargeImageFile()
    {
        return getAttributeValueAsString("Option_Icon_Path") + getAttributeValueAsString("Option_Large_Icon_File");
    }

    /**
     * A value counts as missing when it is null, empty, or "null"/"nullnull" in any case. With no
     * altAttribute the result is defaultValue + postValue; for example (null, null, "0", "") gives
     * "0". With altAttribute it becomes defaultValue + that attribute's text + postValue. If that
     * attribute is absent, the original missing value is returned unchanged.
     */
    public String returnSubsituteValue(String value, String altAttribute, String defaultValue, String postValue)
    {
        String substitution = value;

        if (substitution == null || substitution.length() == 0 || substitution.equalsIgnoreCase("null") || substitution.equalsIgnoreCase("nullnull"))
        {
            if (altAttribute != null)
            {
                Attribute altValue = getAttributeObject(altAttribute);
                if (altValue != null)
                {
                    substitution = defaultValue + altValue.getValueAsString() + postValue;
                }
            } else
            {
                substitution = defaultValue + postValue;
            }
        }

        return substitution;
    }

    private boolean isGlassLike()
    {
        // Any non-null glass transparency value, even an empty one, marks the material as
        // glass-like.
        return this.getAttributeValueAsString("DWL_Glass_Transparency") != null;
    }

    public IceMaterial getMaterial()
    {
        return getMaterial(false);
    }

    /**
     * Only a material with a Material_ID builds an IceMaterial. A container without one hands the
     * request to its first child material and passes its own glass verdict down, so a glass-like
     * container forces glass on the leaf. Returns null when there is neither an id nor a child
     * material.
     */
    private IceMaterial getMaterial(boolean forceGlass)
    {
        IceMaterial iceMaterial = null;

        if (getMaterialID() != null)
        {
            String iceId = getMaterialID();
            File iceTextureFile = getFinishTextureFile();
            String iceTextureFileName = getTextureFileName();
            String iceTextureFilePath = getTextureFilePath();
            String iceUScale = getUScale();
            String iceVScale = getVScale();
            String iceTransparency = getTransparency();
            String iceTintRed = getTintColorR();
            String iceTintGreen = getTintColorG();
            String iceTintBlue = getTintColorB();
            String iceUVRotation = getUVRotation();
            String smallImageFile = getSmallImageFile();
            String smallImageIcon = getSmallImageIcon();
            String largeImageIcon = getLargeImageIcon();
            String largeImageFile = getLargeImageFile();

            // Ensures there is a separator before the file name is appended. For example,
            // "textures" becomes "textures/", while "textures/" or "textures\" is left as it is.
            if (iceTextureFilePath != null && iceTextureFilePath.length() > 0 && !iceTextureFilePath.endsWith("/")
                    && !iceTextureFilePath.endsWith("\\"))
            {
                iceTextureFilePath = iceTextureFilePath + "/";
            }

            boolean shouldBeTreatedAsGlass = forceGlass || isGlassLike();

            // Getting the manufacturer code.
            String iceManufacturerCode = getManufacturerCode();

            // A resolved texture File takes precedence over path plus name. Each numeric string
            // comes from a substitution getter, so absent attributes become "0" or "1". A present
            // non-numeric value makes Float.parseFloat throw NumberFormatException.
            iceMaterial = new IceMaterial(iceId, ((iceTextureFile != null) ? iceTextureFile.getAbsolutePath()
                    : iceTextureFilePath + iceTextureFileName), Float.parseFloat(iceUScale),
                    Float.parseFloat(iceVScale), Float.parseFloat(iceUVRotation), Float.parseFloat(iceTransparency),
                    new Colorf(Float.parseFloat(iceTintRed), Float.parseFloat(iceTintGreen),
                            Float.parseFloat(iceTintBlue)), getPresetMaterialID(), shouldBeTreatedAsGlass,
                    iceManufacturerCode);
            // Set the image icon and image file after we've created the
            // material.
            iceMaterial.setSmallImageIconName(smallImageIcon);
            iceMaterial.setLargeImageIconName(largeImageIcon);
            iceMaterial.setSmallImageFile(smallImageFile);
            iceMaterial.setLargeImageFile(largeImageFile);

            // Apply any FX finishes
            applyFXFinishToMaterial(iceMaterial);
        } else
        {
            // The glass flag is computed before descending, so both forceGlass and this
            // container's own transparency reach the child.
            boolean shouldBeTreatedAsGlass = forceGlass || isGlassLike();
            // If we're a container ask the first child for its Material.
            List matChildren = getChildMaterials(false);

            if (!matChildren.isEmpty())
            {
                // Only the first entry of getChildMaterials(false) is asked; the other child
                // materials do not affect the result.
                MaterialEntity childMaterial = (MaterialEntity) matChildren.get(0);
                iceMaterial = childMaterial.getMaterial(shouldBeTreatedAsGlass);
            }
        }
        return iceMaterial;
    }

    /**
     * Apply any FX finish name to the fxFinishName member of the passed
     * material. This is called internally by getMaterial(boolean), so
     * calling this method is not necessary, though it's safe for overridden
     * methods.
     *
     * @param material the material to apply the FX finish name to
     */
    public void applyFXFinishToMaterial(IceMaterial material)
    {
        // Leaves the material untouched when there is no current option or no FX_Finish_ID, so an
        // FX finish name already set on it is not cleared.
        OptionObject optionObject = getCurrentOption();
        if (optionObject != null)
        {
            String fxFinishName = optionObject.getAttributeValueAsString("FX_Finish_ID", null);
            if (fxFinishName != null)
            {
                material.setFXFinishName(fxFinishName);
            }
        }
    }

    protected File getFinishTextureFile()
    {
        // Resolves the texture file from the current option's path and file attributes.
        // getMaterial falls back to the raw strings when this yields null.
        return Resource.getFileResource(getCurrentOption(), "Finish_Texture_Path", "Finish_Texture_File");
    }

    @Override
    public void setSelected(boolean selected, Solution solution)
    {
        // This entity's own state is set first, then the selection is pushed to every
        // TypeableEntity child. MaterialEntity children repeat this for their own children.
        super.setSelected(selected, solution);

        // propagate down to children
        Iterator childIt = getChildren();
        while (childIt.hasNext())
        {
            EntityObject child = (EntityObject) childIt.next();
            if (child instanceof TypeableEntity)
            {
                ((TypeableEntity) child).setSelected(selected, solution);
            }
        }
    }

    public String getQuoteDescription()
    {
        return getDescriptionText();
    }

    public String getDescriptionText()
    {
        // Built from the current option's description rather than from any attribute.
        return (getDescriptionTextDetails(getCurrentOption().getDescription()));
    }

    /**
     * Example: base "LANMEREX Wall Veneer Option" becomes " Veneer ". The final material's custom
     * finish text is then appended, then any direction suffix, then "; " and the cut type.
     */
    protected String getDescriptionTextDetails(String baseDescription)
    {
        // The custom finish key and its value come from the final (leaf) material, so a container
        // material reports its leaf's custom text.
        String customKey = getFinalMaterial().getCurrentOption().getCustomFinishDescriptionAttributeKey();
        String customFinishDescription = "";
        if (customKey != null)
        {
            customFinishDescription = getFinalMaterial().getAttributeValueAsString(customKey);
        }
        // replaceAll removes every occurrence of both words anywhere in the text and leaves the
        // surrounding spaces in place.
        String description = baseDescription.replaceAll("LANMEREX Wall", "").replaceAll("Option", "");
        if (customFinishDescription.length() > 0)
        {
            description = description + " " + customFinishDescription;
        }
        description = description + getMaterialDirection();
        String cutType = getCutType();
        if (!cutType.isEmpty())
        {
            description = description + "; " + cutType;
        }
        return description;
    }

    public String getCustomMaterialDescription()
    {
        // Returns null when the final material's option has no custom finish key, whereas
        // getDescriptionTextDetails uses "" in that case.
        MaterialEntity finalMaterial = getFinalMaterial();
        String customKey = finalMaterial.getCurrentOption().getCustomFinishDescriptionAttributeKey();
        String customFinishDescription = null;
        if (customKey != null)
        {
            customFinishDescription = finalMaterial.getAttributeValueAsString(customKey);
        }
        return customFinishDescription;
    }

    public boolean isCustomMaterial()
    {
        // Checks only this entity's current option, not the final material's.
        String customKey = getCurrentOption().getCustomFinishDescriptionAttributeKey();
        return (customKey != null);
    }

    public boolean isCOMLibraryMaterial()
    {
        // True when getChildrenByClass, with its flag true, finds at least one
        // CustomMaterialAreaEntity. A null list counts as none.
        List<CustomMaterialAreaEntity> entitiesOfType = getChildrenByClass(CustomMaterialAreaEntity.class, true);
        if (entitiesOfType != null && entitiesOfType.size() > 0)
        {
            return true;
        }
        return false;
    }

    public Iterator getSelectionChildren()
    {
        return createSelectionIterator();
    }

    @Override
    public boolean hasSameSignature(EntityObject db)
    {
        // Materials flagged IsSpecialMaterial never share a signature, even with identical
        // attributes. Because of short-circuiting, the cast of db in sameAttributes runs only
        // after the superclass check and the special check have both passed.
        boolean same = super.hasSameSignature(db);
        return
                // do the default check
                (same)
                        // materials can only construct the same if they are not
                        // special
                        && !isSpecialMaterial()
                        // check for the same attributes in this material node
                        && sameAttributes((MaterialEntity) db);
    }

    private boolean sameAttributes(MaterialEntity entity)
    {
        boolean same = true;

        // Cheap check on the number of attributes.
        if (getCurrentOption().getOwnAttributeList().size() == entity.getCurrentOption().getOwnAttributeList().size())
        {
            Iterator iter = getCurrentOption().getOwnAttributeList().keySet().iterator();
            while (iter.hasNext())
            {
                String nextAttribute = (String) iter.next();
                String us = getAttributeValueAsString(nextAttribute);
                String them = entity.getAttributeValueAsString(nextAttribute);
                if (!us.equals(them))
                {
                    same = false;
                    break;
                }
            }
        } else
        {
            same = false;
        }

        return same;
    }

    private boolean isSpecialMaterial()
    {
        boolean isSpecial = false;
        // A missing IsSpecialMaterial attribute means the material is not special.
        BooleanAttribute att = (BooleanAttribute) getCurrentOption().getAttributeObject("IsSpecialMaterial");
        if (att != null)
        {
            isSpecial = att.getCurrentValue();
        }
        return isSpecial;
    }

    public String getXMLImage(boolean fullURL)
    {
        // The image path is taken two directories up from the working directory. If that file is
        // missing or is a directory, the not-available image under
        // IceFileUtilities.getCurrentPath() is used instead, and then the separators are
        // converted.
        String image = "../../" + getMaterialImage();

        File testFile = new File(image);
        if (!testFile.exists() || testFile.isDirectory())
        {
            image = IceFileUtilities.getCurrentPath() + Path.PATH_QUOTE_NA_GIF;
        }
        image = convertPathSeparator(image);

        return image;
    }

    public String getCustomDescription()
    {
        // The local DWL_CustomDescriptionAttribute holds the name of another attribute, and that
        // attribute's value becomes the description. For example, a value of "Finish_Name" makes
        // the result whatever Finish_Name resolves to.
        String description = null;
        String key = "DWL_CustomDescriptionAttribute";
        if (isLocalAttribute(key))
        {
            String attValue = getAttributeValueAsString(key);
            description = getAttributeValueAsString(attValue);
        }

        // The first MaterialEntity child's result replaces the local one and is returned at once,
        // even when it is null. Later children are not consulted.
        Iterator childIt = getChildren();
        while (childIt.hasNext())
        {
            EntityObject child = (EntityObject) childIt.next();
            if (child instanceof MaterialEntity)
            {
                description = ((MaterialEntity) child).getCustomDescription();
                return description;
            }
        }
        return description;
    }

    public String getMatId(Report report)
    {
        // Reads the material id from this entity's bucket in the given report. " -/- " marks an
        // entity with no bucket.
        MaterialReportNodeInterface item = (MaterialReportNodeInterface) getBucketInReport(report);
        if (item != null)
        {
            return item.getMaterialId();
        } else
        {
            return " -/- ";
        }
    }

    public String getFinishTag()
    {
        // Each point where the lookup cannot continue yields its own FS- status string instead of
        // a tag: no solution, no finish report, a suspended report, or no bucket for this entity.
        String outtag;
        Solution solution = getSolution();
        if (solution != null)
        {
            Report report = PluginUtilities.getFirstFinishReport(solution);
            if (report != null)
            {
                if (report.isSuspended())
                {
                    outtag = "FS-Suspened";
                } else
                {
                    ReportNode node = getBucketInReport(report);
                    if (node != null)
                    {
                        outtag = node.getTag();
                    } else
                    {
                        outtag = "FS-Can't find bucket";
                    }
                }
            } else
            {
                outtag = "FS-Off";
            }
        } else
        {
            outtag = "FS-Null Solution";
        }
        return outtag;
    }

    public String composeMaterialDescription()
    {
        // Builds the text depth-first: this entity's description, then each MaterialEntity child's
        // composed text, joined by "; ". For example, a parent "Veneer" with children "Maple"
        // (itself holding "Stain") and "Oak" gives "Veneer; Maple; Stain; Oak". No separator is
        // added while the accumulated text is empty.
        String materialDescription = getDescriptionText();
        for (int i = 0; i < getChildCount(); i++)
        {
            EntityObject child = (EntityObject) getChildAt(i);
            if (child instanceof MaterialEntity)
            {
                if (materialDescription != null && !materialDescription.isEmpty())
                {
                    materialDescription = materialDescription + "; ";
                }
                materialDescription = materialDescription + ((MaterialEntity) child).composeMaterialDescription();
            }
        }
        return materialDescription;
    }

    /**
     * Determines the material description, composed from the parent material
     * if there is one.
     *
     * @return A string describing this item's description.
     */
    public String getMaterialDescription()
    {
        // Goes up only one level. A material under another material reports its immediate parent's
        // composed text, which includes this entity and its siblings.
        if (getParent() instanceof MaterialEntity)
        {
            return ((MaterialEntity) getParent()).composeMaterialDescription();
        } else
        {
            return composeMaterialDescription();
        }
    }

    public boolean isUserDeletable()
    {
        // Materials are never deletable by the user through this check.
        return false;
    }

    public MaterialApplicable getMaterialApplicableParent()
    {
        // MaterialApplicable is tested before MaterialEntity, so a parent that is both ends the
        // climb. The climb passes only through MaterialEntity parents; any other kind of parent,
        // or no parent, gives null.
        if (getParentEntity() instanceof MaterialApplicable)
        {
            MaterialApplicable myParent = (MaterialApplicable) getParentEntity();
            return myParent;
        }
        if (getParentEntity() instanceof MaterialEntity)
        {
            MaterialEntity myParent = (MaterialEntity) getParentEntity();
            return myParent.getMaterialApplicableParent();
        }
        return null;
    }

    /**
     * @return the first parent that is not instance of MaterialEntity.
     */
    public EntityObject getFirstNonMaterialParent()
    {
        // Returns null when the chain of material parents ends at the root.
        if (getParentEntity() instanceof MaterialEntity)
        {
            MaterialEntity myParent = (MaterialEntity) getParentEntity();
            return myParent.getFirstNonMaterialParent();
        } else
        {
            return getParentEntity();
        }
    }

    public String getMaterialID()
    {
        // Null when absent. getMaterial uses that null to decide whether this node builds its own
        // IceMaterial or acts as a container.
        return getAttributeValueAsString("Material_ID");
    }

    // This will catch any option change
    @Override
    public void setCurrentOption(OptionObject option)
    {
        // For the solid door material type only, the two FM tile options are swapped for their CM
        // counterparts, looked up by name, before the superclass stores the option. Every other
        // option is passed through unchanged.
        if (isSolidDoorMaterial())
        {
            if (option.getId().equals("DWL_FM_ChromaTile"))
            {
                option = Solution.optionObjectByName("DWL_CM_ChromaTile");
            } else if (option.getId().equals("DWL_FM_VeneerTile"))
            {
                option = Solution.optionObjectByName("DWL_CM_VeneerTile");
            }
        }
        super.setCurrentOption(option);
    }

    private boolean isSolidDoorMaterial()
    {
        // Reads the type in force at the moment setCurrentOption runs.
        return getCurrentType().getId().equals("DWL_SolidDoorMaterialType");
    }

    public boolean isVerticalVeneer()
    {
        // Returns false here, as do isHorizontalVeneer and isRailroadedFabric. getCutType's veneer
        // branches therefore depend on overrides of these hooks.
        return false;
    }

    public boolean isHorizontalVeneer()
    {
        return false;
    }

    public boolean isRailroadedFabric()
    {
        return false;
    }

    public boolean isGlass()
    {
        // Leaf materials are matched against "GLS" case-sensitively and this entity
        // case-insensitively; either match is enough. getFinishFamily climbs through material
        // parents, so a leaf can inherit GLS from above.
        Vector leaves = getLeafMaterials();
        Iterator it = leaves.iterator();
        MaterialEntity material;
        while (it.hasNext())
        {
            material = (MaterialEntity) it.next();
            if ("GLS".equals(material.getFinishFamily()))
            {
                return true;
            }
        }
        if ("GLS".equalsIgnoreCase(getFinishFamily()))
        {
            return true;
        }
        return false;
    }

    public boolean isVeneer()
    {
        // Looks for the substring "Veneer" in option ids, case-sensitively. A match on any leaf is
        // enough, and a childless veneer option on this entity also counts.
        Vector leaves = getLeafMaterials();
        Iterator it = leaves.iterator();
        MaterialEntity material;
        while (it.hasNext())
        {
            material = (MaterialEntity) it.next();
            // If any leaf node is a veneer material, return true
            if (material.getCurrentOption().getId().indexOf("Veneer") != -1)
            {
                return true;
            }
        }
        // Unless this is a veneer material and has no children, ie. although
        // these
        // do not contain any children, they are in fact still veneer
        return getCurrentOption().getId().indexOf("Veneer") != -1;
    }

    /**
     * Determines if this material entity or any of its children are
     * fabric materials
     *
     * @return true if any material entity in this tree contains the
     * attribute DWL_Is_Fabric_Material and it is true
     */
    public boolean isFabric()
    {
        boolean result = false;

        // The loop stops as soon as one material's DWL_Is_Fabric_Material resolves to true. A
        // missing attribute counts as false.
        Iterator iter = getAllDescendantsOfType(new MaterialEntityFilter());
        while (iter.hasNext() && !result)
        {
            MaterialEntity matEntity = (MaterialEntity) iter.next();
            result = matEntity.getAttributeValueAsBoolean("DWL_Is_Fabric_Material", false);
        }

        return result;
    }

    public String getVeneerSpecies()
    {
        String veneerSpecies = null;

        Object obj = null;
        Object attState = null;

        // If I have the key.
        if (containsAttributeKey("Material_ID"))
        {
            // Get the Material_ID
            String possibleSpeciesID = getMaterialID();
            // Get the custom key for my option
            String customKey = getCurrentOption().getCustomFinishDescriptionAttributeKey();
            // If we got a key, our species is ID+key value
            if (customKey != null)
            {
                // Example: Material_ID "MAPLE" with a custom key whose value is "12" gives
                // "MAPLE12". Without a custom key the bare Material_ID is returned, and the
                // children are not searched.
                String customVal = getAttributeValueAsString(customKey);
                possibleSpeciesID += customVal;
            }
            // Note: This prevents the searching of the tree for an option that
            // doesn't exist, then going to its parent looking for
            // one that does.
            return possibleSpeciesID;
        }

        // Otherwise, recursively find and return the child that contains the
        // key.
        Iterator iter = getChildren();
        // Children are tried in order, and the first non-null species ends the search. Returns
        // null when no material child, at any depth, has Material_ID.
        while (iter.hasNext())
        {
            EntityObject child = (EntityObject) iter.next();
            if (child instanceof MaterialEntity)
            {
                veneerSpecies = ((MaterialEntity) child).getVeneerSpecies();
                if (veneerSpecies != null)
                {
                    return veneerSpecies;
                }
            }
        }

        return veneerSpecies;
    }

    @Override
    public boolean paintExtrusions(Report report)
    {
        // Painting defaults to true when this entity has no bucket in the report; otherwise the
        // bucket decides.
        MaterialReportNodeInterface node = (MaterialReportNodeInterface) getBucketInReport(report);
        if (node != null)
        {
            return node.paintExtrusions();
        }
        return true;
    }

    @Override
    public boolean paintTiles(Report report)
    {
        MaterialReportNodeInterface node = (MaterialReportNodeInterface) getBucketInReport(report);
        if (node != null)
        {
            return node.paintTiles();
        }
        return true;
    }

    protected boolean compareExtraValues(Class classFilter, CompareNode compareNode)
    {
        // Each check runs only while result is still true, so the first mismatch skips the
        // remaining checks. The three keys match those recorded by
        // populateCompareNodeWithExtraValues.
        boolean result = true;
        result = result && compareNode.compareRequiredValue("Option", getCurrentOption().getId());
        result = result && compareNode.compareRequiredValue("FinishFamily", getFinishFamily());
        result = result && compareNode.compareRequiredValue("manufacturing_description", getManufacturingDescription());
        return result;
    }

    protected void populateCompareNodeWithExtraValues(Class classFilter, CompareNode compareNode)
    {
        // Records the same three keys that compareExtraValues checks, so renaming a key in one
        // method needs the same change in the other.
        compareNode.addCompareValue("Option", getCurrentOption().getId());
        compareNode.addCompareValue("FinishFamily", getFinishFamily());
        compareNode.addCompareValue("manufacturing_description", getManufacturingDescription());
    }

    public boolean isHorizontalVeneerTile()
    {
        // False unless the applicable parent is a GenericTile that reports itself as a veneer
        // tile; in that case the tile's own horizontal flag decides.
        MaterialApplicable myTile = getMaterialApplicableParent();
        if (myTile instanceof GenericTile)
        {
            GenericTile tile = (GenericTile) myTile;
            if (tile.isVeneerTile())
            {
                return tile.isHorizontalVeneerTile();
            }
        }
        return false;
    }

    public void getManufacturingDescription(Collection<String> manufacturingDescriptionBuffer)
    {
        String iceFinalDescription = "";

        String customDescriptionAttributeKey = getCurrentOption().getCustomFinishDescriptionAttributeKey();
        Attribute manufacturingDescription = getAttributeObject("Manufacturing_Description");
        // The custom finish text, if this option names a custom key, is added first. It comes
        // before any parts gated on Manufacturing_Description and before the superclass appends
        // its own.
        if (customDescriptionAttributeKey != null)
        {
            manufacturingDescriptionBuffer.add(getAttributeValueAsString(customDescriptionAttributeKey));
        }

        // Cut type, fabric direction and glass direction are added only when a
        // Manufacturing_Description attribute resolves. The fabric and glass entries carry a
        // leading space.
        if (manufacturingDescription != null)
        {
            String cutType = getCutType();
            if (!cutType.isEmpty())
            {
                manufacturingDescriptionBuffer.add(cutType);
            }
            Attribute fabricDirectionAttr = getAttributeObject("DWL_FabricDirection");
            if (fabricDirectionAttr != null)
            {
                if (isFabric())
                {
                    manufacturingDescriptionBuffer.add(" " + fabricDirectionAttr.getValueAsString());
                }
            }
            // Look for any glass direction in the hierarchy.
            String glassDir = getGlassDirection();
            // A non-empty glass direction is not enough on its own; the final material must also
            // have a Direction child.
            if (glassDir.length() > 0)
            {
                if (hasGlassDirection())
                {
                    manufacturingDescriptionBuffer.add(" " + glassDir);
                }
            }
        }

        super.getManufacturingDescription(manufacturingDescriptionBuffer);
    }

    public String getCutType()
    {
        String cutType = "";

        // Vertical is tested before horizontal, so if both hooks answered true, cut_Type would
        // win. The four hooks here return false, so this class alone returns "" and subclasses
        // supply the cases.
        if (isVerticalVeneer() || isReportAsATileSetAndVertical())
        {
            String myCutType = getAttributeValueAsString("cut_Type");
            if (myCutType != null)
            {
                cutType = myCutType;
            }
        } else if (isHorizontalVeneer() || isReportAsATileSetAndHorizontal())
        {
            String myCutType = getAttributeValueAsString("horiz_Cut_Type");
            if (myCutType != null)
            {
                cutType = myCutType;
            }
        }
        return cutType;
    }

    /**
     * Adds nothing to either list in this class.
     */
    public void addToCutSolution(Vector cutPartList, Vector uncutPartList, Solution sol, boolean conversionExists)
    {
        // Default implementation does nothing.
    }

    public String getColor()
    {
        String myColor = null;
        // Only a local Color counts; when isLocalAttribute reports false, the result is null.
        if (isLocalAttribute("Color"))
        {
            myColor = getAttributeValueAsString("Color");
        }
        return myColor;
    }

    public String getMaterialIDString()
    {
        // Example: with no Material attribute, but with a Material_ID attribute and a type
        // priority list, the attribute id of the list's first entry is used. In any other case a
        // missing value stays null.
        String myMatId = getAttributeValueAsString("Material");

        // if missing, fall back to the first priority of the type
        if (myMatId == null && getAttributeObject("Material_ID") != null && getCurrentType().getPriorityList() != null)
        {
            myMatId = getCurrentType().getPriorityList()[0].getAttributeID();
        }
        return myMatId;
    }

    public String getMaterialKey()
    {
        // Same fallback rule as getMaterialIDString, but starting from Material_Key.
        String myMatId = getAttributeValueAsString("Material_Key");

        if (myMatId == null && getAttributeObject("Material_ID") != null && getCurrentType().getPriorityList() != null)
        {
            myMatId = getCurrentType().getPriorityList()[0].getAttributeID();
        }
        return myMatId;
    }

    public boolean matchesIDFromUV3(String uv3MatID)
    {
        // Comparison is case-insensitive, and an entity without a resolvable id string never
        // matches.
        String myMatIDString = getMaterialIDString();
        if (myMatIDString != null)
        {
            return myMatIDString.equalsIgnoreCase(uv3MatID);
        }
        return false;
    }

    @Override
    public void setMaterialsModified(boolean materialsModified)
    {
        // Only a true flag climbs: the applicable parent is marked modified if it is not already.
        // setModified is then called with the flag either way; when the flag is true, this class's
        // override also touches every material under that parent.
        super.setMaterialsModified(materialsModified);
        // propagate up (if I have my Tile or Panel parent)
        if (materialsModified)
        {
            MaterialApplicable materialAppParent = getMaterialApplicableParent();
            if (materialAppParent != null)
            {
                if (!materialAppParent.isModified())
                {
                    materialAppParent.setModified(materialsModified);
                }
            }
        }

        setModified(materialsModified);
    }

    public boolean isBermanGlass()
    {
        // Any non-null value of the grade-editions type attribute counts; its content is not
        // examined.
        boolean isBermanGlass = false;

        // Material with Berman attribute will have this attribute key
        if (getAttributeValueAsString("DWL_BermanGlass_GradeEditions_Type") != null)
        {
            isBermanGlass = true;
        }

        return isBermanGlass;
    }

    public MaterialEntity getCorrectMaterial(MaterialEntity mat, String attrKey, int quantity, int attrValue)
    {
        // Returns mat unchanged, whatever the key, quantity and value.
        return mat;
    }

    public Vector getRequiredChildren(Vector oldMats)
    {
        // Returns the given vector itself, not a copy.
        return oldMats;

    }

    public String getFinishDescription()
    {
        String finishDescription = "";
        // The final material decides. A custom one reports its finish-report text; others report
        // their Material_ID, which may be null.
        MaterialEntity finalMaterial = getFinalMaterial();
        if (finalMaterial.isCustomMaterial())
        {
            finishDescription = finalMaterial.getCustomFinishDescription();
        } else
        {
            finishDescription = finalMaterial.getMaterialID();
        }
        return finishDescription;
    }

    public String getCustomFinishDescription()
    {
        // Falls back to Material_ID when there is no finish report, or when this entity has no
        // bucket in it.
        Report report = PluginUtilities.getFirstFinishReport(getSolution());
        if (report != null)
        {
            MaterialReportNodeInterface iceNode = (MaterialReportNodeInterface) getBucketInReport(report);
            if (iceNode != null)
            {
                return iceNode.getCustomFinishDescription(this);
            }
        }
        return getMaterialID();
    }

    public String getIconPath()
    {
        return getAttributeValueAsString("Option_Icon_Path");
    }

    public Vector<MaterialEntity> getNonTileEdgeChildMaterials()
    {
        // Collects every qualifying child in order and returns an empty vector, not null, when
        // there are none. getNonTileEdgeChildMaterial, by contrast, stops at the first.
        Vector<MaterialEntity> matEntities = new Vector();
        Iterator childit = getChildren();
        while (childit.hasNext())
        {
            EntityObject child = (EntityObject) childit.next();
            if (child instanceof MaterialEntity)
            {
                if (!(child instanceof GenericTileEdge))
                {
                    matEntities.add((MaterialEntity) child);
                }
            }
        }
        return matEntities;
    }

    @Override
    public boolean isSifThreeOption()
    {
        return true;
    }

    @Override
    public TypeableEntity getSIFEntity()
    {
        // Materials defer to their parent's SIF entity; at the root this returns null.
        EntityObject parent = getParentEntity();
        if (parent != null)
        {
            return parent.getSIFEntity();
        } else
        {
            return null;
        }
    }

    @Override
    public String getCostLookupKey()
    {
        // Priced by the applicable parent's option id, not by this material's own option, so a
        // MaterialApplicable ancestor is required.
        return getMaterialApplicableParent().getCurrentOption().getId();
    }

    @Override
    public float getItemQuantity()
    {
        // Quantity is the applicable parent's material length usage plus this material's pattern
        // repeat, for example 96.0 + 12.5 = 108.5, passed to roundFloat with 3. Without an
        // applicable parent the sum starts at 0.
        float quantity = 0.0f;
        MaterialApplicable materialAppParent = getMaterialApplicableParent();
        if (materialAppParent != null)
        {
            quantity = materialAppParent.getMaterialLengthUsage() + getPatternRepeatLength();
        }
        return roundFloat(quantity,3);
    }

    public float getMaterialUsageQuantity()
    {
        // Same value as getItemQuantity.
        return getItemQuantity();
    }

    @Override
    protected boolean isQuoteVisibleItem()
    {
        // A material also needs a positive quantity to be visible in quotes.
        return super.isQuoteVisibleItem() && getItemQuantity() > 0;
    }

    public boolean validateOptionsOnSolve()
    {
        return true;
    }

    @Override
    public Vector<OptionObject> getPossibleOptions()
    {
        // Options allowed by the superclass are narrowed by the trigger manager.
        // getPossibleOptionsForAttribute builds on this filtered list.
        return tim.filterPossibleOptionsBasedOnTriggers(super.getPossibleOptions());
    }

    @Override
    public void collectTriggerDebugInfo(Collection<TriggerManager> allTriggerManagers,
            Collection<TriggerInterface> pairedTriggers, Collection<TriggerInterface> firedTriggers,
            Collection<TriggerRequest> allTriggerRequests)
    {
        super.collectTriggerDebugInfo(allTriggerManagers, pairedTriggers, firedTriggers, allTriggerRequests);
        // Reports tim's triggers as well as the inherited ones.
        tim.collectTriggerDebugInfo(allTriggerManagers, pairedTriggers, firedTriggers, allTriggerRequests);
    }

    @Override
    public void cutTriggers()
    {
        super.cutTriggers();
        // Cuts tim's triggers after the inherited ones.
        tim.cutTriggers();
    }

    public BoundingCube getTriggerCube()
    {
        // Trigger geometry comes from the first transformable parent that tim finds. The same
        // delegation serves world-space conversion and named points below.
        return tim.getFirstTransformableParent().getTriggerCube();
    }

    public Point3f convertPointToWorldSpace(Point3f relativePoint)
    {
        return tim.getFirstTransformableParent().convertPointToWorldSpace(relativePoint);
    }

    public NamedPoint getNamedPoint(String pointName)
    {
        return tim.getFirstTransformableParent().getNamedPoint(pointName);
    }

    public String getGlassDirection()
    {
        String glassDirectionStr = "";
        // Scans ContainerEntity children found by getChildrenByClass with both flags true, in list
        // order. The first container whose GlassDirection is non-blank supplies the raw, untrimmed
        // value; the result is "" when there is none.
        List list = getChildrenByClass(ContainerEntity.class, true, true);
        ContainerEntity container;
        Iterator iter = list.iterator();
        while (iter.hasNext())
        {
            container = (ContainerEntity) iter.next();
            Attribute hook = container.getAttributeObject("GlassDirection");
            if (hook != null)
            {
                if (hook.getValueAsString().trim().length() > 0)
                {
                    glassDirectionStr = hook.getValueAsString();
                    break;
                }
            }
        }
        return glassDirectionStr;
    }

    public void setGlassDirection(String value)
    {
        // Updates every container in the same list whose GlassDirection is currently non-blank.
        // Blank or missing ones are left alone, so this can change an existing direction but
        // cannot create one.
        List list = getChildrenByClass(ContainerEntity.class, true, true);
        ContainerEntity container;
        Iterator iter = list.iterator();
        while (iter.hasNext())
        {
            container = (ContainerEntity) iter.next();
            Attribute hook = container.getAttributeObject("GlassDirection");
            if (hook != null)
            {
                if (hook.getValueAsString().trim().length() > 0)
                {
                    hook.setCurrentValueAsString(value);
                }
            }
        }
    }

    @Override
    public void setEditedByEditor(boolean val)
    {
        // Only true propagates. It calls traverseSetEditedByEditor, which marks the parent
        // material, whose own setEditedByEditor repeats the step, so the flag climbs to the
        // topmost material in the chain.
        super.setEditedByEditor(val);
        if (val)
        {
            traverseSetEditedByEditor(val);
        }
    }

    @Override
    public void traverseSetEditedByEditor(boolean val)
    {
        super.traverseSetEditedByEditor(val);
        EntityObject parent = getParentEntity();
        if (parent instanceof MaterialEntity)
        {
            // Going through the parent's setEditedByEditor, rather than its traverse method, keeps
            // the climb gated on a true value.
            parent.setEditedByEditor(val);
        }
    }

    public String getLeadTimeDescription()
    {
        return getAttributeValueAsString("materialLeadInfo");
    }

    public String getLeadTime()
    {
        // This text is the fallback when materialLeadTime is absent.
        String returnValue = "longer than normal";
        String lTime = getAttributeValueAsString("materialLeadTime");
        if (lTime != null)
        {
            returnValue = lTime;
        }
        return returnValue;
    }

    public boolean isOnRoll()
    {
        return getAttributeValueAsBoolean("Is_On_Roll", false);
    }

    public boolean hasCustomTint()
    {
        boolean hasTint = false;
        // Requires both a local Color and a custom finish key on the current option.
        if (getColor() != null && isCustomMaterial())
        {
            hasTint = true;
        }
        return hasTint;
    }

    @Override
    protected ChildSolver createChildSolver()
    {
        // The anonymous solver changes only solveForwards, which returns true on every call.
        return new ChildSolver(this)
        {
            @Override
            protected boolean solveForwards()
            {
                return true;
            }
        };
    }
    /**
     * True if the passed option supports splitting of the sides.
     *
     */
    // This is a hook for extending classes to override.
    protected boolean shouldSplitSides(OptionObject inOption)
    {
        // A missing Split_Sides counts as false.
        return inOption.getAttributeValueAsBoolean("Split_Sides", false);
    }
    public boolean shouldSplitSides()
    {
        // Example: Split_Sides true with DWL_Same_Finish_Both_Sides false splits the sides. If
        // both are true, the sides are not split.
        boolean same_finish_both_sides = getAttributeValueAsBoolean("DWL_Same_Finish_Both_Sides", false);
        return shouldSplitSides(getCurrentOption()) && !same_finish_both_sides;
    }
    public int getFinishFamilyPriority()
    {
        // Returns -1 when the priority attribute is absent.
        return getAttributeValueAsInt("DWL_FinishFamily_Priority", -1);
    }
    @Override
    public void applyChangesFromEditor(String attributeID, PossibleValue newValue, Collection<PossibleValue> newValues,
            Collection<String> multiObjectKeys, String selectedObjectKeyPrefix)
    {
        // The edit is applied to this entity first. A change to the same-finish flag is then
        // copied to every other MaterialEntity child of the parent that carries the key, so side A
        // and side B keep one value.
        super.applyChangesFromEditor(attributeID, newValue, newValues, multiObjectKeys, selectedObjectKeyPrefix);
        if ("DWL_Same_Finish_Both_Sides".equals(attributeID))
        {
            EntityObject parentEntity = getParentEntity();
            Iterator iter = parentEntity.getChildrenByClass(MaterialEntity.class, false, true).iterator();
            MaterialEntity child = null;
            while (iter.hasNext())
            {
                child = (MaterialEntity) iter.next();
                // equals excludes this entity, so the edit is not applied to it a second time.
                if (!child.equals(this))
                {
                    if (child.containsAttributeKey("DWL_Same_Finish_Both_Sides"))
                    {
                        child.applyChangesForAttribute("DWL_Same_Finish_Both_Sides", newValue.getValue());
                    }
                }
            }
        }
    }
    @Override
    protected void handleUpgrades()
    {
        String key = "DWL_Same_Finish_Both_Sides";
        String sideA = "DWL_SideA_Material";
        String sideB = "DWL_SideB_Material";
        // The side attributes name LW types, and the children built from those types are looked
        // up. Both get the flag only when both exist and both carry the key.
        if (containsAttributeKey(sideA) && containsAttributeKey(sideB))
        {
            EntityObject eoA = getChildByLWType(getAttributeValueAsString(sideA));
            EntityObject eoB = getChildByLWType(getAttributeValueAsString(sideB));
            if ((eoA != null) && (eoB != null))
            {
                if (eoA.containsAttributeKey(key) && eoB.containsAttributeKey(key))
                {
                    // Both sides share the same finish only if their material trees match.
                    boolean hasSameFinishBothSides = compareChildren(eoA, eoB);
                    // The boolean is stored as the text "true" or "false" on both sides.
                    eoA.applyChangesForAttribute(key, String.valueOf(hasSameFinishBothSides));
                    eoB.applyChangesForAttribute(key, String.valueOf(hasSameFinishBothSides));
                }
            }
        }
        OptionObject currentOption = getCurrentOption();
        if (currentOption.containsAttributeKey("DWL_MaterialIndicatorUpgrade"))
        {
            // The value has the form "from:to"; for example, "OldKey : NewKey" gives from "OldKey"
            // and to "NewKey" after trimming. A value that does not split into exactly two parts
            // is ignored.
            String mappingFrom_To = getAttributeValueAsString("DWL_MaterialIndicatorUpgrade");
            String[] fromTo = mappingFrom_To.split(":");
            if (fromTo.length == 2)
            {
                String from = fromTo[0].trim();
                String to = fromTo[1].trim();
                // The attribute is migrated only when the type lists the new key as a priority,
                // the old key is present and the new one is not. Running the step again after a
                // migration therefore changes nothing. The value is copied before the old
                // attribute is removed.
                if (getCurrentType().containsPriority(to) && containsAttributeKey(from) && !containsAttributeKey(to))
                {
                    String curAttrValueFrom = getAttributeValueAsString(from);
                    applyChangesForAttribute(to, curAttrValueFrom);
                    removeAttribute(from);
                }
            }
        }
        // The superclass upgrade runs after these material-specific steps.
        super.handleUpgrades();
    }

    private boolean compareChildren(EntityObject eoA, EntityObject eoB)
    {
        boolean same = true;
        // Walks both subtrees breadth-first, keeping only MaterialEntity nodes, and compares
        // option ids pair by pair. The loop is driven by A: it returns false at the first
        // differing id, or if B runs out first.
        Enumeration matEntBreadthA = eoA.breadthFirstEnumeration();
        TypeIterator typeItA = new TypeIterator(matEntBreadthA, MaterialEntity.class);
        Enumeration matEntBreadthB = eoB.breadthFirstEnumeration();
        TypeIterator typeItB = new TypeIterator(matEntBreadthB, MaterialEntity.class);

        while (typeItA.hasNext() && same)
        {
            if (!typeItB.hasNext())
            {
                same = false;
                break;
            }
            MaterialEntity next = (MaterialEntity) typeItA.next();
            MaterialEntity nextOther = (MaterialEntity) typeItB.next();
            same = next.getCurrentOption().getId().equals(nextOther.getCurrentOption().getId());
        }
        return same;
    }

    @Override
    public String getPromptForAttribute(Attribute attribute, AttributeProxy proxy)
    {
        // If the attribute is on a material who's LW entity that was used to construct
        // has a sibling material that has a material with attribute "DWL_Same_Finish_Both_Sides" set to false,
        // then add "Side A" or "Side B" to this attribute's prompt, whichever is appropriate.
        String prompt = proxy.getPrompt();
        // Suffixes apply only when sides are split and the parent names both side types. The LW
        // type this entity was created from is matched first against side A, then side B. A match
        // adds " (Side A)" or " (Side B)"; no match leaves the prompt as the proxy gives it.
        EntityObject parentEO = getParentEntity();
        if (shouldSplitSides() && parentEO.containsAttributeKey("DWL_SideA_Material")
                && parentEO.containsAttributeKey("DWL_SideB_Material"))
        {
            String postFix = "";
            LightWeightTypeObject lwTypeCreatedFrom = getLwTypeCreatedFrom();
            if (lwTypeCreatedFrom != null)
            {
                String sideA = parentEO.getAttributeValueAsString("DWL_SideA_Material");
                String sideB = parentEO.getAttributeValueAsString("DWL_SideB_Material");
                if (lwTypeCreatedFrom.getId().equals(sideA))
                {
                    postFix = SIDE_A_INDICATOR;
                } else if (lwTypeCreatedFrom.getId().equals(sideB))
                {
                    postFix = SIDE_B_INDICATOR;
                }
            }
            if (!postFix.isEmpty())
            {
                prompt += postFix;
            }
        }
        return prompt;
    }

    public Vector<OptionObject> getPossibleOptionsForAttribute(String attributeKey)
    {
        // Valid options for the attribute are drawn from the trigger-filtered list, not from the
        // superclass's unfiltered options.
        Vector<OptionObject> possibleOptions = IndicatorUtilities.getValidOptions(attributeKey, this, null, getPossibleOptions());
        return possibleOptions;
    }
    @Override
    public void handleWarnings()
    {
        //first the super's ones
        super.handleWarnings();
        //then us
        WarningReason0298.addRequiredWarning(this);
    }
    @Override
    public void setModified(boolean modified)
    {
        // A true flag touches the modification aspect of every MaterialEntity in the breadth-first
        // enumeration under the applicable parent, including this entity and its sibling
        // materials. A false flag goes only to the superclass.
        super.setModified(modified);
        if (modified)
        {
            MaterialApplicable materialApplicable = getMaterialApplicableParent();
            if (materialApplicable != null)
            {
                Iterator iter = new TypeIterator(((EntityObject)materialApplicable).breadthFirstEnumeration(), new MaterialEntityFilter());
                MaterialEntity matEnt;
                while (iter.hasNext())
                {
                    matEnt = (MaterialEntity)iter.next();
                    matEnt.getAspect(IceModificationProvisoryAspect.class).touchModified();
                }
            }
        }
    }

    public boolean isCOMFabric()
    {
        return getAttributeValueAsBoolean("DWL_Is_COM_Fabric", false);
    }

    /**
     * @return the thickness of your glass material, zero if it has none.
     */
    public float getThickness()
    {
        float thickness = 0f;
        // The attribute comes from a lookup over the three keys; the result is 0 when none
        // resolves.
        Attribute att = getAttributeObject("solidTileThickness", "DWL_Glass_Type", "DWL_COM_Glass_Type");
        if (att != null)
        {
            thickness = upgradeThicknessAttributeValue(att, this);
        }
        return thickness;
    }

    /**
     * Takes the attribute along with the owning entity and upgrades the current
     * value. Removes the attribute if the owning entity's option does not contain it.
     * @param att the attribute with the value to eventually get converted to an
     * inches value.
     * @param owningEnt the object to which the attribute belongs.
     * @return the thickness in inches.
     */
    public static float upgradeThicknessAttributeValue(Attribute att, TypeableEntity owningEnt)
    {
        float thickness = 0f;
        // An attribute that the current option does not define is removed from the entity and
        // yields 0. Otherwise its text is converted by the string overload.
        if (owningEnt.getCurrentOption().containsAttributeKey(att.getKey()))
        {
            thickness = upgradeThicknessAttributeValue(att.getValueAsString());
        } else
        {
            owningEnt.removeAttribute(att.getKey());
        }
        return thickness;
    }
    /**
     * takes valueInMill and converts to inches.
     * @param valueInMill the thickness value, optionally followed by a unit
     * @return inches
     */
    public static float upgradeThicknessAttributeValue(String valueInMill)
    {
        float thickness = 0f;
        // handle double, and trim unit
        try
        {
            // A plain number parses directly. If parsing fails, the text before the first 'm' is
            // parsed, so "6mm" gives 6. A failing value without 'm' leaves 0, and a prefix that
            // still will not parse lets the NumberFormatException escape.
            thickness = Float.parseFloat(valueInMill);
        } catch (NumberFormatException e)
        {
            int unitIndex = valueInMill.indexOf('m');
            if (unitIndex >= 0)
            {
                String number = valueInMill.substring(0, unitIndex);
                thickness = Float.parseFloat(number);
            }
        }
        // Values above 1 are taken as millimetres and divided by 25.4, so 6 becomes about 0.236.
        // Values of 1 or less are taken as inches already, so 0.25 stays 0.25.
        if (thickness > 1)
        {
            // convert millimeters to inches
            thickness = thickness / 25.4f;
        }
        return thickness;
    }
    @Override
    public boolean filterLocalPossibleOptions()
    {
        return true;
    }
    
    @Override
    public void tagsChanged()
    {
        super.tagsChanged();
        // notify the parents too - they may want to update the enabled / disabled status of some tabs
        TransformableEntity parent = getParent(new TransformableEntityFilter());
        if (parent != null)
        {
            parent.tagsChanged();
        }
    }

    @Override
    public boolean addToFinishSchedule()
    {
        return true;
    }
    @Override
    public String getManufacturerForQuote()
    {
        // The nearest MaterialApplicable ancestor's manufacturer wins; the superclass value is
        // used only when there is no such ancestor.
        MaterialApplicable parent = getParent(MaterialApplicable.class);
        if ( parent != null )
        {
            return parent.getManufacturerForQuote();
        }
        return super.getManufacturerForQuote();
    }
    public TypeObject getTouchUpKitTypeObject()
    {
        // This entity's own kit is taken first. Ancestors are asked in turn only while the result
        // is null, and null is returned if none of them has one.
        TypeObject touchUpKit = super.getTouchUpKitTypeObject();
        EntityObject parentEntity = getParentEntity();
        // search up the parent chain until we find a TouchUpKit or we run out of parents
        while ( touchUpKit == null && parentEntity != null )
        {
            touchUpKit = parentEntity.getTouchUpKitTypeObject();
            parentEntity = parentEntity.getParentEntity();
        }
        return touchUpKit;
    }
    @Override
    public String getOwnTagNameAttribute()
    {
        // An empty own value is replaced by the parent's when the parent is a TypeableEntity. A
        // MaterialEntity parent applies the same rule, so the search climbs through material
        // parents.
        String ownTagNameAttribute = super.getOwnTagNameAttribute();
        if ( ownTagNameAttribute.equalsIgnoreCase("") )
        {
            EntityObject parent = getParentEntity();
            if ( parent instanceof TypeableEntity )
            {
                ownTagNameAttribute = ((TypeableEntity)parent).getOwnTagNameAttribute();
            }
        }
        return ownTagNameAttribute;
    }
    public boolean isReportAsATileSet()
    {
        // The first leaf that carries the key decides, even when its value is false. This entity's
        // own value is used only when no leaf has the key.
        Vector leaves = getLeafMaterials();
        MaterialEntity leaf;
        Iterator leavesIt = leaves.iterator();
        while (leavesIt.hasNext())
        {
            leaf = (MaterialEntity)leavesIt.next();
            if(leaf.containsAttributeKey("ReportAsATileSet_Attr"))
            {
                return leaf.getAttributeValueAsBoolean("ReportAsATileSet_Attr", false);
            }
        }
        return getAttributeValueAsBoolean("ReportAsATileSet_Attr", false);
    }
    public boolean isReportAsATileSetAndHorizontal()
    {
        // Returns false here, as does isReportAsATileSetAndVertical, so getCutType's tile-set
        // branches depend on overrides.
        return false;
    }

    public boolean isReportAsATileSetAndVertical()
    {
        return false;
    }

    public boolean isReportAsATileSetAndHorizontalTile()
    {
        // True only when the applicable parent is a GenericTile that reports itself as a
        // horizontal tile set.
        MaterialApplicable myTile = getMaterialApplicableParent();
        if (myTile instanceof GenericTile)
        {
            GenericTile tile = (GenericTile) myTile;
            if (tile.isReportAsATileSetAndHorizontalTile())
            {
                return true;
            }
        }
        return false;
    }

    public boolean shouldNotUseChargedQuantity() {
        // A missing attribute defaults to true, meaning the charged quantity is used. Only an
        // explicit false, on any leaf or on this entity, makes the result true.
        Vector leaves = getLeafMaterials();
        MaterialEntity leaf;
        Iterator leavesIt = leaves.iterator();
        while (leavesIt.hasNext()) {
            leaf = (MaterialEntity)leavesIt.next();
            if (!leaf.getAttributeValueAsBoolean("UsingChargedQuantity_Attr", true)) {
               return true; 
            }
        }
        return !getAttributeValueAsBoolean("UsingChargedQuantity_Attr",  true);
    }
    
    @Override
    public boolean isIgnoredInReport()
    {
        // Materials are never excluded from reports by this check.
        return false;
    }
}
