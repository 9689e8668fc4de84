package net.lanmerex.icelib.main;

import java.util.Vector;

import net.lanmerex.icelib.main.custom.CustomEntity;
import net.lanmerex.icelib.main.custom.CustomEntityFilter;
import net.lanmerex.icelib.report.compare.CompareNode;
import net.lanmerex.utilities.multipleReportAttributeUtil.MultipleReportAttributeHelper;
import net.lanmerex.utilities.multipleReportAttributeUtil.MultipleReportable;

/**
 * Singular Objects represent objects that are singular in quantity.
 */
public class SingularObject extends TypeableEntity implements MultipleReportable
{
    // -------------------------------------------------------------------------
    // Instance variables
    // -------------------------------------------------------------------------

    private MultipleReportAttributeHelper multipleReportAttributeHelper = null;

    // -------------------------------------------------------------------------
    // Constructors
    // -------------------------------------------------------------------------

    /**
     * Constructor.
     * 
     * @param id the item id.
     * @param type the type object.
     * @param option the option object.
     */
    public SingularObject(String id, TypeObject type, OptionObject option)
    {
        // The multiple-report helper is set up after super, so the option's attributes can already
        // be read.
        super(id, type, option);

        setupMultipleReportAttributes();
    }

    // -------------------------------------------------------------------------
    // TypeableEntity Implementation
    // -------------------------------------------------------------------------

    @Override
    public int getCount()
    {
        // A singular object always counts as exactly one, regardless of its parent.
        return 1;
    }
    
    @Override
    public float getItemQuantity()
    {
        return 1.0f;
    }

    @Override
    public int getCountFromParent()
    {
        return 1;
    }

    // -------------------------------------------------------------------------
    // Object Support
    // -------------------------------------------------------------------------

    /**
     * Populates the given object with our data and returns it.
     * 
     * @param clone The clone
     * @return A reference to the populated clone
     */
    public SingularObject buildClone(SingularObject clone)
    {
        super.buildClone(clone);

        // Return the updated item
        return clone;
    }

    @Override
    public Object clone()
    {
        // The copy shares this object's id, type and option, and buildClone then copies the
        // remaining state.
        SingularObject clone = new SingularObject(getId(), currentType, currentOption);

        return buildClone(clone);
    }

    /**
     * Under a MaterialEntity this returns "<mfg description> Setup Fee". Under a CustomEntity with
     * key K1 and no custom description it returns "Custom Material Setup Fee - K1". Otherwise it
     * returns an empty string.
     */
    @Override
    public String getQuoteDescription()
    {
        //return the parents mfg description with Setup Fee appended
        String quoteDesc = "";
        EntityObject parent = getParentEntity();
        
        if (parent instanceof MaterialEntity)
        {
            quoteDesc = parent.getManufacturingDescription() + " Setup Fee";
        }
        else
        {
            CustomEntity customEntity = getParent(CustomEntity.class);
            if (customEntity != null)
            {
                quoteDesc = getCustomQuoteDescription() + " - " + customEntity.getKey();
            }
        }

        return quoteDesc;
    }

    /**
     * @return the custom description attribute, or a default description when none is set
     */
    private String getCustomQuoteDescription()
    {
        String description = getAttributeValueAsString("DWL_CustomDescriptionAttribute", DEFAULT_CUSTOM_DESCRIPTION);
        
        return description;
    }

    private static String DEFAULT_CUSTOM_DESCRIPTION = "Custom Material Setup Fee"; 
    /**
     * is the entity a custom door hardware
     * @return true if the entity is a custom door hardware setup fee
     */
    private boolean isCustomDoorHardware()
    {
        return getAttributeValueAsBoolean("is_Custom_Door_HW_Setup_Fee", false);
    }

    /**
     * Returns true if the description and attributes of this object are equal to another. Used in compare.
     * 
     * @param mi TypeableEntity to compare to.
     * @return True if equal. False if not.
     */
    @Override
    public boolean compareAttributes(TypeableEntity mi)
    {
        // Quote descriptions are compared case-insensitively first. The inherited attribute
        // comparison runs only when they match.
        boolean returnValue = false;

        //check for same quote description
        if (getQuoteDescription().equalsIgnoreCase(mi.getQuoteDescription()))
        {
            returnValue = super.compareAttributes(mi);
        }

        return returnValue;
    }

    private String DESCRIPTION_KEY = "Quote_Description";

    @Override
    public void populateCompareNode(Class diffClass, CompareNode node)
    {
        super.populateCompareNode(diffClass, node);

        // Adds the quote description to the compare output under "Quote_Description".
        node.addCompareValue(DESCRIPTION_KEY, getQuoteDescription());
    }

    // -------------------------------------------------------------------------
    // TypeableEntity abstract methods
    // -------------------------------------------------------------------------

    /**
     * Nothing. Cutlist not supported.
     */
    @Override
    public void addToCutSolution(Vector cutLists, Vector parts, Solution materialSolution, boolean includeAllProgramingData)
    {
        // do nothing
    }
    
    @Override
    public boolean canQuoteCompareUserTags()
    {
        return false;
    }

    /**
     * When library links are to be checked, visible only if the parent custom entity has library links.
     */
    public boolean validateVisibility()
    {
        // Visible by default. This changes only when DWL_Check_Library_Links is true and a
        // CustomEntity parent exists.
        boolean bVisible = true;
        
        if (getAttributeValueAsBoolean("DWL_Check_Library_Links", false))
        {
            CustomEntity customEntity = getParent(CustomEntity.class);
            if (customEntity != null)
            {
                bVisible = customEntity.hasLibraryLinks();
            }
        }
        
        return bVisible;
    }

    @Override
    public MultipleReportAttributeHelper getMultipleReportAttributeHelper()
    {
        // Null unless Allowed_In_Multiple_Report_Attr is true for the current option.
        return multipleReportAttributeHelper;
    }
    
    private boolean isAllowedInMultipleReport()
    {
        return getAttributeValueAsBoolean("Allowed_In_Multiple_Report_Attr", false);
    }
    
    private void setupMultipleReportAttributes()
    {
        // The helper is rebuilt from Multiple_Report_Info_Attr each time this runs. Otherwise it
        // is cleared to null, so callers must handle a missing helper.
        if (isAllowedInMultipleReport())
        {
            multipleReportAttributeHelper = new MultipleReportAttributeHelper();
            multipleReportAttributeHelper.setupAttributes(getAttributeValueAsString("Multiple_Report_Info_Attr"));
        }
        else
        {
            // not allowed, no helper
            multipleReportAttributeHelper = null;
        }
    }
    
    @Override
    public void setCurrentOption(OptionObject currentOption)
    {
        // The old option is captured before super replaces it. The helper is rebuilt only when a
        // different option instance is set, since the check compares references.
        OptionObject oldOption = getCurrentOption();
        super.setCurrentOption(currentOption);
        
        if (oldOption != currentOption)
        {
            setupMultipleReportAttributes();
        }
    }

    /**
     * The product manufacturer may be replaced by the multiple report attributes.
     */
    @Override
    public String getProductManufacturer()
    {
        String productManufacturer = super.getProductManufacturer();

        // The helper may substitute its own value for the inherited one; the base value is passed
        // in for it to use otherwise.
        return MultipleReportAttributeHelper.getCurrentProductManufactor(this, productManufacturer);
    }
    
    @Override
    public String getQuoteHeading()
    {
        String quoteHeading = super.getQuoteHeading();

        return MultipleReportAttributeHelper.getCurrentQuoteHeading(this, quoteHeading);
    }

    @Override
    public float getQuoteHeadingIndex()
    {
        float quoteHeadingIndex = super.getQuoteHeadingIndex();
        
        return MultipleReportAttributeHelper.getCurrentQuoteHeadingIndex(this, quoteHeadingIndex);
    }
    
    @Override
    public float getQuoteSubHeadingIndex()
    {
        float quoteSubHeadingIndex = super.getQuoteSubHeadingIndex();
        
        return MultipleReportAttributeHelper.getCurrentQuoteSubHeadingIndex(this, quoteSubHeadingIndex);
    }
    
    @Override
    public void solve()
    {
        super.solve();
        
        // Validation runs only when multiple-report attributes are allowed, and it is skipped when
        // there is no custom parent or no helper.
        if (isAllowedInMultipleReport())
        {
            validateMultipleReportAttributeHelper();
        }
    }
    
    private void validateMultipleReportAttributeHelper()
    {
        CustomEntityFilter customEntityFilter = new CustomEntityFilter();
        CustomEntity customEntity = getParent(customEntityFilter);
        
        if (customEntity != null && multipleReportAttributeHelper != null)
        {
            multipleReportAttributeHelper.validateCurerentAttribute(customEntity);
        }
    }
    
    /**
     * Discountability may be decided by the multiple report attributes.
     */
    @Override
    public boolean isDiscountable()
    {
        boolean isDiscountable = super.isDiscountable();
        
        return MultipleReportAttributeHelper.isDiscountable(this, isDiscountable);
    }
}
